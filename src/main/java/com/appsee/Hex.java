package com.appsee;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

// String helpers: emptiness checks, UTF-8 bytes and hex encoding
class Hex {
    private static final char[] DIGITS = "0123456789abcdef".toCharArray();

    static boolean isNullOrEmpty(CharSequence s) {
        return s == null || s.length() == 0;
    }

    static boolean isEmpty(CharSequence s) {
        return isNullOrEmpty(s);
    }

    static boolean isBlank(String s) {
        return s == null || s.trim().length() == 0;
    }

    // A class name whose last part is one or two letters looks renamed by an obfuscator
    static boolean isObfuscated(String className) {
        String name = className.substring(Math.max(className.lastIndexOf('.'), className.lastIndexOf('$')) + 1);
        return name.length() <= 2;
    }

    static byte[] toBytes(String s) {
        return s.getBytes(StandardCharsets.UTF_8);
    }

    static String toHex(byte[] data) {
        char[] chars = new char[data.length * 2];
        for (int i = 0; i < data.length; i++) {
            chars[i * 2] = DIGITS[(data[i] >> 4) & 0xF];
            chars[i * 2 + 1] = DIGITS[data[i] & 0xF];
        }
        return new String(chars);
    }

    // The hex form of the string's UTF-8 bytes; decode reverses it
    static String encode(String s) {
        return toHex(toBytes(s));
    }

    static String decode(String hex) {
        byte[] data = new byte[hex.length() / 2];
        for (int i = 0; i < data.length; i++) {
            data[i] = (byte) Integer.parseInt(hex.substring(i * 2, i * 2 + 2), 16);
        }
        return new String(data, StandardCharsets.UTF_8);
    }

    static String digest(String s) throws Exception {
        return toHex(MessageDigest.getInstance("MD5").digest(toBytes(s)));
    }
}
