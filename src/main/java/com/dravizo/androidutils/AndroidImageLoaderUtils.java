package com.dravizo.androidutils;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.annotation.DrawableRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.widget.ImageView;

import com.dravizo.utils.Utils;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import java.io.File;

/**
 * Loads images, from URLs or from the app's drawables, with Picasso. A drawable is also named by
 * an internal URL (see {@link #createURLForInternalAppResourceFromDrawableResId(int)}), so that it
 * can stand wherever an image URL is expected.
 */
public class AndroidImageLoaderUtils {

	/** prefix of the internal URLs of the app's drawables, followed by the resource id */
	private static final String INTERNAL_RESOURCE_URL_PREFIX = "ollres://drawable/";

	/** the largest image side that every device can draw (OpenGL texture size) */
	private static final int MAX_TEXTURE_SIZE = 2048;

	/**
	 * An image to load: a URL (internal URLs included), a drawable of the app or a drawable.
	 */
	public static final class OLLLoadableImage {

		@Nullable
		private final String url;
		@Nullable
		private final Drawable drawable;

		/**
		 * @param _url the URL of the image; null or empty for no image
		 */
		public OLLLoadableImage(@Nullable String _url) {
			this.url = _url;
			this.drawable = null;
		}

		/**
		 * @param _drawableResId a drawable of the app
		 */
		public OLLLoadableImage(@DrawableRes int _drawableResId) {
			this(createURLForInternalAppResourceFromDrawableResId(_drawableResId));
		}

		/**
		 * @param _drawable the drawable to show
		 */
		public OLLLoadableImage(@NonNull Drawable _drawable) {
			this.url = null;
			this.drawable = _drawable;
		}
	}

	/**
	 * @return the internal URL of a drawable of the app
	 */
	@NonNull
	public static String createURLForInternalAppResourceFromDrawableResId(@DrawableRes int _drawableResId) {
		return INTERNAL_RESOURCE_URL_PREFIX + _drawableResId;
	}

	/**
	 * @return true if the URL is the internal URL of a drawable of the app
	 */
	public static boolean isInternalResourceFileURL(@Nullable String _url) {
		return _url != null && _url.startsWith(INTERNAL_RESOURCE_URL_PREFIX);
	}

	/**
	 * Shows an image in an image view, loaded in the background (a drawable of the app at once); null
	 * or empty clears the view.
	 * MUST be called on the UI thread.
	 *
	 * @param _url the URL of the image, may be an internal URL
	 */
	public static void loadImageIntoImageView(Context _context, ImageView _imageView, @Nullable String _url) {
		Picasso picasso = Picasso.with(_context);
		if (Utils.isStringNullOrEmpty(_url)) {
			picasso.cancelRequest(_imageView);
			_imageView.setImageDrawable(null);
		}
		else if (isInternalResourceFileURL(_url)) {
			// drawables (shapes and vectors too) are set at once, not decoded as bitmaps
			picasso.cancelRequest(_imageView);
			_imageView.setImageResource(Integer.parseInt(_url.substring(INTERNAL_RESOURCE_URL_PREFIX.length())));
		}
		else {
			ensureRequestDoesntExceedMaxTextureSizeLimit(picasso.load(_url)).into(_imageView);
		}
	}

	/**
	 * Shows a drawable of the app in an image view.
	 * MUST be called on the UI thread.
	 */
	public static void loadImageIntoImageView(Context _context, ImageView _imageView, @DrawableRes int _drawableResId) {
		loadImageIntoImageView(_context, _imageView, createURLForInternalAppResourceFromDrawableResId(_drawableResId));
	}

	/**
	 * Shows an image in an image view; null clears the view.
	 * MUST be called on the UI thread.
	 */
	public static void loadImageIntoImageView(Context _context, ImageView _imageView, @Nullable OLLLoadableImage _image) {
		if (_image != null && _image.drawable != null) {
			Picasso.with(_context).cancelRequest(_imageView);
			_imageView.setImageDrawable(_image.drawable);
		}
		else {
			loadImageIntoImageView(_context, _imageView, _image == null ? null : _image.url);
		}
	}

	/**
	 * Scales down (keeping the proportions) the images larger than what every device can draw.
	 *
	 * @return the given request
	 */
	@NonNull
	public static RequestCreator ensureRequestDoesntExceedMaxTextureSizeLimit(@NonNull RequestCreator _request) {
		return _request.resize(MAX_TEXTURE_SIZE, MAX_TEXTURE_SIZE).centerInside().onlyScaleDown();
	}

	/**
	 * Drops the cached copies of an image file, whose content has changed.
	 */
	public static void invalidateCachedFile(Context _context, File _file) {
		Picasso.with(_context).invalidate(_file);
	}
}
