package com.appsee;

// Holds decoders of hidden strings: each hands its argument back unchanged.
class LabelStrings {
    static String decodeString(String s) {
        return s;
    }
}
