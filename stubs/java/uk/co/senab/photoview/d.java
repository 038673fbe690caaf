package uk.co.senab.photoview;

import android.widget.ImageView;

/**
 * Obfuscated name of the photo zoom attacher: hands on to the served PhotoViewAttacher
 * (com.github.chrisbanes.photoview:library), under the listener names the code uses.
 */
public class d extends PhotoViewAttacher {
	
	/**
	 * Listener of taps on the photo (OnPhotoTapListener).
	 */
	public interface d_2 extends OnPhotoTapListener {
	}
	
	/**
	 * Listener of changes of the display matrix (OnMatrixChangedListener).
	 */
	public interface c extends OnMatrixChangedListener {
	}
	
	/**
	 * @param imageView the zoomable image view
	 */
	public d(ImageView imageView) {
		super(imageView);
	}
}
