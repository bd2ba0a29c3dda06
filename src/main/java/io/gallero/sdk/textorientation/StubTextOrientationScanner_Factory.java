/*
 * Supplies StubTextOrientationScanner objects, which need no dependencies, so the factory holds no
 * per-instance fields and create() returns one shared INSTANCE, while get() still builds a new
 * scanner on each call.
 */
package io.gallero.sdk.textorientation;

import dagger.internal.Factory;

public final class StubTextOrientationScanner_Factory implements Factory<StubTextOrientationScanner> {
  private static final StubTextOrientationScanner_Factory INSTANCE = new StubTextOrientationScanner_Factory();

  public static StubTextOrientationScanner_Factory create() {
    return INSTANCE;
  }

  public static StubTextOrientationScanner newStubTextOrientationScanner() {
    return new StubTextOrientationScanner();
  }

  public static StubTextOrientationScanner provideInstance() {
    return new StubTextOrientationScanner();
  }

  @Override
  public StubTextOrientationScanner get() {
    return provideInstance();
  }
}
