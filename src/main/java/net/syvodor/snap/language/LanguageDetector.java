/*
 * Picks a Language from the device's default locale, falling back to English, and keeps a list of
 * LanguageSource objects that each offer candidate languages. The Context constructor installs a
 * context-based source followed by a default source whose set always includes English and the
 * detected language. detectLanguage reads only the locale, not the sources.
 */
package net.syvodor.snap.language;

import android.content.Context;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.Locale;
import java.util.MissingResourceException;

import javax.inject.Inject;

import net.syvodor.snap.entity.Language;
import net.syvodor.snap.language.source.ContextLanguageSource;
import net.syvodor.snap.util.log.Logger;
import net.syvodor.snap.util.log.LoggerProvider;

import org.jetbrains.annotations.NotNull;

public class LanguageDetector implements LanguageDetection {

    private final Logger logger = LoggerProvider.getLogger();
    private final ArrayList<LanguageSource> sources = new ArrayList<>();

    @Inject
    public LanguageDetector(Context context) {
        sources.add(new ContextLanguageSource(context));
        sources.add(new DefaultLanguageSource());
    }

    public LanguageDetector(LanguageSource[] sources) {
        this.sources.addAll(Arrays.asList(sources));
    }

    @NotNull
    @Override
    public Language detectLanguage() {
        Language result;
        try {
            // getISO3Language throws MissingResourceException when the locale has no three-letter
            // code; that case and an unknown code both end at ENG.
            result = Language.languageByIso(Locale.getDefault().getISO3Language());
        } catch (MissingResourceException e) {
            logger.logException(e);
            result = null;
        }
        return result != null ? result : Language.ENG;
    }

    private class DefaultLanguageSource implements LanguageSource {
        @Override
        public Collection<Language> getLanguages() {
            // A HashSet, so ENG coming from several steps is kept once; for an English default
            // locale the set holds only ENG.
            final HashSet<Language> result = new HashSet<>();
            result.add(Language.ENG);
            result.add(detectLanguage());
            try {
                final Language defaultLanguage = Language.languageByIso(Locale.getDefault().getISO3Language());
                if (defaultLanguage != null) {
                    result.add(defaultLanguage);
                }
            } catch (MissingResourceException e) {
                logger.logException(e);
            }
            return result;
        }
    }

    public interface LanguageSource {
        public Collection<Language> getLanguages();
    }

}
