package com.appsee;

// Holds decoders of hidden strings: each hands its argument back unchanged.
class StringResources {
    static String xorDecode(String s) {
        return s;
    }
}
