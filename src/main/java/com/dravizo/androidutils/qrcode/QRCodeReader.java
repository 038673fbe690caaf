package com.dravizo.androidutils.qrcode;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.ChecksumException;
import com.google.zxing.DecodeHintType;
import com.google.zxing.FormatException;
import com.google.zxing.NotFoundException;
import com.google.zxing.Result;
import com.google.zxing.ResultMetadataType;
import com.google.zxing.ResultPoint;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.common.DecoderResult;
import com.google.zxing.common.DetectorResult;
import com.google.zxing.qrcode.decoder.Decoder;
import com.google.zxing.qrcode.decoder.QRCodeDecoderMetaData;
import com.google.zxing.qrcode.detector.Detector;

import java.util.List;
import java.util.Map;

/**
 * This implementation can detect and decode QR Codes in an image.
 *
 */
public class QRCodeReader {
	
	private static final ResultPoint[] NO_POINTS = new ResultPoint[0];
	
	private final Decoder decoder = new Decoder();
	
	
	
	/**
	 * Locates and decodes a QR code in an image.
	 *
	 * @param image the image to decode
	 * @return the decoded result
	 */
	public Result decode(final BinaryBitmap image) throws NotFoundException, ChecksumException, FormatException {
		return decode(image, null);
	}
	
	
	@SuppressWarnings("unchecked")
	public final Result decode(final BinaryBitmap image, final Map<DecodeHintType,?> hints) throws NotFoundException, ChecksumException, FormatException {
		DecoderResult decoderResult;
		ResultPoint[] points;
		// A pure image skips finder-pattern detection, so there are no result points to report.
		if (hints != null && hints.containsKey(DecodeHintType.PURE_BARCODE)) {
			final BitMatrix bits = extractPureBits(image.getBlackMatrix());
			decoderResult = decoder.decode(bits, hints);
			points = NO_POINTS;
		}
		else {
			final Detector detector = new Detector(image.getBlackMatrix());
			final DetectorResult detectorResult = detector.detect(hints);
			decoderResult = decoder.decode(detectorResult.getBits(), hints);
			points = detectorResult.getPoints();
		}
		
		// Points are passed on only when the extra data is a QRCodeDecoderMetaData; other kinds get none.
		if (decoderResult.getOther() instanceof QRCodeDecoderMetaData) {
			((QRCodeDecoderMetaData)decoderResult.getOther()).applyMirroredCorrection(points);
		}
		
		final Result result = new Result(decoderResult.getText(), decoderResult.getRawBytes(), points, BarcodeFormat.QR_CODE);
		
		final List<byte[]> byteSegments = decoderResult.getByteSegments();
		if (byteSegments != null) {
			result.putMetadata(ResultMetadataType.BYTE_SEGMENTS, byteSegments);
		}
		
		final String ecLevel = decoderResult.getECLevel();
		if (ecLevel != null) {
			result.putMetadata(ResultMetadataType.ERROR_CORRECTION_LEVEL, ecLevel);
		}
		
		// Sequence and parity are stored only for structured-append symbols.
		if (decoderResult.hasStructuredAppend()) {
			result.putMetadata(ResultMetadataType.STRUCTURED_APPEND_SEQUENCE, Integer.valueOf(decoderResult.getStructuredAppendSequenceNumber()));
			result.putMetadata(ResultMetadataType.STRUCTURED_APPEND_PARITY, Integer.valueOf(decoderResult.getStructuredAppendParity()));
		}
		
		return result;
	}
	
	
	public void reset() {
		// do nothing
	}
	
	
	/**
	 * This method detects a code in a "pure" image -- that is, pure monochrome image
	 * which contains only an unrotated, unskewed, image of a code, with some white border
	 * around it. This is a specialized method that works exceptionally fast in this special
	 * case.
	 */
	private static BitMatrix extractPureBits(final BitMatrix image) throws NotFoundException {
		
		final int[] leftTopBlack = image.getTopLeftOnBit();
		final int[] rightBottomBlack = image.getBottomRightOnBit();
		
		// Without both corner pixels no region can be sampled.
		if (leftTopBlack == null || rightBottomBlack == null) {
			throw NotFoundException.getNotFoundInstance();
		}
		
		final float moduleSize = computeModuleSize(leftTopBlack, image);
		
		int top = leftTopBlack[1];
		int bottom = rightBottomBlack[1];
		int left = leftTopBlack[0];
		int right = rightBottomBlack[0];
		
		if (left >= right || top >= bottom) {
			throw NotFoundException.getNotFoundInstance();
		}
		
		// The height is used as the width, so a square region is read.
		if (bottom - top != right - left) {
			// Special case, where bottom-right module wasn't black so we found something else in the last row
			// Assume it's a square, so use height as the width
			right = left + (bottom - top);
			if (right >= image.getWidth()) {
				// Abort if that would not make sense -- off image
				throw NotFoundException.getNotFoundInstance();
			}
		}
		
		// Pixel extents include both ends, so 210 pixels (left 100, right 309) at module size 10
		// gives 21 modules.
		int matrixWidth = Math.round((right - left + 1) / moduleSize);
		int matrixHeight = Math.round((bottom - top + 1) / moduleSize);
		if (matrixWidth <= 0 || matrixHeight <= 0) {
			throw NotFoundException.getNotFoundInstance();
		}
		if (matrixHeight != matrixWidth) {
			// Only possibly decode square regions
			throw NotFoundException.getNotFoundInstance();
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
				throw NotFoundException.getNotFoundInstance();
			}
			left -= nudgedTooFarRight;
		}
		// See logic above
		final int nudgedTooFarDown = top + (int)((matrixHeight - 1) * moduleSize) - bottom;
		if (nudgedTooFarDown > 0) {
			if (nudgedTooFarDown > nudge) {
				// Neither way fits; abort
				throw NotFoundException.getNotFoundInstance();
			}
			top -= nudgedTooFarDown;
		}
		
		// Now just read off the bits
		final BitMatrix bits = new BitMatrix(matrixWidth, matrixHeight);
		for (int y = 0; y < matrixHeight; y++) {
			final int iOffset = top + (int)(y * moduleSize);
			for (int x = 0; x < matrixWidth; x++) {
				if (image.get(left + (int)(x * moduleSize), iOffset)) {
					bits.set(x, y);
				}
			}
		}
		return bits;
	}
	
	
	private static float computeModuleSize(final int[] leftTopBlack, final BitMatrix image) throws NotFoundException {
		// We need to sample a pattern of successive black/white/black/white/black runs.
		// Start from leftTopBlack, which is the first black pixel. That is presumably
		// the finder pattern in the top-left corner.
		final int height = image.getHeight();
		final int width = image.getWidth();
		
		int x = leftTopBlack[0];
		int y = leftTopBlack[1];
		boolean inBlack = true;
		int transitions = 0;
		while (x < width && y < height) {
			if (inBlack != image.get(x, y)) {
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
			throw NotFoundException.getNotFoundInstance();
		}
		
		// QR Code, expect 1,1,3,1,1 ratio. OK.
		return (x - leftTopBlack[0]) / 7.0f;
	}
	
}
