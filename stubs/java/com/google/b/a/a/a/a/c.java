package com.google.b.a.a.a.a;

/**
 * Stand-in for the obfuscated camera manager of the QR reader view (a device): it only knows whether the camera
 * preview runs, which {@link com.dlazaro66.qrcodereaderview.QRCodeReaderView} reads before decoding what the camera
 * sees.
 */
public final class c {
	
	private boolean previewing;
	
	/**
	 * Starts the camera preview.
	 */
	public void d() {
		this.previewing = true;
	}
	
	/**
	 * Stops the camera preview.
	 */
	public void e() {
		this.previewing = false;
	}
	
	/**
	 * @return whether the preview runs
	 */
	public boolean a() {
		return this.previewing;
	}
}
