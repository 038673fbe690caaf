package com.google.b;

/**
 * Stand-in for the obfuscated "format or checksum error" exception of the QR decoder classes (zxing's
 * FormatException and ChecksumException).
 */
public final class f extends Exception {
	
	public f(Throwable cause) {
		super(cause);
	}
}
