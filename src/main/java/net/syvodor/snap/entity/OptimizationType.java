package net.syvodor.snap.entity;

/**
 * Image filters a page can be optimized with. The code is the filter the contour detector's
 * processImageF applies; the name is the file name of the page's filtered preview.
 */
public enum OptimizationType {
    NONE(0, "none"),
    COLOR_ENHANCED(1, "color_enhanced"),
    GRAYSCALE(2, "grayscale"),
    BINARIZED(3, "binarized");

    private final int code;
    private final String name;

    OptimizationType(int code, String name) {
        this.code = code;
        this.name = name;
    }

    public int getCode() {
        return code;
    }

    public String getName() {
        return name;
    }

    /**
     * An unknown code gives NONE.
     */
    public static OptimizationType getByCode(int code) {
        for (OptimizationType type : values()) {
            if (type.code == code) {
                return type;
            }
        }
        return NONE;
    }
}
