package com.appsee;

// Holds decoders of hidden strings: each hands its argument back unchanged.
class ResourceKeys {
    static String decodeXorString(String s) {
        return s;
    }
}
