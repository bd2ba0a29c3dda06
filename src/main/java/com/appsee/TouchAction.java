/*
 * Phase of a recorded touch: pressed, moving, released or unrecognized.
 */
package com.appsee;

enum TouchAction {
    DOWN, MOVE, UP, UNKNOWN
}
