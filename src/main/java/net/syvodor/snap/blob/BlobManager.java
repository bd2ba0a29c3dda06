/*
 * Checks whether data files (blobs) exist on local storage, copies missing ones out of the app's
 * bundled assets, and finds the OCR, banks and MRZ files through the injected BlobStoreStrategy. A
 * blob counts as available when a file exists at its local path, and fetch, allBlobsAvailable and
 * the language scan all rely on that test. The language scan lists the strategy's OCR directory
 * and asks BlobFactory for each language's blobs, so only languages with every blob on disk are
 * reported.
 */
package net.syvodor.snap.blob;

import android.content.res.AssetManager;
import android.net.Uri;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.Collection;
import java.util.EnumSet;
import java.util.Set;

import javax.inject.Inject;

import net.syvodor.snap.entity.Blob;
import net.syvodor.snap.entity.Language;
import net.syvodor.snap.persistence.BlobStoreStrategy;
import net.syvodor.snap.util.log.Logger;
import net.syvodor.snap.util.log.LoggerProvider;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.FilenameUtils;
import org.jetbrains.annotations.NotNull;

public class BlobManager {

    private final Logger logger = LoggerProvider.getLogger();

    private final BlobStoreStrategy blobStoreStrategy;

    private final AssetManager assetManager;

    private final BlobFactory blobFactory;

    @Inject
    public BlobManager(BlobStoreStrategy blobStoreStrategy,
                       AssetManager assetManager,
                       BlobFactory blobFactory) {
        this.blobStoreStrategy = blobStoreStrategy;
        this.assetManager = assetManager;
        this.blobFactory = blobFactory;
    }

    /**
     * Stops at the first missing blob; an empty collection gives true.
     */
    public boolean allBlobsAvailable(@NotNull final Collection<Blob> blobs) {
        for (final Blob blob : blobs) {
            if (!isBlobAvailable(blob)) {
                return false;
            }
        }
        return true;
    }

    public boolean isBlobAvailable(@NotNull final Blob blob) {
        return new File(blob.getLocalPath()).exists();
    }

    /**
     * Copies the blob from the assets to its local path unless it is already there.
     *
     * @return -1
     */
    public long fetch(@NotNull final Blob blob) throws IOException {
        // Any existing file at the local path counts as present, whatever its contents, and is
        // left unchanged.
        if (isBlobAvailable(blob)) {
            return -1;
        } else {
            // The parent directory has to exist before the copy can write the file.
            ensureDirectoryCreated(blob);
            // Only the path part of this URI is later passed to AssetManager.open, so its scheme
            // and authority play no part in choosing the asset.
            final Uri from = Uri.parse(blob.getRemotePath());
            return copyFromAssets(blob, from);
        }
    }

    /**
     * Returns -1 just as the skip branch of fetch does, so callers can't tell a copy from a skip
     * by the value; a failed open or copy surfaces as IOException.
     */
    private long copyFromAssets(final Blob blob, final Uri from) throws IOException {
        final String path = from.getPath();
        final InputStream input = assetManager.open(path);
        final File output = new File(blob.getLocalPath());
        // Commons IO writes the whole stream to the file and closes the input stream when done.
        FileUtils.copyInputStreamToFile(input, output);
        return -1;
    }

    private void ensureDirectoryCreated(final Blob blob) throws IOException {
        final String localPath = blob.getLocalPath();
        final File file = new File(localPath);
        final File base = file.getParentFile();
        // mkdirs runs only when the directory is missing, so this throws only when it is absent
        // and can't be created.
        if (!(base.exists() || base.mkdirs())) {
            throw new IOException("Can't create destination directory");
        }
    }

    @NotNull
    public File getOCRBlobsDirectory() throws IOException {
        final File ocrDataDirectory = blobStoreStrategy.getOCRDataDirectory();
        // Unlike the three file getters below, this one creates the directory when it is missing.
        if (ocrDataDirectory.exists() || ocrDataDirectory.mkdirs()) {
            return ocrDataDirectory;
        } else {
            throw new IOException("Can't get OCR blobs directory");
        }
    }

    @NotNull
    public File getBanksDataFile() throws IOException {
        final File result = blobStoreStrategy.getBanksDataFile();
        // Only existence is checked here; this getter never creates or copies the file.
        if (result.exists()) {
            return result;
        }
        throw new IOException("Can't get banks data file");
    }

    @NotNull
    public File getMRZCascadeFile() throws IOException {
        final File result = blobStoreStrategy.getMRZCascadeFile();
        if (result.exists()) {
            return result;
        }
        throw new IOException("Can't get MRZ cascade file");
    }

    @NotNull
    public File getMRZTraineddataFile() throws IOException {
        final File result = blobStoreStrategy.getMRZTraindataFile();
        if (result.exists()) {
            return result;
        }
        throw new IOException("Can't get MRZ traineddata file");
    }

    @NotNull
    public Set<Language> getAllLanguagesWithAvailableOcrBlobs() throws IOException {
        // An EnumSet holds each language once, in enum order.
        final Set<Language> result = EnumSet.noneOf(Language.class);
        final File ocrDataDirectory = blobStoreStrategy.getOCRDataDirectory();
        // listFiles returns null when the directory is missing or can't be read, and the result is
        // then an empty set.
        final File[] files = ocrDataDirectory.listFiles();
        if (files != null) {
            for (File file : files) {
                if (!file.isDirectory()) {
                    final String fileName = file.getName();
                    // Only the last extension is cut, so a file named deu.a.b gives the code
                    // deu.a, which then has to match a language.
                    final String ocrString = FilenameUtils.removeExtension(fileName);
                    // File names that match no language come back as null and are skipped.
                    final Language language = Language.languageByIso(ocrString);
                    if (language != null) {
                        // A language is added only if every blob of that language is present.
                        if (allBlobsAvailable(blobFactory.ocrLanguageBlobs(language))) {
                            result.add(language);
                        }
                    }
                }
            }
        }
        return result;
    }

}
