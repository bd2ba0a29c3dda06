package io.gallero.payformscanner.model;

/**
 * The kind of a recognized pay-form field. RecognizedField parcels the ordinal, so the order is
 * fixed.
 */
public enum TokenType {
    RECEIVER,
    IBAN,
    BIC,
    AMOUNT,
    REFERENCE_NUMBER,
    POLYGON,
    REFERENCE_NUMBER2,
    SENDER,
    SENDER_IBAN
}
