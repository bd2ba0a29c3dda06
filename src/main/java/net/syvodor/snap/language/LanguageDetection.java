package net.syvodor.snap.language;

import net.syvodor.snap.entity.Language;

import org.jetbrains.annotations.NotNull;

/**
 * Tells the language to use for the device.
 */
public interface LanguageDetection {

    @NotNull
    Language detectLanguage();
}
