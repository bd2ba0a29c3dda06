package net.syvodor.snap.persistence;

import android.app.Application;
import android.content.SharedPreferences;

import java.io.File;
import java.io.IOException;

import javax.inject.Inject;

import net.syvodor.snap.entity.Blob;

import org.apache.commons.io.FileUtils;
import org.jetbrains.annotations.NotNull;

/**
 * Strategy to get blob files from app data internal/external storage folders.
 */
public class BlobStoreStrategy {

    /**
     * Every blob path below is resolved under <root>/binaries, e.g. <root>/binaries/mrz.xml.
     */
    public static final String BINARIES_DIR_NAME = "binaries";
    public static final String BIN_EXTENSION = ".bin";
    public static final String TRAINEDDATA_EXTENSION = ".traineddata";

    private final Application application;
    private final SharedPreferences preferences;

    @Inject
    public BlobStoreStrategy(Application app, SharedPreferences preferences) {
        this.application = app;
        this.preferences = preferences;
    }

    @NotNull
    public File getAccountNumberCascadeFile() throws IOException {
        return FileUtils.getFile(getBinariesDirectory(), "account.xml");
    }

    @NotNull
    public File getBanksDataFile() throws IOException {
        return FileUtils.getFile(getBinariesDirectory(), "banks.csv");
    }

    /**
     * If CUSTOM_SDK_FILES_PATH is set and non-empty, it replaces the app's gallero-sdk folder as
     * the root. If it is missing or empty, the app's gallero-sdk folder is used. Every getter here
     * calls this method, so the preference is read on each lookup. A changed preference therefore
     * redirects later lookups.
     */
    @NotNull
    public File getBinariesDirectory() throws IOException {
        String customSDKFilesPath = preferences.getString("CUSTOM_SDK_FILES_PATH", "");
        if (!customSDKFilesPath.isEmpty()) {
            return net.syvodor.snap.util.FileUtils.getFilesDirOrShowError(customSDKFilesPath, BlobStoreStrategy.BINARIES_DIR_NAME);
        } else {
            return net.syvodor.snap.util.FileUtils.getFilesDirOrShowError(
                    net.syvodor.snap.util.FileUtils.getAppFilesDirOrShowError(application, "gallero-sdk").getPath(),
                    BlobStoreStrategy.BINARIES_DIR_NAME);
        }
    }

    @NotNull
    public File getBlobFile(Blob blob) throws IOException {
        // The blob's local path is taken as relative to the binaries directory.
        return FileUtils.getFile(getBinariesDirectory(), blob.getLocalPath());
    }

    @NotNull
    public File getChequeMICRTraindataFile() throws IOException {
        return FileUtils.getFile(getOCRDataDirectory(), "micr.traineddata");
    }

    @NotNull
    public File getChequeOCRATraindataFile() throws IOException {
        return FileUtils.getFile(getOCRDataDirectory(), "ocra.traineddata");
    }

    @NotNull
    public File getMRZCascadeFile() throws IOException {
        return FileUtils.getFile(getBinariesDirectory(), "mrz.xml");
    }

    @NotNull
    public File getMRZTraindataFile() throws IOException {
        return FileUtils.getFile(getOCRDataDirectory(), "ocrb.traineddata");
    }

    /**
     * The trained-data files (micr, ocra, ocrb) live here, e.g.
     * <root>/binaries/tessdata/ocrb.traineddata.
     */
    @NotNull
    public File getOCRDataDirectory() throws IOException {
        return FileUtils.getFile(getBinariesDirectory(), "tessdata");
    }

    @NotNull
    public File getRoutingNumberCascadeFile() throws IOException {
        return FileUtils.getFile(getBinariesDirectory(), "routing.xml");
    }
}
