package com.solletia.ecotales.forest.support;

import android.graphics.Point;

/**
 * Implementation of some 2D utility functions.
 *
 */
public class su2D {
	/**
	 * Calculate point of intersection of two line segments.
	 * 
	 * Returns the point of intersection, 
	 * or null if the segments do not intersect
	 */
	public static Point segmentIntersection(int x1,int y1,int x2, int y2, int x3,int y3,int x4, int y4) {
		// Zero means the two lines are parallel or collinear, so there is no single crossing
		// point.
		float ln = (x1-x2) * (y3-y4) - (y1-y2) * (x3-x4);
		if (ln == 0) return null;
		// Standard two-line intersection: the determinant terms are divided by ln to get the
		// crossing point of the infinite lines.
		float px = (long)(x1*y2-y1*x2)*(x3-x4)-(long)(x1-x2)*(x3*y4-y3*x4);
		px /= ln;
		float py = (long)(x1*y2-y1*x2)*(y3-y4)-(long)(y1-y2)*(x3*y4-y3*x4);
		py /= ln;
		// check if its in the bounds of the lines
		if (x1 == x2) {
			if (py < Math.min(y1,y2) || py > Math.max(y1,y2)) return null;
		}
		if (x3 == x4) {
			if (py < Math.min(y3, y4) || py > Math.max(y3,y4)) return null;
		}
		if (px < Math.min(x1,x2) || px > Math.max(x1,x2)) return null;
		if (px < Math.min(x3,x4) || px > Math.max(x3,x4)) return null;

		// Rounds to the nearest pixel, so the returned point can sit slightly off either segment.
		return new Point(Math.round(px), Math.round(py));
	}
	
	/**
	 * Calculate random integer between two values.
	 * 
	 * Returns the random integer between min and max
	 */
	public static int randomInt (final int inMin, final int inMax) {
		// Both ends are inclusive: randomInt(3, 5) scales [0,1) to [0,3), truncates to 0..2 and
		// returns 3, 4 or 5.
		return inMin + (int)(Math.random() * ((inMax - inMin) + 1));
	}
}
