/*
 * Names two upload policies, DEFAULT and ENABLED, with no further data.
 */
package com.appsee;

enum UploadPolicy {
    DEFAULT, ENABLED
}
