package net.syvodor.snap.settings;

import javax.inject.Inject;

/**
 * Settings of the SDK's data files (blobs). The data files come from the app's assets, which
 * needs no setting.
 */
public class BlobSettings {

    @Inject
    public BlobSettings() {
    }
}
