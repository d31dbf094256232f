/*
 * Checks that su2D.segmentIntersection returns the point where two crossing segments meet.
 */
package com.solletia.ecotales.forest.support;

import static org.junit.Assert.assertEquals;

import android.graphics.Point;

import org.junit.Test;

public class Su2DTest {

    @Test
    public void longSegmentsOfALargeScreenCrossWhereTheyMeet() {
        // The square's two diagonals cross at its centre, (2000, 1000).
        Point lrCross = su2D.segmentIntersection(1000, 0, 3000, 2000, 1000, 2000, 3000, 0);
        assertEquals(2000, lrCross.x);
        assertEquals(1000, lrCross.y);
    }
}
