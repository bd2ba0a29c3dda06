/*
 * Declares an empty package-private class with no fields or behavior.
 */
package com.appsee;

class EmptyHolder {
}
