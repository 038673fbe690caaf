package com.dravizo.view.page.userprofile;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.support.annotation.NonNull;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.dravizo.R;
import com.dravizo.androidutils.view.listeners.OLLAUIActionListenerCallback;
import com.dravizo.controller.service.analytics.OLLAAppContext;
import com.dravizo.view.MainView;
import com.dravizo.view.page.AbstractSubPage;

/**
 * Shows a picture with a square frame, the largest that fits, which the user drags over the part
 * to keep; the header validate button hands that square of the picture to
 * {@link #bitmapCroppingSelected(Bitmap)} and closes the page.
 */
public abstract class ImageCroppingSubPage extends AbstractSubPage {

	private final Bitmap bitmap;

	private CropView cropView;

	/**
	 * @param mainView the main view
	 * @param _bitmap the picture to crop
	 */
	public ImageCroppingSubPage(MainView mainView, @NonNull Bitmap _bitmap) {
		super(mainView);
		this.bitmap = _bitmap;
	}

	/**
	 * Receives the cropped picture.
	 * @param croppedImage the square the user chose
	 */
	protected abstract void bitmapCroppingSelected(Bitmap croppedImage);

	@Override
	protected int getLayoutID() {
		return R.layout.subpage_image_cropping;
	}

	@Override
	protected int getTitleStringResId() {
		return R.string.crop_picture;
	}

	@NonNull
	@Override
	public OLLAAppContext getAnalyticsCurrentContext() {
		return OLLAAppContext.IMAGE_CROPPING;
	}

	@Override
	protected void initComponents(View _rootView) {
		this.cropView = new CropView(this.controller.getMainActivity(), this.bitmap);
		((ViewGroup) _rootView.findViewById(R.id.subpage_image_cropping_container)).addView(this.cropView,
				new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
	}

	@Override
	protected void actionValidateButton(OLLAUIActionListenerCallback _callback) {
		this.bitmapCroppingSelected(this.cropView.getCroppedBitmap());
		this.closeSubPage();
		_callback.onUIActionCompleted();
	}


	/**
	 * Draws the picture fitted in the view, darkened outside the square frame, which follows the
	 * finger while staying on the picture.
	 */
	private static class CropView extends View {

		private final Bitmap bitmap;
		private final RectF imageRect = new RectF();
		private final RectF cropRect = new RectF();
		private final Paint shadePaint = new Paint();
		private final Paint framePaint = new Paint();
		private float lastTouchX;
		private float lastTouchY;

		CropView(Context _context, Bitmap _bitmap) {
			super(_context);
			this.bitmap = _bitmap;
			this.shadePaint.setColor(0x99000000);
			this.framePaint.setColor(Color.WHITE);
			this.framePaint.setStyle(Paint.Style.STROKE);
			this.framePaint.setStrokeWidth(3);
		}

		@Override
		protected void onSizeChanged(int _w, int _h, int _oldw, int _oldh) {
			// The picture is fitted in the view, centred; the frame is the largest square on it,
			// centred too.
			float scale = Math.min(_w / (float) this.bitmap.getWidth(), _h / (float) this.bitmap.getHeight());
			float width = this.bitmap.getWidth() * scale;
			float height = this.bitmap.getHeight() * scale;
			this.imageRect.set((_w - width) / 2, (_h - height) / 2, (_w + width) / 2, (_h + height) / 2);
			float side = Math.min(width, height);
			this.cropRect.set(this.imageRect.centerX() - side / 2, this.imageRect.centerY() - side / 2, this.imageRect.centerX() + side / 2, this.imageRect.centerY() + side / 2);
		}

		@Override
		protected void onDraw(Canvas _canvas) {
			_canvas.drawBitmap(this.bitmap, null, this.imageRect, null);
			_canvas.drawRect(0, 0, getWidth(), this.cropRect.top, this.shadePaint);
			_canvas.drawRect(0, this.cropRect.bottom, getWidth(), getHeight(), this.shadePaint);
			_canvas.drawRect(0, this.cropRect.top, this.cropRect.left, this.cropRect.bottom, this.shadePaint);
			_canvas.drawRect(this.cropRect.right, this.cropRect.top, getWidth(), this.cropRect.bottom, this.shadePaint);
			_canvas.drawRect(this.cropRect, this.framePaint);
		}

		@Override
		public boolean onTouchEvent(MotionEvent _event) {
			if (_event.getAction() == MotionEvent.ACTION_MOVE) {
				// The frame moves with the finger but never leaves the picture.
				float dx = Math.max(this.imageRect.left - this.cropRect.left, Math.min(this.imageRect.right - this.cropRect.right, _event.getX() - this.lastTouchX));
				float dy = Math.max(this.imageRect.top - this.cropRect.top, Math.min(this.imageRect.bottom - this.cropRect.bottom, _event.getY() - this.lastTouchY));
				this.cropRect.offset(dx, dy);
				invalidate();
			}
			this.lastTouchX = _event.getX();
			this.lastTouchY = _event.getY();
			return true;
		}

		/**
		 * @return the part of the picture under the frame
		 */
		Bitmap getCroppedBitmap() {
			float scale = this.bitmap.getWidth() / this.imageRect.width();
			int x = Math.round((this.cropRect.left - this.imageRect.left) * scale);
			int y = Math.round((this.cropRect.top - this.imageRect.top) * scale);
			// Rounding may reach one pixel past the picture's edge.
			int side = Math.min(Math.round(this.cropRect.width() * scale), Math.min(this.bitmap.getWidth() - x, this.bitmap.getHeight() - y));
			return Bitmap.createBitmap(this.bitmap, x, y, side, side);
		}
	}

}
