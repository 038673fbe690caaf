package com.google.b;

/**
 * Stand-in for the obfuscated result metadata enum of the QR decoder classes (com.google.zxing.ResultMetadataType).
 */
public enum l {
	BYTE_SEGMENTS,
	ERROR_CORRECTION_LEVEL,
	STRUCTURED_APPEND_SEQUENCE,
	STRUCTURED_APPEND_PARITY
}
