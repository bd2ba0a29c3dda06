package net.syvodor.snap.sap;

import io.gallero.sap.NativeSapManager;
import io.gallero.sap.SapManager;

/**
 * Holds the one licence manager of the process; every caller reaches it here.
 */
public final class SapManagerProvider2 {

    private static SapManager sapManager;

    private SapManagerProvider2() {
    }

    public static synchronized SapManager getSapManager() {
        if (sapManager == null) {
            sapManager = new NativeSapManager();
        }
        return sapManager;
    }
}
