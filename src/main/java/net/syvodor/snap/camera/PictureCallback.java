package net.syvodor.snap.camera;

public interface PictureCallback {

    /**
     * @param image       the JPEG bytes
     * @param orientation degrees to rotate the image clockwise to show it upright
     */
    void onPictureTaken(byte[] image, int orientation);
}
