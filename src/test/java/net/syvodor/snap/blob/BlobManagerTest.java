/*
 * Points the SDK's file root at a cache directory through the preferences key, then builds a blob
 * store strategy, factory and manager on it. The test checks which OCR languages count as
 * available before and after the German blobs are fetched from the app's assets. Fetching is
 * expected to copy each blob under the custom root, and only then is German reported.
 */
package net.syvodor.snap.blob;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import java.io.File;
import java.util.Collection;
import java.util.EnumSet;
import net.syvodor.snap.entity.Blob;
import net.syvodor.snap.entity.Language;
import net.syvodor.snap.persistence.BlobStoreStrategy;
import net.syvodor.snap.settings.BlobSettings;
import org.apache.commons.io.FileUtils;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Data files copied from the app's assets become available, and the OCR languages follow them. */
@RunWith(RobolectricTestRunner.class)
public class BlobManagerTest {

    @Test
    public void fetchedLanguageBlobsMakeTheLanguageAvailable() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(app);
        File root = new File(app.getCacheDir(), "custom-sdk-files");
        // apply updates the in-memory preferences at once, so the strategy built on the next line
        // already sees the custom root.
        preferences.edit().putString("CUSTOM_SDK_FILES_PATH", root.getPath()).apply();
        BlobStoreStrategy strategy = new BlobStoreStrategy(app, preferences);
        BlobFactory factory = new BlobFactory(strategy, new BlobSettings(), app.getAssets());
        BlobManager manager = new BlobManager(strategy, app.getAssets(), factory);

        Collection<Blob> blobs = factory.ocrLanguageBlobs(Language.DEU);
        assertFalse(manager.allBlobsAvailable(blobs));
        // The MRZ's trained data lies beside the languages but is no language.
        FileUtils.writeStringToFile(new File(manager.getOCRBlobsDirectory(), "ocrb.traineddata"), "ocrb", "UTF-8");
        assertTrue(manager.getAllLanguagesWithAvailableOcrBlobs().isEmpty());

        for (Blob blob : blobs) {
            manager.fetch(blob);
        }
        assertTrue(manager.allBlobsAvailable(blobs));
        // The fetched German data is expected at binaries/tessdata under the custom root, holding
        // the test asset's text.
        assertEquals("deu test data\n", FileUtils.readFileToString(
                new File(root, "binaries/tessdata/deu.traineddata"), "UTF-8"));
        assertEquals(EnumSet.of(Language.DEU), manager.getAllLanguagesWithAvailableOcrBlobs());

        // Another language's word list without its own data file leaves that language out.
        FileUtils.writeStringToFile(new File(manager.getOCRBlobsDirectory(), "eng.user-words"), "words", "UTF-8");
        assertEquals(EnumSet.of(Language.DEU), manager.getAllLanguagesWithAvailableOcrBlobs());
    }
}
