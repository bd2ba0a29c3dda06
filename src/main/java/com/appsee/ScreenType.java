/*
 * Kinds a screen can be classed as: other, form, dialog or list.
 */
package com.appsee;

enum ScreenType {
    OTHER, FORM, DIALOG, LIST
}
