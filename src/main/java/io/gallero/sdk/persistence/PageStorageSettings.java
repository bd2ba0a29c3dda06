package io.gallero.sdk.persistence;

/**
 * Settings of the page storage, made with its Builder and handed to PageStorageModule.configure.
 */
public class PageStorageSettings {

    PageStorageSettings() {
    }

    public static class Builder {

        public PageStorageSettings build() {
            return new PageStorageSettings();
        }
    }
}
