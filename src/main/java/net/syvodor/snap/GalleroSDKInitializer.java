package net.syvodor.snap;

/**
 * The SDK's initializer under its older name; it shares one state with
 * {@link io.gallero.sdk.GalleroSDKInitializer}.
 */
public class GalleroSDKInitializer extends io.gallero.sdk.GalleroSDKInitializer {
}
