package net.syvodor.snap.lib.detector;

/**
 * A page's width to height, e.g. 1 : 1.414 for A4 upright.
 */
public class PageAspectRatio {
    public final double width;
    public final double height;

    public PageAspectRatio(double width, double height) {
        this.width = width;
        this.height = height;
    }
}
