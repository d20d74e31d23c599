package com.garbetra.apps.edirectory.graphics;

import android.graphics.Point;
import android.graphics.RectF;

import com.garbetra.apps.edirectory.EdirectoryJNI;

import java.util.Arrays;

/**
 * A polygon of screen points. Points are added in order and close() joins the last one back to
 * the first; inside() asks the native library whether a point falls within the shape.
 */
public class Polygon {

    private float[] mXPoints;
    private float[] mYPoints;
    private int mCount;

    private final RectF mBounds = new RectF();

    /**
     * @param capacity number of points expected; the polygon grows past it when needed
     */
    public Polygon(int capacity) {
        // One more slot for the point close() adds.
        mXPoints = new float[capacity + 1];
        mYPoints = new float[capacity + 1];
    }

    public void addPoint(float x, float y) {
        if (mCount == mXPoints.length) {
            // The size is doubled plus one so that an array inside() cut to zero length still
            // grows: 0 becomes 1, and 4 becomes 9.
            int size = mCount * 2 + 1;
            mXPoints = Arrays.copyOf(mXPoints, size);
            mYPoints = Arrays.copyOf(mYPoints, size);
        }

        if (mCount == 0) {
            // The first point sets the bounds. Calling union on the empty (0,0,0,0) rectangle
            // would pull the origin into them.
            mBounds.set(x, y, x, y);
        } else {
            mBounds.union(x, y);
        }

        mXPoints[mCount] = x;
        mYPoints[mCount] = y;
        mCount++;
    }

    /**
     * Joins the last point to the first one, unless they are already the same point.
     */
    public void close() {
        // The comparison is exact on floats, so a last point that differs from the first by any
        // amount gets the first point added again.
        if (mCount > 0 && (mXPoints[0] != mXPoints[mCount - 1] || mYPoints[0] != mYPoints[mCount - 1])) {
            addPoint(mXPoints[0], mYPoints[0]);
        }
    }

    /**
     * The smallest rectangle that holds every point; empty at (0,0) while there are none.
     */
    public RectF getBounds() {
        // A copy is returned, so callers cannot change the polygon's bounds.
        return new RectF(mBounds);
    }

    /**
     * Tells whether the point lies inside the polygon (ray casting, done natively).
     */
    public boolean inside(Point p) {
        // After this cut the arrays are full, so the next addPoint grows them and adding points
        // after inside() still works.
        if (mCount < mXPoints.length) {
            // The native side reads whole arrays, so they are cut to the points actually added.
            mXPoints = Arrays.copyOf(mXPoints, mCount);
            mYPoints = Arrays.copyOf(mYPoints, mCount);
        }
        return EdirectoryJNI.isPointInsidePoly(null, mXPoints, mYPoints, p.x, p.y);
    }
}
