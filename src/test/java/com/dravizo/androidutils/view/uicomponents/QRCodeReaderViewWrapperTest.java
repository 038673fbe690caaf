package com.dravizo.androidutils.view.uicomponents;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Bitmap;
import android.support.annotation.NonNull;

import com.dlazaro66.qrcodereaderview.QRCodeReaderView;
import com.dravizo.androidutils.R;
import com.dravizo.utils.app.controller.service.analytics.IAnalyticsAppAction;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The QR check-in path: a picture in front of the camera is decoded by the app's QR reader and its text reaches the
 * wrapper's handler.
 */
@RunWith(RobolectricTestRunner.class)
public class QRCodeReaderViewWrapperTest {
	
	private final List<String> read = new ArrayList<>();
	
	private QRCodeReaderViewWrapper wrapper;
	
	private QRCodeReaderView camera;
	
	@Before
	public void startCamera() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		this.wrapper = new QRCodeReaderViewWrapper(activity);
		activity.setContentView(this.wrapper);
		this.wrapper.startCamera(activity, new QRCodeReaderViewWrapper.QRCodeReaderViewWrapperHandler() {
			@Override
			protected void performCameraAction(@NonNull Runnable action) {
				action.run();
			}
			
			@Override
			protected String getCameraStartErrorText() {
				return "camera error";
			}
			
			@Override
			protected String getRetryActionText() {
				return "retry";
			}
			
			@Override
			protected String getStartingCameraText() {
				return "starting";
			}
			
			@Override
			protected IAnalyticsAppAction getRetryAnalyticsAction() {
				return null;
			}
			
			@Override
			protected void qrCodeRead(String text) {
				QRCodeReaderViewWrapperTest.this.read.add(text);
			}
		});
		this.camera = (QRCodeReaderView) this.wrapper.findViewById(R.id.component_qrcodereaderview_wrapper_qrcodereaderview);
	}
	
	private static Bitmap picture(String text) throws WriterException {
		BitMatrix matrix = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 200, 200);
		int[] pixels = new int[200 * 200];
		for (int y = 0; y < 200; y++) {
			for (int x = 0; x < 200; x++) {
				pixels[y * 200 + x] = matrix.get(x, y) ? 0xFF000000 : 0xFFFFFFFF;
			}
		}
		return Bitmap.createBitmap(pixels, 200, 200, Bitmap.Config.ARGB_8888);
	}
	
	@Test
	public void codeInFrontOfTheCameraReachesTheHandler() throws WriterException {
		this.camera.onPreviewPicture(picture("event:42:checkin"));
		
		assertEquals(1, this.read.size());
		assertEquals("event:42:checkin", this.read.get(0));
	}
	
	@Test
	public void nothingIsReadWithoutCodeOrOnceTheCameraStopped() throws WriterException {
		int[] white = new int[200 * 200];
		Arrays.fill(white, 0xFFFFFFFF);
		this.camera.onPreviewPicture(Bitmap.createBitmap(white, 200, 200, Bitmap.Config.ARGB_8888));
		this.wrapper.stopCamera();
		this.camera.onPreviewPicture(picture("event:42:checkin"));
		
		assertTrue(this.read.isEmpty());
	}
}
