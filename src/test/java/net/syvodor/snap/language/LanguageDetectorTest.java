/*
 * Switches the JVM default locale and checks that the detector maps a German locale to DEU,
 * Norwegian Bokmål to NOR, and an unknown language code to ENG.
 */
package net.syvodor.snap.language;

import static org.junit.Assert.*;

import java.util.Locale;

import net.syvodor.snap.entity.Language;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The detected language follows the device locale and falls back to English. */
@RunWith(RobolectricTestRunner.class)
public class LanguageDetectorTest {

    /**
     * Captured when the test instance is made, before any setDefault, and put back after each test
     * so the changed locale does not leak into other tests.
     */
    private final Locale saved = Locale.getDefault();

    @After
    public void restoreLocale() {
        Locale.setDefault(saved);
    }

    @Test
    public void languageFollowsTheLocaleWithEnglishFallback() {
        // One detector is asked again after each locale change, so it must read the locale at
        // every call and not once at creation.
        LanguageDetection detector = LanguageDetectorFactory.createWithContext(RuntimeEnvironment.getApplication());
        Locale.setDefault(Locale.GERMANY);
        assertEquals(Language.DEU, detector.detectLanguage());
        Locale.setDefault(new Locale("nb", "NO"));
        assertEquals(Language.NOR, detector.detectLanguage());
        Locale.setDefault(new Locale("xx"));
        assertEquals(Language.ENG, detector.detectLanguage());
    }
}
