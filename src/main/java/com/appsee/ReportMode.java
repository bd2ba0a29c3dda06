/*
 * Report selection values: nothing reported, or everything reported.
 */
package com.appsee;

enum ReportMode {
    NONE, ALL
}
