/*
 * Inflates the empty-feed placeholder, an image above a message, and switches it between shown and
 * collapsed. The caller must add getRootView to its own layout. setUIState reads the root view's
 * layout params, which inflating against root supplies.
 */
package com.dravizo.view.page.feed;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dravizo.R;
import com.dravizo.androidutils.AndroidImageLoaderUtils;
import com.dravizo.androidutils.AndroidUtils;

public class EmptyFeedUI {
	private final View rootView;
	private final ImageView emptyFeedImageView;
	private final TextView emptyFeedTextView;
	
	public EmptyFeedUI(Context context, ViewGroup root) {
		// Inflated against root without attaching it, so the view gets layout params from root but
		// the caller must add it.
		this.rootView = AndroidUtils.getLayoutInflaterFromContext(context).inflate(R.layout.component_empty_feed, root, false);
		this.emptyFeedImageView = (ImageView)this.rootView.findViewById(R.id.page_feed_tab_empty_feed_image);
		this.emptyFeedTextView = (TextView)this.rootView.findViewById(R.id.page_feed_tab_empty_feed_text);
	}
	
	public View getRootView() {
		return this.rootView;
	}

	public void setUIState(Context context, final boolean visible, int imageResId, final int messageResId) {
		final ViewGroup.LayoutParams rootViewLayoutParams = this.rootView.getLayoutParams();
		// Showing loads the image resource, sets the message and lets the height wrap its content.
		if (visible) {
			this.rootView.setVisibility(View.VISIBLE);
			AndroidImageLoaderUtils.loadImageIntoImageView(context, this.emptyFeedImageView, imageResId);
			this.emptyFeedTextView.setText(messageResId);
			rootViewLayoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
		} else {
			// Hiding ignores both resource ids, drops the bitmap and shrinks the height to 1 pixel
			// along with GONE.
			this.rootView.setVisibility(View.GONE);
			this.emptyFeedImageView.setImageBitmap(null);
			rootViewLayoutParams.height = 1;
		}
		// The params are set again so that the height change is applied.
		this.rootView.setLayoutParams(rootViewLayoutParams);
	}
	
}
