package com.google.b.b;

import com.google.b.m;
import com.google.zxing.common.DetectorResult;

/**
 * Stand-in for the obfuscated detector result of the QR decoder classes; hands on to com.google.zxing.common.DetectorResult.
 */
public final class f {
	
	private final DetectorResult result;
	
	public f(DetectorResult result) {
		this.result = result;
	}
	
	/** @return the sampled bits of the code */
	public a_2 a() {
		return new a_2(this.result.getBits());
	}
	
	/** @return where the finder patterns were found */
	public m[] b() {
		return m.a(this.result.getPoints());
	}
}
