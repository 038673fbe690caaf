package com.google.b.b;

import com.google.zxing.common.BitMatrix;

/**
 * Stand-in for the obfuscated bit matrix of the QR decoder classes; hands on to com.google.zxing.common.BitMatrix.
 */
public final class a_2 {
	
	final BitMatrix matrix;
	
	public a_2(int width, int height) {
		this(new BitMatrix(width, height));
	}
	
	public a_2(BitMatrix matrix) {
		this.matrix = matrix;
	}
	
	/**
	 * @return the zxing matrix
	 */
	public BitMatrix e() {
		return this.matrix;
	}
	
	/** @return x, y of the first set bit from the top left, or null */
	public int[] a() {
		return this.matrix.getTopLeftOnBit();
	}
	
	/** @return x, y of the last set bit, or null */
	public int[] b() {
		return this.matrix.getBottomRightOnBit();
	}
	
	/** @return the width */
	public int c() {
		return this.matrix.getWidth();
	}
	
	/** @return the height */
	public int d() {
		return this.matrix.getHeight();
	}
	
	/** @return whether the bit at x, y is set */
	public boolean a(int x, int y) {
		return this.matrix.get(x, y);
	}
	
	/** Sets the bit at x, y. */
	public void b(int x, int y) {
		this.matrix.set(x, y);
	}
}
