/*
 * Stand-in for the scanner SDK's native licence manager (the SDK's native part is not rebuilt
 * here). No licence is ever installed in it, so it always answers that none is active: no key,
 * setting, date or class makes it answer true.
 */
package io.gallero.sap;

public final class NativeSapManager implements SapManager {

    @Override
    public boolean isLicenseActive() {
        return false;
    }
}
