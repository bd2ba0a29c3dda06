/*
 * A PictureCallback that ignores the data and orientation of every picture it receives.
 */
package net.syvodor.snap.camera;

final class EmptyPictureCallback implements PictureCallback {

    @Override
    public void onPictureTaken(byte[] data, int orientation) {
    }

}
