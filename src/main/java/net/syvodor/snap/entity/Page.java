package net.syvodor.snap.entity;

import android.graphics.PointF;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * A snapped page: its id names its folder, the polygon (normalised 0..1) outlines the document in
 * the image, and the optimization type and rotation say how it is shown.
 */
public class Page {

    private final String id;
    private List<PointF> polygon = new ArrayList<>();
    private OptimizationType optimizationType = OptimizationType.NONE;
    private RotationType rotationType = RotationType.ROTATION_0;

    public Page(@NotNull String id) {
        this.id = id;
    }

    @NotNull
    public String getId() {
        return id;
    }

    @NotNull
    public List<PointF> getPolygon() {
        return polygon;
    }

    public void setPolygon(@NotNull List<PointF> polygon) {
        this.polygon = polygon;
    }

    @NotNull
    public OptimizationType getOptimizationType() {
        return optimizationType;
    }

    public void setOptimizationType(@NotNull OptimizationType optimizationType) {
        this.optimizationType = optimizationType;
    }

    public void setRotationType(@NotNull RotationType rotationType) {
        this.rotationType = rotationType;
    }

    /**
     * The image files kept in the page's folder.
     */
    public enum ImageType {
        ORIGINAL("original.jpg"),
        PREVIEW("preview.jpg"),
        OPTIMIZED_PREVIEW("optimized_preview.jpg");

        private final String fileName;

        ImageType(String fileName) {
            this.fileName = fileName;
        }

        public String getFileName() {
            return fileName;
        }
    }
}
