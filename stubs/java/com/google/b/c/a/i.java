package com.google.b.c.a;

import com.google.b.m;
import com.google.zxing.qrcode.decoder.QRCodeDecoderMetaData;

/**
 * Stand-in for the obfuscated QR decoder metadata; hands on to com.google.zxing.qrcode.decoder.QRCodeDecoderMetaData.
 */
public final class i {
	
	private final QRCodeDecoderMetaData metaData;
	
	public i(QRCodeDecoderMetaData metaData) {
		this.metaData = metaData;
	}
	
	/**
	 * Puts the points of a mirrored code in their right order.
	 */
	public void a(m[] points) {
		this.metaData.applyMirroredCorrection(points);
	}
}
