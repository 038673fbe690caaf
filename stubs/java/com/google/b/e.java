package com.google.b;

import com.google.zxing.DecodeHintType;

import java.util.EnumMap;
import java.util.Map;

/**
 * Stand-in for the obfuscated decode hint enum of the QR decoder classes; hands on to com.google.zxing.DecodeHintType.
 */
public enum e {
	PURE_BARCODE;
	
	/**
	 * @param hints hints under these names; can be null
	 * @return the same hints under zxing's names, or null
	 */
	public static Map<DecodeHintType, Object> a(Map<e, ?> hints) {
		if (hints == null) {
			return null;
		}
		Map<DecodeHintType, Object> res = new EnumMap<>(DecodeHintType.class);
		for (Map.Entry<e, ?> hint : hints.entrySet()) {
			res.put(DecodeHintType.valueOf(hint.getKey().name()), hint.getValue());
		}
		return res;
	}
}
