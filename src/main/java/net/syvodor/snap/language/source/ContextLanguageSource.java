package net.syvodor.snap.language.source;

import android.content.Context;
import android.os.LocaleList;

import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.Locale;
import java.util.MissingResourceException;

import net.syvodor.snap.entity.Language;
import net.syvodor.snap.language.LanguageDetector;

/**
 * The languages of the context's configured locales, in their order; a locale with no known
 * language is left out.
 */
public class ContextLanguageSource implements LanguageDetector.LanguageSource {

    private final Context context;

    public ContextLanguageSource(Context context) {
        this.context = context;
    }

    @Override
    public Collection<Language> getLanguages() {
        final LinkedHashSet<Language> result = new LinkedHashSet<>();
        final LocaleList locales = context.getResources().getConfiguration().getLocales();
        for (int i = 0; i < locales.size(); i++) {
            final Locale locale = locales.get(i);
            try {
                final Language language = Language.languageByIso(locale.getISO3Language());
                if (language != null) {
                    result.add(language);
                }
            } catch (MissingResourceException e) {
                // no three-letter code for this locale
            }
        }
        return result;
    }
}
