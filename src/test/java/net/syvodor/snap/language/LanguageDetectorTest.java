package net.syvodor.snap.language;

import static org.junit.Assert.*;

import java.util.List;
import java.util.Locale;

import net.syvodor.snap.entity.Language;
import net.syvodor.snap.language.source.ContextLanguageSource;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** S21: the detected language follows the device locale and falls back to English. */
@RunWith(RobolectricTestRunner.class)
public class LanguageDetectorTest {

    private final Locale saved = Locale.getDefault();

    @After
    public void restoreLocale() {
        Locale.setDefault(saved);
    }

    @Test
    public void languageFollowsTheLocaleWithEnglishFallback() {
        LanguageDetection detector = LanguageDetectorFactory.createWithContext(RuntimeEnvironment.getApplication());
        Locale.setDefault(Locale.GERMANY);
        assertEquals(Language.DEU, detector.detectLanguage());
        Locale.setDefault(new Locale("nb", "NO"));
        assertEquals(Language.NOR, detector.detectLanguage());
        Locale.setDefault(new Locale("xx"));
        assertEquals(Language.ENG, detector.detectLanguage());
    }

    @Test
    @Config(qualifiers = "fr-rFR")
    public void contextSourceGivesTheConfiguredLocalesLanguage() {
        assertEquals(List.of(Language.FRA),
                List.copyOf(new ContextLanguageSource(RuntimeEnvironment.getApplication()).getLanguages()));
    }
}
