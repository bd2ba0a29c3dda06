/*
 * Resolves where page images live on disk and deletes them. Every path starts from getPagesDir,
 * which reads CUSTOM_SDK_FILES_PATH on each call and falls back to the app's gallero-sdk folder.
 * Page files sit at pages dir, page id, then image file name; filtered previews sit at pages dir,
 * page id, filtered, then the optimization name. The erase methods run the deletion on an
 * AsyncTask when called from the main thread and inline otherwise.
 */
package net.syvodor.snap.persistence;

import android.app.Application;
import android.content.SharedPreferences;
import android.os.Looper;

import java.io.File;
import java.io.IOException;

import javax.inject.Inject;

import net.syvodor.snap.entity.OptimizationType;
import net.syvodor.snap.entity.Page;
import net.syvodor.snap.util.log.Logger;
import net.syvodor.snap.util.log.LoggerProvider;

import org.apache.commons.io.FileUtils;
import org.jetbrains.annotations.NotNull;

/**
 * Strategy to get Page and page's files and folders from app data internal/external folders.
 */
public class PageStoreStrategy {

    public static final String FILTERED_DIR_NAME = "filtered";
    public static final String PAGES_DIR_NAME = "sdk_snapping_pages";
    private final Application application;
    private final SharedPreferences preferences;
    private final Logger logger = LoggerProvider.getLogger();

    @Inject
    public PageStoreStrategy(Application app, SharedPreferences preferences) {
        this.application = app;
        this.preferences = preferences;
    }

    public void erasePage(String pageId) {
        // On the main thread deletion goes to a background task, so the call returns before the
        // files are gone; on any other thread the files are gone when it returns.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            new ErasePageTask(this).execute(pageId);
        } else {
            erasePageFiles(pageId);
        }
    }

    public void eraseTempPageData(String pageId) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            new EraseTempPageDataTask(this).execute(pageId);
        } else {
            eraseOriginalImage(pageId);
        }
    }

    public File getFilteredPreviewFile(@NotNull String pageId,
                                       @NotNull OptimizationType optimizationType) throws IOException {
        // The optimization type's name is used as the file name as it stands, with no extension
        // added here.
        return FileUtils.getFile(getPageDir(pageId), FILTERED_DIR_NAME, optimizationType.getName());
    }

    @NotNull
    public File getImageFile(@NotNull String pageId,
                             @NotNull Page.ImageType imageType) throws IOException {
        return FileUtils.getFile(getPagesDir(), pageId, imageType.getFileName());
    }

    @NotNull
    public File getPageDir(String pageId) throws IOException {
        return FileUtils.getFile(getPagesDir(), pageId);
    }

    @NotNull
    public File getPagesDir() throws IOException {
        String customSDKFilesPath = preferences.getString("CUSTOM_SDK_FILES_PATH", "");
        if (!customSDKFilesPath.isEmpty()) {
            return net.syvodor.snap.util.FileUtils.getFilesDirOrShowError(customSDKFilesPath, PAGES_DIR_NAME);
        } else {
            return net.syvodor.snap.util.FileUtils.getFilesDirOrShowError(
                    net.syvodor.snap.util.FileUtils.getAppFilesDirOrShowError(application, "gallero-sdk").getPath(),
                    PAGES_DIR_NAME);
        }
    }

    final void erasePageFiles(String pageId) {
        try {
            File pageDir = getPageDir(pageId);

            // Deletes only when the path exists and is a directory; an IOException from the lookup
            // or the deletion is logged and not rethrown.
            if (pageDir.exists() && pageDir.isDirectory()) {
                FileUtils.deleteDirectory(pageDir);
            }
        } catch (IOException e) {
            logger.logException(e);
        }
    }

    final void eraseOriginalImage(String pageId) {
        try {
            // Removes only the ORIGINAL image; the page's other images and its folder stay in
            // place.
            File file = getImageFile(pageId, Page.ImageType.ORIGINAL);
            if (file.exists()) {
                FileUtils.deleteQuietly(file);
            }
        } catch (IOException e) {
            logger.logException(e);
        }
    }
}
