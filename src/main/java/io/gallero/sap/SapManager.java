package io.gallero.sap;

/**
 * The SDK's licence manager, asked on every frame and from any thread whether a valid, unexpired
 * licence is installed.
 */
public interface SapManager {

    boolean isLicenseActive();
}
