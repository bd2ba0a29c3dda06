package com.appsee;

// One stored preference value, kept in its string form
class PrefValue {
    private String value;

    void setValue(String value) {
        this.value = value;
    }

    String getValue() {
        return value;
    }
}
