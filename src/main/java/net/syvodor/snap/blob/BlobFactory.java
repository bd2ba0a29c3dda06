package net.syvodor.snap.blob;

import android.content.res.AssetManager;

import java.io.File;
import java.io.IOException;
import java.util.Collection;
import java.util.Collections;

import javax.inject.Inject;

import net.syvodor.snap.entity.Blob;
import net.syvodor.snap.entity.Language;
import net.syvodor.snap.persistence.BlobStoreStrategy;
import net.syvodor.snap.settings.BlobSettings;

import org.jetbrains.annotations.NotNull;

/**
 * Names the blobs (data files) the SDK needs: each pairs its absolute local path with the path of
 * the app asset it is copied from.
 */
public class BlobFactory {

    private final BlobStoreStrategy blobStoreStrategy;
    private final BlobSettings settings;
    private final AssetManager assetManager;

    @Inject
    public BlobFactory(BlobStoreStrategy blobStoreStrategy, BlobSettings settings, AssetManager assetManager) {
        this.blobStoreStrategy = blobStoreStrategy;
        this.settings = settings;
        this.assetManager = assetManager;
    }

    /**
     * The OCR data of one language: the asset tessdata/<iso code>.traineddata, kept in the OCR
     * data directory.
     */
    @NotNull
    public Collection<Blob> ocrLanguageBlobs(@NotNull Language language) throws IOException {
        final String fileName = language.getIsoCode() + BlobStoreStrategy.TRAINEDDATA_EXTENSION;
        final File ocrDataDirectory = blobStoreStrategy.getOCRDataDirectory();
        return Collections.singletonList(new Blob(new File(ocrDataDirectory, fileName).getPath(),
                ocrDataDirectory.getName() + "/" + fileName));
    }
}
