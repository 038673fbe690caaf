package com.google.b;

import com.google.zxing.ResultPoint;

/**
 * Stand-in for the obfuscated result point of the QR decoder classes: a com.google.zxing.ResultPoint.
 */
public final class m extends ResultPoint {
	
	public m(float x, float y) {
		super(x, y);
	}
	
	/**
	 * @param points zxing's points
	 * @return the same points
	 */
	public static m[] a(ResultPoint[] points) {
		m[] res = new m[points.length];
		for (int i = 0; i < points.length; i++) {
			res[i] = new m(points[i].getX(), points[i].getY());
		}
		return res;
	}
}
