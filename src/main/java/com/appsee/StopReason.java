/*
 * Reason values passed along with uploader starts; DEFAULT is the one used here.
 */
package com.appsee;

enum StopReason {
    DEFAULT, MANUAL, SESSION_EXPIRED, USER
}
