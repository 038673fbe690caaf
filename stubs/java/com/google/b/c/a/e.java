package com.google.b.c.a;

import com.google.b.b.a_2;
import com.google.b.b.d;
import com.google.b.f;
import com.google.zxing.ChecksumException;
import com.google.zxing.FormatException;
import com.google.zxing.qrcode.decoder.Decoder;

import java.util.Map;

/**
 * Stand-in for the obfuscated QR decoder; hands on to com.google.zxing.qrcode.decoder.Decoder.
 */
public final class e {
	
	private final Decoder decoder = new Decoder();
	
	/**
	 * Decodes the bits of a QR code.
	 */
	public d a(a_2 bits, Map<com.google.b.e, ?> hints) throws f {
		try {
			return new d(this.decoder.decode(bits.e(), com.google.b.e.a(hints)));
		} catch (ChecksumException ex) {
			throw new f(ex);
		} catch (FormatException ex) {
			throw new f(ex);
		}
	}
}
