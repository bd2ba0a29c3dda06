/*
 * Enumerates document categories, each tied to a lowercase string key called mimeType. A static
 * map built once from values() turns a key back into its constant, with UNKNOWN as the fallback.
 * Display names come from a string array resource indexed by ordinal and are cached until the
 * configuration locale changes.
 */
package net.syvodor.snap.entity;

import android.content.Context;

import java.util.HashMap;
import java.util.Locale;

import net.syvodor.snap.R;

import org.jetbrains.annotations.NotNull;

public enum DocumentType implements Cloneable {

    ACADEMIA("academia"),
    ACCOUNTING("accounting"),
    APPLICATION("application"),
    BUSINESS_CARD("businesscard"),
    CASE_FILE("casefile"),
    CERTIFICATE("certificate"),
    CONFIRMATION("confirmation"),
    CONTRACT("contract"),
    DELIVERY_NOTE("deliverynote"),
    DISCOUNT("discount"),
    FORM("form"),
    HEALTH("health"),
    HOME("home"),
    INFO("info"),
    INVOICE("invoice"),
    MANUAL("manual"),
    OFFER("offer"),
    ORDER("order"),
    PAYMENT_REMINDER("paymentreminder"),
    PAY_SLIP("payslip"),
    POLICY("policy"),
    POWER_OFF_ATTORNEY("powerofattorney"),
    PRESS_RELEASE("pressrelease"),
    RECEIPT("receipt"),
    REPORT("report"),
    STATEMENT("statement"),
    STUDIES("studies"),
    TAC("tac"),
    TAX("tax"),
    TERMINATION("termination"),
    TICKET("ticket"),
    UNKNOWN("unknown"),
    WILL("will");

    private static Locale currentLocale;
    private static String[] displayNames;
    private static final HashMap<String, DocumentType> mimeTypeToDocType = new HashMap<>();

    static {
        for (DocumentType docType : DocumentType.values()) {
            mimeTypeToDocType.put(docType.getMimeType(), docType);
        }
    }

    private final String mimeType;

    DocumentType(String mimeString) {
        this.mimeType = mimeString;
    }

    @NotNull
    public static DocumentType getByMimeType(String mimeType) {
        // Lookup is exact and case-sensitive. For example, "paymentreminder" gives
        // PAYMENT_REMINDER, while "PaymentReminder" or null gives UNKNOWN.
        return mimeTypeToDocType.containsKey(mimeType) ? mimeTypeToDocType.get(mimeType) : UNKNOWN;
    }

    private static String[] getDisplayNames(Context context) {
        Locale locale = context.getResources().getConfiguration().locale;
        // The locale test compares references, so the array is reloaded whenever the configuration
        // hands back a different Locale object, even an equal one. The cache is static and shared
        // by all constants.
        if (locale != currentLocale || displayNames == null) {
            currentLocale = locale;
            displayNames = context.getResources().getStringArray(R.array.document_types);
        }

        return displayNames;
    }

    public String getDisplayName(Context context) {
        // The resource array must list names in exactly the declaration order and have at least 33
        // entries. For example, WILL has ordinal 32. Inserting or reordering constants shifts
        // every later label.
        return getDisplayNames(context)[ordinal()];
    }

    public String getMimeType() {
        return mimeType;
    }
}
