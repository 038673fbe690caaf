package com.google.b;

/**
 * Stand-in for the obfuscated "no code found" exception of the QR decoder classes (zxing's NotFoundException).
 */
public final class h extends Exception {
	
	private h(Throwable cause) {
		super(cause);
	}
	
	/**
	 * @return a new "no code found" exception
	 */
	public static h a() {
		return new h(null);
	}
	
	/**
	 * @param cause zxing's exception
	 * @return a "no code found" exception holding it
	 */
	public static h a(Throwable cause) {
		return new h(cause);
	}
}
