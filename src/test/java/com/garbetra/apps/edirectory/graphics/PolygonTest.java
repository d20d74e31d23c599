package com.garbetra.apps.edirectory.graphics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Point;
import android.graphics.RectF;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The drawn map area: which screen points fall inside it (the native ray casting of
 * libEdirectoryJNI) and the bounds sent to the server.
 */
@RunWith(RobolectricTestRunner.class)
public class PolygonTest {

    @Test
    public void insideFollowsTheDrawnShape() {
        // a "U" drawn as the map screen does: as many slots as points, then close()
        int[][] drawn = {{100, 50}, {400, 50}, {400, 350}, {300, 350}, {300, 150}, {200, 150}, {200, 350}, {100, 350}};
        // The slot count must match the number of points added.
        Polygon u = new Polygon(drawn.length);
        for (int[] p : drawn) {
            u.addPoint(p[0], p[1]);
        }
        // The shape is closed before inside() or getBounds() is asked.
        u.close();

        // One point inside each arm and one in the bar joining them.
        assertTrue(u.inside(new Point(150, 300)));
        assertTrue(u.inside(new Point(350, 300)));
        assertTrue(u.inside(new Point(250, 100)));
        // within the bounds but in the notch of the concave shape
        assertFalse(u.inside(new Point(250, 300)));
        // beside the shape on either side, and past its far side
        assertFalse(u.inside(new Point(50, 300)));
        assertFalse(u.inside(new Point(450, 300)));
        assertFalse(u.inside(new Point(250, 20)));
        assertFalse(u.inside(new Point(250, 400)));

        // Bounds are the minimum and maximum of the points: x 100 to 400, y 50 to 350.
        assertEquals(new RectF(100, 50, 400, 350), u.getBounds());
    }
}
