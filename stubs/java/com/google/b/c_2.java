package com.google.b;

import com.google.b.b.a_2;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.NotFoundException;

/**
 * Stand-in for the obfuscated binary bitmap of the QR decoder classes; hands on to com.google.zxing.BinaryBitmap.
 */
public final class c_2 {
	
	private final BinaryBitmap bitmap;
	
	public c_2(BinaryBitmap bitmap) {
		this.bitmap = bitmap;
	}
	
	/**
	 * @return the black and white matrix of the image
	 */
	public a_2 a() throws h {
		try {
			return new a_2(this.bitmap.getBlackMatrix());
		} catch (NotFoundException e) {
			throw h.a(e);
		}
	}
}
