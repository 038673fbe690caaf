package com.google.b;

/**
 * Stand-in for the obfuscated barcode format enum of the QR decoder classes (com.google.zxing.BarcodeFormat).
 */
public enum a_2 {
	QR_CODE
}
