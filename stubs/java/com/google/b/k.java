package com.google.b;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;
import com.google.zxing.ResultMetadataType;

/**
 * Stand-in for the obfuscated decoding result of the QR decoder classes; hands on to com.google.zxing.Result.
 */
public final class k {
	
	private final Result result;
	
	private final m[] points;
	
	public k(String text, byte[] rawBytes, m[] points, a_2 format) {
		this.result = new Result(text, rawBytes, points, BarcodeFormat.valueOf(format.name()));
		this.points = points;
	}
	
	/**
	 * @return the decoded text
	 */
	public String a() {
		return this.result.getText();
	}
	
	/**
	 * @return where the code was found in the image
	 */
	public m[] b() {
		return this.points;
	}
	
	/**
	 * Adds a metadata value.
	 */
	public void a(l type, Object value) {
		this.result.putMetadata(ResultMetadataType.valueOf(type.name()), value);
	}
}
