/*
 * Holds a name, a tag and a list of strings copied from a JSON array, all read through getters;
 * decodeString is a separate static XOR helper.
 */
package com.appsee;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

class NamedStringList {
    private String name;
    private List<String> items;
    private String tag;

    public String getTag() {
        return this.tag;
    }

    public String getName() {
        return this.name;
    }

    /**
     * Returns the internal list itself, so changes made by callers change this object.
     */
    public List<String> getItems() {
        return this.items;
    }

    public NamedStringList(String name, String tag, JSONArray itemsArray) {
        List<String> list;
        this.name = name;
        this.tag = tag;
        this.items = new ArrayList();
        // A null or empty array leaves items as an empty list, never null; each element is read
        // with optString.
        if (itemsArray != null && itemsArray.length() > 0) {
            int i = 0;
            while (i < itemsArray.length()) {
                list = this.items;
                // i is incremented before the add, so i - 1 is the index of the current element.
                i++;
                list.add(itemsArray.optString(i - 1));
            }
        }
    }

    /**
     * Walks backwards from the last char, XORing alternately with 94 and 70, so the last char
     * always uses 94 and the length decides which key the first char gets.
     */
    public static String decodeString(String data) {
        char[] chars = new char[data.length()];
        int i;
        for (i = chars.length - 1; i >= 0; ) {
            chars[i] = (char) (data.charAt(i) ^ 94);
            if (i - 1 < 0) {
                break;
            }
            chars[i - 1] = (char) (data.charAt(i - 1) ^ 70);
            i = (i - 1) - 1;
        }
        return new String(chars);
    }
}
