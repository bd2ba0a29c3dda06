/*
 * Whether a saved config may be used when the config fetch fails.
 */
package com.appsee;

enum OfflineConfigPolicy {
    NONE, USE_OFFLINE
}
