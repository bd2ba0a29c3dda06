package net.syvodor.snap.util;

import android.content.Context;

import java.io.File;
import java.io.IOException;

/**
 * Folder helpers of the SDK's file stores: each returns the folder, creating it first if needed.
 */
public final class FileUtils {

    private FileUtils() {
    }

    /**
     * Gives parentPath/dirName, throwing IOException when it can't be created.
     */
    public static File getFilesDirOrShowError(String parentPath, String dirName) throws IOException {
        File dir = new File(parentPath, dirName);
        if (!(dir.isDirectory() || dir.mkdirs())) {
            throw new IOException("Can't create directory " + dir.getPath());
        }
        return dir;
    }

    /**
     * Gives dirName in the app's internal files folder.
     */
    public static File getAppFilesDirOrShowError(Context context, String dirName) throws IOException {
        return getFilesDirOrShowError(context.getFilesDir().getPath(), dirName);
    }
}
