/*
 * Stand-in for the scanner SDK's native text-orientation answer: only the value its callers use,
 * "not recognised".
 */
package io.gallero.textorientation.model;

public enum TextOrientation {
    TEXT_ORIENTATION_NOTRECOGNIZED
}
