/*
 * Each call returns a new PrefValue with no value set yet.
 */
package com.appsee;

class PrefValueFactory {
    static PrefValue create(String key) {
        return new PrefValue();
    }
}
