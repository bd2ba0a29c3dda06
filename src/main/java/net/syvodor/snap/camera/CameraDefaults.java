/*
 * An empty package-private class that declares no fields, constructors or methods.
 */
package net.syvodor.snap.camera;

class CameraDefaults {
}
