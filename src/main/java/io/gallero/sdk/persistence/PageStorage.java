package io.gallero.sdk.persistence;

/**
 * Where the SDK keeps its pages: InternalPageStorage in the app's files, CustomPageStorage under
 * the folder set as CUSTOM_SDK_FILES_PATH.
 */
public interface PageStorage {
}
