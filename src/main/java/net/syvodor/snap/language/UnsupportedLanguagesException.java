/*
 * Checked exception carrying the languages involved; the collection is stored as passed and
 * returned as is, with no message set.
 */
package net.syvodor.snap.language;

import java.util.Collection;

import net.syvodor.snap.entity.Language;

class UnsupportedLanguagesException extends Exception {

    final private Collection<Language> languages;

    public UnsupportedLanguagesException(Collection<Language> languages) {
        this.languages = languages;
    }

    public Collection<Language> getLanguages() {
        return languages;
    }
}
