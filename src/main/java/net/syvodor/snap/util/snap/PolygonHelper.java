package net.syvodor.snap.util.snap;

import android.graphics.Point;
import android.graphics.PointF;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Polygons as the contour detector gives them: corners in clockwise order from the top-left one,
 * normalised to 0..1 of the frame (PointF) or in pixels (Point).
 */
public final class PolygonHelper {

    private PolygonHelper() {
    }

    /**
     * A page polygon has four corners.
     */
    public static boolean checkPolygonSize(List<Point> polygon) {
        return polygon.size() == 4;
    }

    /**
     * Turns a normalised polygon clockwise by degrees (a multiple of 90), as the frame is turned to
     * show it upright. The result starts again at the top-left corner, so indices 0 and 2 stay the
     * opposite top-left and bottom-right corners.
     */
    public static List<PointF> rotatePolygon(List<PointF> polygon, int degrees) {
        final int turns = ((degrees / 90) % 4 + 4) % 4;
        final List<PointF> rotated = new ArrayList<>(polygon.size());
        int first = 0;
        for (PointF point : polygon) {
            float x = point.x;
            float y = point.y;
            for (int i = 0; i < turns; i++) {
                final float turnedX = 1f - y;
                y = x;
                x = turnedX;
            }
            if (!rotated.isEmpty() && x + y < rotated.get(first).x + rotated.get(first).y) {
                first = rotated.size();
            }
            rotated.add(new PointF(x, y));
        }
        Collections.rotate(rotated, -first);
        return rotated;
    }

    /**
     * Width to height of the page that a four-corner normalised polygon shows, upright: the mean of
     * the opposite sides in frame pixels, with the sides swapped at 90 and 270 degrees.
     */
    public static float approximatePolygonAspectRatio(List<PointF> polygon, int frameWidth, int frameHeight, int frameOrientation) {
        final float width = (side(polygon, 0, 1, frameWidth, frameHeight) + side(polygon, 3, 2, frameWidth, frameHeight)) / 2f;
        final float height = (side(polygon, 1, 2, frameWidth, frameHeight) + side(polygon, 0, 3, frameWidth, frameHeight)) / 2f;
        return frameOrientation % 180 == 0 ? width / height : height / width;
    }

    private static float side(List<PointF> polygon, int from, int to, int frameWidth, int frameHeight) {
        final float dx = (polygon.get(to).x - polygon.get(from).x) * frameWidth;
        final float dy = (polygon.get(to).y - polygon.get(from).y) * frameHeight;
        return (float) Math.hypot(dx, dy);
    }
}
