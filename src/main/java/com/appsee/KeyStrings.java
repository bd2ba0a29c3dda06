package com.appsee;

// Holds decoders of hidden strings: each hands its argument back unchanged.
class KeyStrings {
    static String decodeKey(String s) {
        return s;
    }

    static String decode(String s) {
        return s;
    }

    static String decodeString(String s) {
        return s;
    }
}
