/*
 * Connection state values: not yet known, none, mobile data or Wi-Fi.
 */
package com.appsee;

enum NetworkType {
    UNDETERMINED, DISCONNECTED, MOBILE, WIFI
}
