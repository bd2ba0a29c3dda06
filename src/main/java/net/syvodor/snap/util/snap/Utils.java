package net.syvodor.snap.util.snap;

import android.hardware.Camera;

import java.util.List;

public final class Utils {

    /**
     * Sizes whose width to height differs by less than this count as the same aspect ratio.
     */
    private static final double ASPECT_RATIO_TOLERANCE = 0.05;

    private Utils() {
    }

    /**
     * True when the camera can keep its light on ("torch"); false while no parameters are known.
     */
    public static boolean isFlashSupported(Camera.Parameters parameters) {
        if (parameters == null) {
            return false;
        }
        final List<String> flashModes = parameters.getSupportedFlashModes();
        return flashModes != null && flashModes.contains(Camera.Parameters.FLASH_MODE_TORCH);
    }

    public static Camera.Size getLargestPictureSize(Camera.Parameters parameters) {
        return getLargestSizeWithAspectRatioMatch(parameters.getSupportedPictureSizes(), 0);
    }

    /**
     * The largest size (by area) with the given width to height; the largest of all sizes when
     * none matches or the ratio is 0.
     */
    public static Camera.Size getLargestSizeWithAspectRatioMatch(List<Camera.Size> sizes, double aspectRatio) {
        Camera.Size largest = null;
        Camera.Size largestMatch = null;
        for (Camera.Size size : sizes) {
            if (largest == null || area(size) > area(largest)) {
                largest = size;
            }
            if (Math.abs((double) size.width / size.height - aspectRatio) < ASPECT_RATIO_TOLERANCE
                    && (largestMatch == null || area(size) > area(largestMatch))) {
                largestMatch = size;
            }
        }
        return largestMatch != null ? largestMatch : largest;
    }

    private static long area(Camera.Size size) {
        return (long) size.width * size.height;
    }
}
