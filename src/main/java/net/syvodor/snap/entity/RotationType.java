package net.syvodor.snap.entity;

/**
 * Clockwise rotation of a page's image, in steps of 90 degrees.
 */
public enum RotationType {
    ROTATION_0(0),
    ROTATION_90(90),
    ROTATION_180(180),
    ROTATION_270(270);

    private final int degrees;

    RotationType(int degrees) {
        this.degrees = degrees;
    }

    /**
     * Degrees are taken modulo 360, so -90 gives ROTATION_270; a value between the steps gives
     * ROTATION_0.
     */
    public static RotationType getByDegrees(int degrees) {
        int normalized = (degrees % 360 + 360) % 360;
        for (RotationType type : values()) {
            if (type.degrees == normalized) {
                return type;
            }
        }
        return ROTATION_0;
    }
}
