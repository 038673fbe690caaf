package com.dlazaro66.qrcodereaderview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.view.View;

import com.dravizo.androidutils.qrcode.QRCodeReader;
import com.google.b.a.a.a.a.c;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.ReaderException;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.ResultPoint;
import com.google.zxing.common.HybridBinarizer;

/**
 * Stand-in for the QR code reader camera view (a device). There is no camera here: the picture the camera sees is
 * handed to {@link #onPreviewPicture}, and while the preview runs it is decoded with the QR reader
 * {@link QRCodeReader}; the listener hears of the text read or of no code found.
 */
public class QRCodeReaderView extends View {
	
	/**
	 * Listener of the reader (obfuscated name of its OnQRCodeReadListener).
	 */
	public interface a_2 {
		
		/**
		 * @param text the text of the code
		 * @param points where the code was found in the picture
		 */
		void onQRCodeRead(String text, PointF[] points);
		
		/**
		 * Called when there is no camera.
		 */
		void cameraNotFound();
		
		/**
		 * Called when a picture held no readable code.
		 */
		void QRCodeNotFoundOnCamImage();
	}
	
	private a_2 listener;
	
	private c cameraManager;
	
	
	public QRCodeReaderView(Context context) {
		super(context);
	}
	
	public QRCodeReaderView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	
	/**
	 * @param listener told of each code read
	 */
	public void setOnQRCodeReadListener(a_2 listener) {
		this.listener = listener;
	}
	
	/**
	 * @return the camera, null until {@link #a(Runnable)} opened it
	 */
	public c getCameraManager() {
		return this.cameraManager;
	}
	
	/**
	 * @return whether no camera could be opened
	 */
	public boolean a() {
		return this.cameraManager == null;
	}
	
	/**
	 * Opens the camera, then runs the given code.
	 * @param afterOpening run once the camera is open
	 */
	public void a(Runnable afterOpening) {
		this.cameraManager = new c();
		afterOpening.run();
	}
	
	/**
	 * The camera sees this picture: while the preview runs, it is decoded and the listener told of the result.
	 * @param picture what is in front of the camera
	 */
	public void onPreviewPicture(Bitmap picture) {
		if (this.cameraManager == null || !this.cameraManager.a() || this.listener == null) {
			return;
		}
		int width = picture.getWidth();
		int height = picture.getHeight();
		int[] pixels = new int[width * height];
		picture.getPixels(pixels, 0, width, 0, 0, width, height);
		try {
			Result result = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(width, height, pixels))));
			ResultPoint[] found = result.getResultPoints();
			PointF[] points = new PointF[found.length];
			for (int i = 0; i < found.length; i++) {
				points[i] = new PointF(found[i].getX(), found[i].getY());
			}
			this.listener.onQRCodeRead(result.getText(), points);
		} catch (ReaderException e) {
			this.listener.QRCodeNotFoundOnCamImage();
		}
	}
}
