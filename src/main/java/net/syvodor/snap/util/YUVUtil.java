package net.syvodor.snap.util;

/**
 * Helpers for camera preview frames in NV21 (YUV420SP) layout.
 */
public class YUVUtil {

    /**
     * Rotates an NV21 image clockwise by the given degrees (a multiple of 90). At 90 and 270 the
     * result is height x width. At 0 the data is handed back as it is.
     */
    public static byte[] rotateYUV21Image(int rotation, byte[] data, int width, int height) {
        int degrees = ((rotation % 360) + 360) % 360;
        if (degrees == 0) {
            return data;
        }
        int frameSize = width * height;
        byte[] rotated = new byte[frameSize * 3 / 2];
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                rotated[rotatedIndex(degrees, x, y, width, height)] = data[y * width + x];
            }
        }
        // The V and U samples of each 2x2 block travel together, on a grid of half the size.
        for (int y = 0; y < height / 2; y++) {
            for (int x = 0; x < width / 2; x++) {
                int from = frameSize + y * width + 2 * x;
                int to = frameSize + 2 * rotatedIndex(degrees, x, y, width / 2, height / 2);
                rotated[to] = data[from];
                rotated[to + 1] = data[from + 1];
            }
        }
        return rotated;
    }

    private static int rotatedIndex(int degrees, int x, int y, int width, int height) {
        switch (degrees) {
            case 90:
                return x * height + (height - 1 - y);
            case 180:
                return (height - 1 - y) * width + (width - 1 - x);
            default:
                return (width - 1 - x) * height + y;
        }
    }
}
