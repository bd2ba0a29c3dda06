/*
 * Empty class holding only a package-private no-argument constructor and no members.
 */
package com.appsee;

class ScreenModeSwitchMap {
    ScreenModeSwitchMap() {
    }
}
