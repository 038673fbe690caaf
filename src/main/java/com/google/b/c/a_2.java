package com.google.b.c;

import com.google.b.b.d;
import com.google.b.c.a.e;
import com.google.b.c.a.i;
import com.google.b.c.b.c;
import com.google.b.c_2;
import com.google.b.f;
import com.google.b.h;
import com.google.b.k;
import com.google.b.l;
import com.google.b.m;

import java.util.List;
import java.util.Map;

/**
 * This implementation can detect and decode QR Codes in an image.
 *
 */
public class a_2 {
	
	private static final m[] NO_POINTS = new m[0];
	
	private final e decoder = new e();
	
	
	
	/**
	 * Locates and decodes a QR code in an image.
	 *
	 * @param image the image to decode
	 * @return the decoded result
	 */
	public k a(final c_2 image) throws f, h {
		return a(image, null);
	}
	
	
	@SuppressWarnings("unchecked")
	public final k a(final c_2 image, final Map<com.google.b.e,?> hints) throws f, h {
		d decoderResult;
		m[] points;
		// A pure image skips finder-pattern detection, so there are no result points to report.
		if (hints != null && hints.containsKey(com.google.b.e.PURE_BARCODE)) {
			final com.google.b.b.a_2 bits = extractPureBits(image.a());
			decoderResult = decoder.a(bits, hints);
			points = NO_POINTS;
		}
		else {
			final c detector = new c(image.a());
			final com.google.b.b.f detectorResult = detector.a(hints);
			decoderResult = decoder.a(detectorResult.a(), hints);
			points = detectorResult.b();
		}
		
		// Points are passed on only when the extra data is an i; other kinds get none.
		if (decoderResult.e() instanceof i) {
			((i)decoderResult.e()).a(points);
		}
		
		final k result = new k(decoderResult.b(), decoderResult.a(), points, com.google.b.a_2.QR_CODE);
		
		final List<byte[]> byteSegments = decoderResult.c();
		if (byteSegments != null) {
			result.a(l.BYTE_SEGMENTS, byteSegments);
		}
		
		final String ecLevel = decoderResult.d();
		if (ecLevel != null) {
			result.a(l.ERROR_CORRECTION_LEVEL, ecLevel);
		}
		
		// Sequence and parity are stored only for structured-append symbols.
		if (decoderResult.f()) {
			result.a(l.STRUCTURED_APPEND_SEQUENCE, Integer.valueOf(decoderResult.h()));
			result.a(l.STRUCTURED_APPEND_PARITY, Integer.valueOf(decoderResult.g()));
		}
		
		return result;
	}
	
	
	public void a() {
		// do nothing
	}
	
	
	/**
	 * This method detects a code in a "pure" image -- that is, pure monochrome image
	 * which contains only an unrotated, unskewed, image of a code, with some white border
	 * around it. This is a specialized method that works exceptionally fast in this special
	 * case.
	 */
	private static com.google.b.b.a_2 extractPureBits(final com.google.b.b.a_2 image) throws h {
		
		final int[] leftTopBlack = image.a();
		final int[] rightBottomBlack = image.b();
		
		// Without both corner pixels no region can be sampled.
		if (leftTopBlack == null || rightBottomBlack == null) {
			throw h.a();
		}
		
		final float moduleSize = computeModuleSize(leftTopBlack, image);
		
		int top = leftTopBlack[1];
		int bottom = rightBottomBlack[1];
		int left = leftTopBlack[0];
		int right = rightBottomBlack[0];
		
		if (left >= right || top >= bottom) {
			throw h.a();
		}
		
		// The height is used as the width, so a square region is read.
		if (bottom - top != right - left) {
			// Special case, where bottom-right module wasn't black so we found something else in the last row
			// Assume it's a square, so use height as the width
			right = left + (bottom - top);
			if (right >= image.c()) {
				// Abort if that would not make sense -- off image
				throw h.a();
			}
		}
		
		// Pixel extents include both ends, so 210 pixels (left 100, right 309) at module size 10
		// gives 21 modules.
		int matrixWidth = Math.round((right - left + 1) / moduleSize);
		int matrixHeight = Math.round((bottom - top + 1) / moduleSize);
		if (matrixWidth <= 0 || matrixHeight <= 0) {
			throw h.a();
		}
		if (matrixHeight != matrixWidth) {
			// Only possibly decode square regions
			throw h.a();
		}
		
		// Push in the "border" by half the module width so that we start
		// sampling in the middle of the module. Just in case the image is a
		// little off, this will help recover.
		final int nudge = (int)(moduleSize / 2.0f);
		top += nudge;
		left += nudge;
		
		// But careful that this does not sample off the edge
		// "right" is the farthest-right valid pixel location -- right+1 is not necessarily
		// This is positive by how much the inner x loop below would be too large
		final int nudgedTooFarRight = left + (int)((matrixWidth - 1) * moduleSize) - right;
		if (nudgedTooFarRight > 0) {
			// Pulling back by more than the nudge would sample left of the first module.
			if (nudgedTooFarRight > nudge) {
				// Neither way fits; abort
				throw h.a();
			}
			left -= nudgedTooFarRight;
		}
		// See logic above
		final int nudgedTooFarDown = top + (int)((matrixHeight - 1) * moduleSize) - bottom;
		if (nudgedTooFarDown > 0) {
			if (nudgedTooFarDown > nudge) {
				// Neither way fits; abort
				throw h.a();
			}
			top -= nudgedTooFarDown;
		}
		
		// Now just read off the bits
		final com.google.b.b.a_2 bits = new com.google.b.b.a_2(matrixWidth, matrixHeight);
		for (int y = 0; y < matrixHeight; y++) {
			final int iOffset = top + (int)(y * moduleSize);
			for (int x = 0; x < matrixWidth; x++) {
				if (image.a(left + (int)(x * moduleSize), iOffset)) {
					bits.b(x, y);
				}
			}
		}
		return bits;
	}
	
	
	private static float computeModuleSize(final int[] leftTopBlack, final com.google.b.b.a_2 image) throws h {
		// We need to sample a pattern of successive black/white/black/white/black runs.
		// Start from leftTopBlack, which is the first black pixel. That is presumably
		// the finder pattern in the top-left corner.
		final int height = image.d();
		final int width = image.c();
		
		int x = leftTopBlack[0];
		int y = leftTopBlack[1];
		boolean inBlack = true;
		int transitions = 0;
		while (x < width && y < height) {
			if (inBlack != image.a(x, y)) {
				if (++transitions == 5) {
					break;
				}
				inBlack = !inBlack;
			}
			x++;
			y++;
		}
		// Reaching an edge means five transitions were never seen, so there is no size to measure.
		if (x == width || y == height) {
			throw h.a();
		}
		
		// QR Code, expect 1,1,3,1,1 ratio. OK.
		return (x - leftTopBlack[0]) / 7.0f;
	}
	
}
