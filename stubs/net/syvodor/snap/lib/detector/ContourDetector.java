/*
 * Stand-in for the scanner SDK's native contour detector (the SDK's native engine is not rebuilt
 * here). It takes the page to be the region clearly brighter than the mean luminance of the frame
 * (or of its rect of interest): the polygon is that region's bounding box, corners clockwise from
 * the top-left one. Nothing is detected on a frame without such a region. The size score is the
 * share of the searched area that the box covers, the angle score the share of the box that the
 * bright region fills (a tilted page fills less of it); both are in 0..100 and judged against the
 * accepted scores, then the box's width to height against the required aspect ratios.
 * processImageF crops an image to a polygon's bounding box and applies no filter.
 */
package net.syvodor.snap.lib.detector;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.RectF;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ContourDetector {

    /** Luminance levels above the mean at which a pixel counts as page. */
    private static final int MIN_CONTRAST = 24;
    /** Relative difference at which a width to height still matches a required aspect ratio. */
    private static final double ASPECT_RATIO_TOLERANCE = 0.1;

    private double acceptedAngleScore = 75.0;
    private double acceptedSizeScore = 20.0;
    private List<PageAspectRatio> requiredAspectRatios = Collections.emptyList();
    private RectF rectOfInterest;

    private List<PointF> polygonF = Collections.emptyList();
    private List<Point> polygon = Collections.emptyList();
    private double detectionScore;

    /** Detects on the luminance (Y) plane of an NV21 frame. */
    public DetectionResult detect(byte[] nv21, int width, int height) {
        return detectOnLuminance(nv21, width, height);
    }

    public DetectionResult detect(Bitmap bitmap) {
        final int width = bitmap.getWidth();
        final int height = bitmap.getHeight();
        final int[] pixels = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        final byte[] luminance = new byte[pixels.length];
        for (int i = 0; i < pixels.length; i++) {
            final int p = pixels[i];
            luminance[i] = (byte) ((Color.red(p) * 299 + Color.green(p) * 587 + Color.blue(p) * 114) / 1000);
        }
        return detectOnLuminance(luminance, width, height);
    }

    private synchronized DetectionResult detectOnLuminance(byte[] y, int width, int height) {
        int left = 0, top = 0, right = width, bottom = height;
        if (rectOfInterest != null) {
            left = clamp((int) (rectOfInterest.left * width), width);
            top = clamp((int) (rectOfInterest.top * height), height);
            right = clamp((int) Math.ceil(rectOfInterest.right * width), width);
            bottom = clamp((int) Math.ceil(rectOfInterest.bottom * height), height);
        }
        polygonF = Collections.emptyList();
        polygon = Collections.emptyList();
        detectionScore = 0.0;
        if (right <= left || bottom <= top) {
            return DetectionResult.ERROR_NOTHING_DETECTED;
        }
        long sum = 0;
        for (int row = top; row < bottom; row++) {
            for (int col = left; col < right; col++) {
                sum += y[row * width + col] & 0xff;
            }
        }
        final long searched = (long) (right - left) * (bottom - top);
        final int threshold = (int) (sum / searched) + MIN_CONTRAST;
        int minX = Integer.MAX_VALUE, minY = Integer.MAX_VALUE, maxX = -1, maxY = -1;
        long bright = 0;
        for (int row = top; row < bottom; row++) {
            for (int col = left; col < right; col++) {
                if ((y[row * width + col] & 0xff) > threshold) {
                    bright++;
                    minX = Math.min(minX, col);
                    maxX = Math.max(maxX, col);
                    minY = Math.min(minY, row);
                    maxY = Math.max(maxY, row);
                }
            }
        }
        if (bright == 0) {
            return DetectionResult.ERROR_NOTHING_DETECTED;
        }
        final int boxWidth = maxX - minX + 1;
        final int boxHeight = maxY - minY + 1;
        final double sizeScore = 100.0 * boxWidth * boxHeight / searched;
        final double angleScore = 100.0 * bright / ((long) boxWidth * boxHeight);
        detectionScore = angleScore;

        final List<Point> points = new ArrayList<>(4);
        points.add(new Point(minX, minY));
        points.add(new Point(maxX + 1, minY));
        points.add(new Point(maxX + 1, maxY + 1));
        points.add(new Point(minX, maxY + 1));
        final List<PointF> pointsF = new ArrayList<>(4);
        for (Point p : points) {
            pointsF.add(new PointF((float) p.x / width, (float) p.y / height));
        }
        polygon = Collections.unmodifiableList(points);
        polygonF = Collections.unmodifiableList(pointsF);

        if (sizeScore < acceptedSizeScore) {
            return DetectionResult.OK_BUT_TOO_SMALL;
        }
        if (angleScore < acceptedAngleScore) {
            return DetectionResult.OK_BUT_BAD_ANGLES;
        }
        if (!requiredAspectRatios.isEmpty()) {
            final double ratio = (double) boxWidth / boxHeight;
            for (PageAspectRatio required : requiredAspectRatios) {
                final double wanted = required.width / required.height;
                if (Math.abs(ratio - wanted) <= wanted * ASPECT_RATIO_TOLERANCE) {
                    return DetectionResult.OK;
                }
            }
            return DetectionResult.OK_BUT_BAD_ASPECT_RATIO;
        }
        return DetectionResult.OK;
    }

    private static int clamp(int value, int max) {
        return Math.max(0, Math.min(max, value));
    }

    /** The last detected polygon, normalised to 0..1 of the frame; empty when nothing was found. */
    public synchronized List<PointF> getPolygonF() {
        return polygonF;
    }

    /** The last detected polygon in pixels of the frame or bitmap. */
    public synchronized List<Point> getPolygon() {
        return polygon;
    }

    public synchronized double getDetectionScore() {
        return detectionScore;
    }

    public synchronized void setRequiredAspectRatios(List<PageAspectRatio> requiredAspectRatios) {
        this.requiredAspectRatios = new ArrayList<>(requiredAspectRatios);
    }

    /** Normalised 0..1 in frame coordinates; only this part of a frame is searched. */
    public synchronized void setRectOfInterest(RectF rectOfInterest) {
        this.rectOfInterest = new RectF(rectOfInterest);
    }

    public synchronized void setAcceptedAngleScore(double acceptedAngleScore) {
        this.acceptedAngleScore = acceptedAngleScore;
    }

    public synchronized void setAcceptedSizeScore(double acceptedSizeScore) {
        this.acceptedSizeScore = acceptedSizeScore;
    }

    public Bitmap processImageF(Bitmap image, List<PointF> polygon, int filter) {
        if (polygon.isEmpty()) {
            return image.copy(image.getConfig(), true);
        }
        float minX = 1f, minY = 1f, maxX = 0f, maxY = 0f;
        for (PointF p : polygon) {
            minX = Math.min(minX, p.x);
            minY = Math.min(minY, p.y);
            maxX = Math.max(maxX, p.x);
            maxY = Math.max(maxY, p.y);
        }
        final int left = clamp((int) (Math.max(0f, minX) * image.getWidth()), image.getWidth() - 1);
        final int top = clamp((int) (Math.max(0f, minY) * image.getHeight()), image.getHeight() - 1);
        final int right = clamp((int) Math.ceil(Math.min(1f, maxX) * image.getWidth()), image.getWidth());
        final int bottom = clamp((int) Math.ceil(Math.min(1f, maxY) * image.getHeight()), image.getHeight());
        return Bitmap.createBitmap(image, left, top, Math.max(1, right - left), Math.max(1, bottom - top));
    }
}
