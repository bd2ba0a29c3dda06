/*
 * Empty final class whose only member is a private constructor, so outside code cannot create it.
 */
package com.appsee;

final class FallbackViewClass {
    private FallbackViewClass() {
    }
}
