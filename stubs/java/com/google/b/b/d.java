package com.google.b.b;

import com.google.b.c.a.i;
import com.google.zxing.common.DecoderResult;
import com.google.zxing.qrcode.decoder.QRCodeDecoderMetaData;

import java.util.List;

/**
 * Stand-in for the obfuscated decoder result of the QR decoder classes; hands on to com.google.zxing.common.DecoderResult.
 */
public final class d {
	
	private final DecoderResult result;
	
	public d(DecoderResult result) {
		this.result = result;
	}
	
	/** @return the raw bytes */
	public byte[] a() {
		return this.result.getRawBytes();
	}
	
	/** @return the text */
	public String b() {
		return this.result.getText();
	}
	
	/** @return the byte segments */
	public List<byte[]> c() {
		return this.result.getByteSegments();
	}
	
	/** @return the error correction level */
	public String d() {
		return this.result.getECLevel();
	}
	
	/** @return the extra data: an {@link i} when the code was read mirrored, else null */
	public Object e() {
		Object other = this.result.getOther();
		return other instanceof QRCodeDecoderMetaData ? new i((QRCodeDecoderMetaData) other) : other;
	}
	
	/** @return whether the symbol is part of a structured append */
	public boolean f() {
		return this.result.hasStructuredAppend();
	}
	
	/** @return the structured append parity */
	public int g() {
		return this.result.getStructuredAppendParity();
	}
	
	/** @return the structured append sequence number */
	public int h() {
		return this.result.getStructuredAppendSequenceNumber();
	}
}
