package com.google.b.c.b;

import com.google.b.b.a_2;
import com.google.b.b.f;
import com.google.b.h;
import com.google.zxing.FormatException;
import com.google.zxing.NotFoundException;
import com.google.zxing.qrcode.detector.Detector;

import java.util.Map;

/**
 * Stand-in for the obfuscated QR detector; hands on to com.google.zxing.qrcode.detector.Detector.
 */
public final class c {
	
	private final Detector detector;
	
	public c(a_2 image) {
		this.detector = new Detector(image.e());
	}
	
	/**
	 * Finds a QR code in the image.
	 */
	public f a(Map<com.google.b.e, ?> hints) throws h, com.google.b.f {
		try {
			return new f(this.detector.detect(com.google.b.e.a(hints)));
		} catch (NotFoundException ex) {
			throw h.a(ex);
		} catch (FormatException ex) {
			throw new com.google.b.f(ex);
		}
	}
}
