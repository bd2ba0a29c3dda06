/*
 * Lists OCR languages, each with a primary code (three letters or a variant such as "chi_sim") and
 * a two-letter code or the marker "DUPLICATE". A static map sends both codes, plus two extra
 * aliases, to their constant. languageCodes turns a collection of languages into an array of
 * primary codes in iteration order.
 */
package net.syvodor.snap.entity;

import java.util.Collection;
import java.util.HashMap;

import org.jetbrains.annotations.NotNull;

public enum Language {

    AFR("afr", "af"),
    AMH("amh", "am"),
    ARA("ara", "ar"),
    ASM("asm", "as"),
    AZE("aze", "az"),
    /**
     * "DUPLICATE" marks constants without a two-letter key of their own. These constants can be
     * found only by their primary code, so "aze_cyrl" gives AZE_CYRL while "az" gives AZE.
     */
    AZE_CYRL("aze_cyrl", "DUPLICATE"),
    BEL("bel", "be"),
    BEN("ben", "bn"),
    BOD("bod", "bo"),
    BOS("bos", "bs"),
    BUL("bul", "bg"),
    CAT("cat", "ca"),
    CEB("ceb", "DUPLICATE"),
    CES("ces", "cs"),
    CHI_SIM("chi_sim", "DUPLICATE"),
    CHI_TRA("chi_tra", "DUPLICATE"),
    CHR("chr", "DUPLICATE"),
    CYM("cym", "cy"),
    DAN("dan", "da"),
    DEU("deu", "de"),
    DZO("dzo", "dz"),
    ELL("ell", "el"),
    ENG("eng", "en"),
    ENM("enm", "DUPLICATE"),
    EPO("epo", "eo"),
    EST("est", "et"),
    EUS("eus", "eu"),
    FAS("fas", "fa"),
    FIN("fin", "fi"),
    FRA("fra", "fr"),
    FRK("frk", "DUPLICATE"),
    FRM("frm", "DUPLICATE"),
    GLE("gle", "ga"),
    GLG("glg", "gl"),
    GRC("grc", "DUPLICATE"),
    GUJ("guj", "gu"),
    HAT("hat", "ht"),
    HEB("heb", "he"),
    HIN("hin", "hi"),
    HRV("hrv", "hr"),
    HUN("hun", "hu"),
    IKU("iku", "iu"),
    IND("ind", "id"),
    ISL("isl", "is"),
    ITA("ita", "it"),
    ITA_OLD("ita_old", "DUPLICATE"),
    JAV("jav", "jv"),
    JPN("jpn", "ja"),
    KAN("kan", "kn"),
    KAT("kat", "ka"),
    KAT_OLD("kat_old", "DUPLICATE"),
    KAZ("kaz", "kk"),
    KHM("khm", "km"),
    KIR("kir", "ky"),
    KOR("kor", "ko"),
    KUR("kur", "ku"),
    LAO("lao", "lo"),
    LAT("lat", "la"),
    LAV("lav", "lv"),
    LIT("lit", "lt"),
    MAL("mal", "ml"),
    MAR("mar", "mr"),
    MKD("mkd", "mk"),
    MLT("mlt", "mt"),
    MSA("msa", "ms"),
    MYA("mya", "my"),
    NEP("nep", "ne"),
    NLD("nld", "nl"),
    NOR("nor", "no"),
    ORI("ori", "or"),
    PAN("pan", "pa"),
    POL("pol", "pl"),
    POR("por", "pt"),
    PUS("pus", "ps"),
    RON("ron", "ro"),
    RUS("rus", "ru"),
    SAN("san", "sa"),
    SIN("sin", "si"),
    SLK("slk", "sk"),
    SLV("slv", "sl"),
    SPA("spa", "es"),
    SPA_OLD("spa_old", "DUPLICATE"),
    SQI("sqi", "sq"),
    SRP("srp", "sr"),
    SRP_LATN("srp_latn", "DUPLICATE"),
    SWA("swa", "sw"),
    SWE("swe", "sv"),
    SYR("syr", "DUPLICATE"),
    TAM("tam", "ta"),
    TEL("tel", "te"),
    TGK("tgk", "tg"),
    TGL("tgl", "tl"),
    THA("tha", "th"),
    TIR("tir", "ti"),
    TUR("tur", "tr"),
    UIG("uig", "ug"),
    UKR("ukr", "uk"),
    URD("urd", "ur"),
    UZB("uzb", "uz"),
    UZB_CYRL("uzb_cyrl", "DUPLICATE"),
    VIE("vie", "vi"),
    YID("yid", "yi");

    private static final HashMap<String, Language> isoToLanguage = new HashMap<>();

    static {
        for (Language lang : Language.values()) {
            isoToLanguage.put(lang.getIsoCode(), lang);
            // Without this check, the key "DUPLICATE" would map to whichever marked constant came
            // last.
            if (!lang.getIso1Code().equals("DUPLICATE")) {
                isoToLanguage.put(lang.getIso1Code(), lang);
            }
        }

        // Additional codes mapped to existing languages
        isoToLanguage.put("nob", NOR);
        // Neither alias is a code of any constant, so no entry is overwritten. "zho" resolves to
        // CHI_SIM, never to CHI_TRA.
        isoToLanguage.put("zho", CHI_SIM);
    }

    private final String iso3Code;
    private final String iso1Code;

    Language(@NotNull String isoCode, String iso1Code) {
        this.iso3Code = isoCode;
        this.iso1Code = iso1Code;
    }

    public static Language languageByIso(String isoString) {
        // Matching is case-sensitive, and null is returned for any code not in the map. For
        // example, "en" and "eng" give ENG, while "ENG" gives null.
        return isoToLanguage.get(isoString);
    }

    public static String[] languageCodes(Collection<Language> languages) {
        // The array length equals the collection size, and repeated languages are kept. For
        // example, [ENG, DEU] gives {"eng", "deu"}.
        String[] result = new String[languages.size()];
        int i = 0;
        for (Language lang : languages) {
            result[i++] = lang.getIsoCode();
        }

        return result;
    }

    public String getIso1Code() {
        return iso1Code;
    }

    public String getIsoCode() {
        return iso3Code;
    }
}
