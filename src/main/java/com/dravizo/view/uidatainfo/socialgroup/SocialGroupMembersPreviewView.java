package com.dravizo.view.uidatainfo.socialgroup;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dravizo.R;
import com.dravizo.androidutils.AndroidUtils;
import com.dravizo.androidutils.view.uicomponents.webimageview.WebImageView;
import com.dravizo.controller.OLLController;
import com.dravizo.studentlifemobileapi.resource.Store;
import com.dravizo.view.page.AbstractPage;

import java.util.List;

/**
 * The members preview of a social group: the members count, a line of member avatars, and a
 * join button with its progress bar. {@link SocialGroupMembersPreviewController} fills it.
 */
public class SocialGroupMembersPreviewView extends LinearLayout {
	
	/** Size of an avatar, in dp */
	private static final int AVATAR_SIZE_DIP = 48;
	
	final TextView countTextView;
	final LineMultiCachedImageView avatarsLineImagesView;
	final View spacingView;
	final ProgressBar progressBar;
	final Button joinGroupButton;
	
	public SocialGroupMembersPreviewView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.setOrientation(LinearLayout.VERTICAL);
		
		this.countTextView = new TextView(context);
		this.addView(this.countTextView);
		
		this.avatarsLineImagesView = new LineMultiCachedImageView(context);
		this.addView(this.avatarsLineImagesView, new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, (int) AndroidUtils.dipToPixels(context, AVATAR_SIZE_DIP)));
		
		this.spacingView = new View(context);
		this.addView(this.spacingView, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, (int) AndroidUtils.dipToPixels(context, 8)));
		
		this.progressBar = new ProgressBar(context);
		this.addView(this.progressBar, new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, 0));
		
		this.joinGroupButton = new Button(context);
		this.joinGroupButton.setText(R.string.join_group);
		this.addView(this.joinGroupButton);
	}
	
	/**
	 * Shows the members preview and the join button of a social group in this view, kept up to
	 * date while the page lives
	 * 
	 * @param controller the controller
	 * @param parentPage the page showing this view
	 * @param socialGroupId the id of the group
	 * @param associatedStore the store whose group it is, or null
	 */
	public void showSocialGroup(@NonNull OLLController controller, @NonNull AbstractPage parentPage, int socialGroupId, @Nullable Store associatedStore) {
		new SocialGroupMembersPreviewController(controller, parentPage, this).setSocialGroupId(Integer.valueOf(socialGroupId), associatedStore);
	}
	
	/**
	 * A line of avatars loaded from their urls; the first ones can be starred (the group's
	 * leaders)
	 */
	static final class LineMultiCachedImageView extends LinearLayout {
		
		private int starredAvatarsCount = 0;
		
		LineMultiCachedImageView(Context context) {
			super(context);
			this.setOrientation(LinearLayout.HORIZONTAL);
		}
		
		/**
		 * Shows one avatar per url, in order
		 */
		void setImagesUrls(List<String> imagesUrls) {
			this.removeAllViews();
			int size = (int) AndroidUtils.dipToPixels(this.getContext(), AVATAR_SIZE_DIP);
			int margin = (int) this.getResources().getDimension(R.dimen.LineMultiCachedImageView_inter_image_margin);
			for (String imageUrl : imagesUrls) {
				FrameLayout avatarContainer = new FrameLayout(this.getContext());
				WebImageView avatarView = new WebImageView(this.getContext());
				avatarView.setBitmapUrl(imageUrl);
				avatarContainer.addView(avatarView, new FrameLayout.LayoutParams(size, size));
				ImageView starView = new ImageView(this.getContext());
				starView.setImageResource(R.drawable.ic_special_member);
				avatarContainer.addView(starView, new FrameLayout.LayoutParams(size / 3, size / 3, Gravity.BOTTOM | Gravity.RIGHT));
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(size, size);
				params.rightMargin = margin;
				this.addView(avatarContainer, params);
			}
			this.updateStars();
		}
		
		/**
		 * Stars the given number of first avatars
		 */
		void setStarredAvatarsCount(int starredAvatarsCount) {
			this.starredAvatarsCount = starredAvatarsCount;
			this.updateStars();
		}
		
		private void updateStars() {
			for (int i = 0; i < this.getChildCount(); i++) {
				((FrameLayout) this.getChildAt(i)).getChildAt(1).setVisibility(i < this.starredAvatarsCount ? View.VISIBLE : View.GONE);
			}
		}
	}
	
}
