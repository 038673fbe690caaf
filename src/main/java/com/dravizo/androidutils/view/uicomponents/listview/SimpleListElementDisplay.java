/*
 * Builds and fills standard list rows for a list adapter. When convertView is null, a row is
 * inflated from a RowLayout (or BIG_ROW), and a SimpleListElementViewHolder looks up its child
 * views once and is stored as the root view's tag. getViewForListAdapter then copies each field of
 * an SLEDParams.Builder onto those views, hiding any view whose value is null.
 * getViewHolderForListAdapter wraps it to return the tag, and getTitleViewHolderForListAdapter
 * does the same inflate-and-tag step for a header row. A recycled convertView keeps the layout it
 * was first inflated with.
 */
package com.dravizo.androidutils.view.uicomponents.listview;

import android.app.Activity;
import android.graphics.Color;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dravizo.androidutils.AndroidImageLoaderUtils;
import com.dravizo.androidutils.AndroidUtils;
import com.dravizo.androidutils.R;
import com.dravizo.androidutils.view.uicomponents.ViewWithFlatScaledBackground;
import com.dravizo.androidutils.view.uicomponents.webimageview.AbstractWebImageView;

/**
 * Provide view holder for standardized list elements.
 *
 * - List elements can have an image and up to 3 text views
 *
 */
public class SimpleListElementDisplay {

	/**
	 * Predefined sizes for icons
	 */
	public static final int ICON_SIZE_SMALL = 32;
	/**
	 * These sizes are in dp: getViewForListAdapter converts iconSize with dipToPixels and uses a
	 * quarter of it as text padding, so MEDIUM gives a 48dp icon with 12dp padding.
	 */
	public static final int ICON_SIZE_MEDIUM = 48;
	public static final int ICON_SIZE_BIG = 64;

	/**
	 * Enum for the possible layouts of a row
	 */
	public static enum RowLayout {
		BIG_ROW(R.layout.component_simple_list_element_display_big),
		BIG_ROW_ROUND(R.layout.component_simple_list_element_display_big_round),
		MEDIUM_ROW(R.layout.component_simple_list_element_display_medium),
		MEDIUM_ROW_ROUND(R.layout.component_simple_list_element_display_medium_round),
		MEDIUM_ROW_SIDE_HINT(R.layout.component_simple_list_element_display_medium_side_hint),
		MEDIUM_ROW_ROUND_SIDE_HINT(R.layout.component_simple_list_element_display_medium_round_side_hint),
		SMALL_ROW(R.layout.component_simple_list_element_display_small),
		;

		/**
		 * Every layout listed must contain the ids the view holder looks up, because
		 * getViewForListAdapter dereferences those views without null checks.
		 */
		public final int layoutResId;

		RowLayout(int layoutResId) {
			this.layoutResId = layoutResId;
		}
	}


	/**
	 * Set all the parameters for a simple layout element list display
	 * Use this to fully build a SLEDParams object
	 *
	 */
	public static final class SLEDParams {

		/**
		 * SLEDParams is an immutable snapshot produced by Builder.build; getViewForListAdapter
		 * itself reads a Builder, not this class.
		 */
		@NonNull
		public final RowLayout layout;
		final int iconSize;
		final boolean iconBackgroundOutline;

		@Nullable
		public final AndroidImageLoaderUtils.OLLLoadableImage icon;

		@Nullable
		final AndroidImageLoaderUtils.OLLLoadableImage hintIcon;
		@Nullable
		final String hintText;

		@Nullable
		public final String title;

		@Nullable
		final String shortDescription;

		@Nullable
		final String longDescription;

		/**
		 * Private, so instances only come from Builder.build.
		 */
		private SLEDParams(@NonNull RowLayout layout, int iconSize, boolean iconBackgroundOutline, @Nullable AndroidImageLoaderUtils.OLLLoadableImage icon, @Nullable AndroidImageLoaderUtils.OLLLoadableImage hintIcon, @Nullable String hintText, @Nullable String title, @Nullable String shortDescription, @Nullable String longDescription) {
			this.layout = layout;
			this.iconSize = iconSize;
			this.iconBackgroundOutline = iconBackgroundOutline;

			this.icon = icon;
			this.hintIcon = hintIcon;
			this.hintText = hintText;
			this.title = title;
			this.shortDescription = shortDescription;
			this.longDescription = longDescription;
		}

		/**
		 * Mutable and reusable; layout, icon and title are public fields that can be assigned
		 * directly, and each setter returns this for chaining.
		 */
		public static final class Builder {

			/**
			 * Specify the layout to inflate for the row
			 */
			@NonNull
			public RowLayout layout = RowLayout.BIG_ROW;

			/**
			 * Defaults are a 64dp icon with an outlined background, so a builder with only an icon
			 * set still gets a big outlined image.
			 */
			int iconSize = ICON_SIZE_BIG;
			boolean iconBackgroundOutline = true;

			@Nullable
			public AndroidImageLoaderUtils.OLLLoadableImage icon;

			/**
			 * Hint icon is an icon to be displayed with the icon
			 */
			@Nullable
			AndroidImageLoaderUtils.OLLLoadableImage hintIcon;
			/**
			 * Similarly as the hint icon, hint text will be displayed with the icon
			 */
			@Nullable
			String hintText;

			@Nullable
			public String title;

			@Nullable
			String shortDescription;

			@Nullable
			String longDescription;

			/**
			 * Copies the current field values, so later changes to the builder do not affect the
			 * returned SLEDParams.
			 */
			public SLEDParams build() {
				return new SLEDParams(this.layout, this.iconSize, this.iconBackgroundOutline, this.icon, this.hintIcon, this.hintText, this.title, this.shortDescription, this.longDescription);
			}

			public Builder setHintIcon(@Nullable AndroidImageLoaderUtils.OLLLoadableImage hintIcon) {
				this.hintIcon = hintIcon;
				return this;
			}

			public Builder setHintText(@Nullable String hintText) {
				this.hintText = hintText;
				return this;
			}

			public Builder setIcon(@Nullable AndroidImageLoaderUtils.OLLLoadableImage icon) {
				this.icon = icon;
				return this;
			}

			public Builder setIconBackgroundOutline(boolean iconBackgroundOutline) {
				this.iconBackgroundOutline = iconBackgroundOutline;
				return this;
			}

			public Builder setIconSize(int iconSize) {
				this.iconSize = iconSize;
				return this;
			}

			public Builder setLayout(@NonNull RowLayout layout) {
				this.layout = layout;
				return this;
			}

			public Builder setLongDescription(@Nullable String longDescription) {
				this.longDescription = longDescription;
				return this;
			}

			public Builder setShortDescription(@Nullable String shortDescription) {
				this.shortDescription = shortDescription;
				return this;
			}

			public Builder setTitle(@Nullable String title) {
				this.title = title;
				return this;
			}

		}

	}

	/**
	 * Holds the member views of a simple list element
	 *
	 */
	public static final class SimpleListElementViewHolder {

		public final View rootView;

		final View imageContainer;
		final View imageViewBackground;
		public final AbstractWebImageView imageView;
		final ViewWithFlatScaledBackground imageHintBackgroundView;
		final TextView imageHintTextView;

		final View textContainer;
		public final TextView titleTextView;
		public final TextView shortDescriptionTextView;
		public final TextView longDescriptionTextView;

		/**
		 * Looks up every child once so a recycled row skips findViewById; a layout that uses
		 * another widget type for one of these ids makes the cast throw ClassCastException.
		 */
		public SimpleListElementViewHolder(View rootView) {
			this.rootView = rootView;

			this.imageContainer = this.rootView.findViewById(R.id.component_simple_list_element_image_container);
			this.imageViewBackground = this.rootView.findViewById(R.id.component_simple_list_element_imageview_background);
			this.imageView = (AbstractWebImageView) this.rootView.findViewById(R.id.component_simple_list_element_imageview);

			this.imageHintBackgroundView = (ViewWithFlatScaledBackground) this.rootView.findViewById(R.id.component_simple_list_element_image_hint_background_view);
			this.imageHintTextView = (TextView) this.rootView.findViewById(R.id.component_simple_list_element_image_hint_textview);


			this.textContainer = this.rootView.findViewById(R.id.component_simple_list_element_text_container);
			this.titleTextView = (TextView) this.rootView.findViewById(R.id.component_simple_list_element_title_textview);
			this.shortDescriptionTextView = (TextView) this.rootView.findViewById(R.id.component_simple_list_element_short_description_textview);
			this.longDescriptionTextView = (TextView) this.rootView.findViewById(R.id.component_simple_list_element_long_description_textview);
		}

	}

	/**
	 * Holds the member views of a simple list title section
	 *
	 */
	public static final class SimpleListTitleViewHolder {

		public final View rootView;
		public final TextView titleTextView;
		public final TextView actionButton;

		/**
		 * Package-private, so callers get instances through getTitleViewHolderForListAdapter,
		 * which builds one only for newly inflated header rows.
		 */
		SimpleListTitleViewHolder(View rootView) {
			this.rootView = rootView;

			this.titleTextView = (TextView) this.rootView.findViewById(R.id.component_simple_list_element_title_textview);
			this.actionButton = (TextView) this.rootView.findViewById(R.id.component_simple_list_element_title_action_button);
		}

	}

	/**
	 * A view holder (tag containing all the members views) will be created using the specified params
	 * The view inflated is the layout of the params, or the big row if params is null
	 *
	 */
	public static SimpleListElementViewHolder getViewHolderForListAdapter(Activity activity, @Nullable View convertView, ViewGroup parent, SLEDParams.Builder params) {
		// The cast assumes any non-null convertView was first created by getViewForListAdapter, so
		// its tag is a SimpleListElementViewHolder.
		View rootView = getViewForListAdapter(activity, convertView, parent, params);
		return (SimpleListElementViewHolder) rootView.getTag();
	}

	/**
	 * See getViewHolderForListAdapter
	 *
	 * The view inflated is the big row
	 *
	 */
	public static SimpleListElementViewHolder getViewHolderForListAdapter(Activity activity, @Nullable View convertView, ViewGroup parent) {
		// With null params a new row is inflated as BIG_ROW and nothing is filled in, leaving the
		// caller to set the holder's views.
		return getViewHolderForListAdapter(activity, convertView, parent, null);
	}

	/**
	 * convertView is the convertView given to ListAdapter.getView
	 * If convertView is null, we will inflate the view and set a view holder as tag
	 *
	 */
	public static View getViewForListAdapter(Activity activity, @Nullable View convertView, ViewGroup parent, SLEDParams.Builder params) {
		View rootView = convertView;
		if (rootView == null) {
			// The layout is chosen only here, for new views; if params.layout differs from the
			// layout of a recycled convertView, the old layout stays.
			rootView = activity.getLayoutInflater().inflate(params == null ? RowLayout.BIG_ROW.layoutResId : params.layout.layoutResId, parent, false);
			rootView.setTag(new SimpleListElementViewHolder(rootView));
		}

		// With null params the row is returned as it is, already filled from any earlier binding.
		if (params != null) {
			SimpleListElementViewHolder viewHolder = (SimpleListElementViewHolder) rootView.getTag();

			/**
			 * Setting the image
			 */
			if (params.icon == null) {
				// Every branch below sets both the shown and the hidden state, because a recycled
				// row still carries the previous item's state. With no icon, the text gets a fixed
				// 16dp left inset and the old drawable is cleared, so the previous item's image
				// can't reappear.
				viewHolder.textContainer.setPadding((int) AndroidUtils.dipToPixels(activity, 16), viewHolder.textContainer.getPaddingTop(), viewHolder.textContainer.getPaddingRight(), viewHolder.textContainer.getPaddingBottom());
				viewHolder.imageContainer.setVisibility(View.GONE);
				viewHolder.imageView.setImageDrawable(null);
			} else {

				// The background is reset both ways on each binding, for the same recycling
				// reason.
				if (params.iconBackgroundOutline) {
					viewHolder.imageViewBackground.setBackgroundResource(R.drawable.transparent_background_with_gray_border);
				} else {
					viewHolder.imageViewBackground.setBackgroundColor(Color.TRANSPARENT);
				}

				// Integer division of the dp size: 64 gives 16dp, 48 gives 12dp and 32 gives 8dp,
				// while 50 gives 12dp.
				viewHolder.textContainer.setPadding((int) AndroidUtils.dipToPixels(activity, params.iconSize / 4), viewHolder.textContainer.getPaddingTop(), viewHolder.textContainer.getPaddingRight(), viewHolder.textContainer.getPaddingBottom());

				viewHolder.imageContainer.setVisibility(View.VISIBLE);

				ViewGroup.LayoutParams imageViewLayoutParams = viewHolder.imageView.getLayoutParams();
				if (imageViewLayoutParams != null) {
					// Makes the image square at iconSize dp; if the view has no layout params yet,
					// its size is left to the XML layout.
					imageViewLayoutParams.height = imageViewLayoutParams.width = (int) AndroidUtils.dipToPixels(activity, params.iconSize);
					viewHolder.imageView.setLayoutParams(imageViewLayoutParams);
				}
				viewHolder.imageView.setImage(params.icon);
			}

			/**
			 * Setting the hint
			 */
			if (params.hintIcon == null) {
				// Visibility depends only on hintIcon; the loader call below runs in both cases.
				viewHolder.imageHintBackgroundView.setVisibility(View.GONE);
			} else {
				viewHolder.imageHintBackgroundView.setVisibility(View.VISIBLE);
			}
			AndroidImageLoaderUtils.loadImageIntoImageView(activity, viewHolder.imageHintBackgroundView, params.hintIcon);

			// Each text below follows the same rule: null hides the view with GONE so it takes no
			// space, while an empty string still shows an empty view.
			if (params.hintText == null) {
				viewHolder.imageHintTextView.setVisibility(View.GONE);
			} else {
				viewHolder.imageHintTextView.setVisibility(View.VISIBLE);
				viewHolder.imageHintTextView.setText(params.hintText);
			}

			/**
			 * Setting the texts
			 */
			if (params.title == null) {
				viewHolder.titleTextView.setVisibility(View.GONE);
			} else {
				viewHolder.titleTextView.setVisibility(View.VISIBLE);
				viewHolder.titleTextView.setText(params.title);
			}

			if (params.shortDescription == null) {
				viewHolder.shortDescriptionTextView.setVisibility(View.GONE);
			} else {
				viewHolder.shortDescriptionTextView.setVisibility(View.VISIBLE);
				viewHolder.shortDescriptionTextView.setText(params.shortDescription);
			}

			if (params.longDescription == null) {
				viewHolder.longDescriptionTextView.setVisibility(View.GONE);
			} else {
				viewHolder.longDescriptionTextView.setVisibility(View.VISIBLE);
				viewHolder.longDescriptionTextView.setText(params.longDescription);
			}
		}

		return rootView;
	}

	/**
	 * A view holder (tag containing the title section's member views) will be created if convertView is null
	 *
	 * The view inflated is component_simple_list_title_display.xml with a text view and an action button
	 *
	 */
	public static SimpleListTitleViewHolder getTitleViewHolderForListAdapter(Activity activity, @Nullable View convertView, ViewGroup parent) {
		View rootView = convertView;
		if (rootView == null) {
			// The header layout is fixed, so unlike element rows it does not depend on any params.
			rootView = activity.getLayoutInflater().inflate(R.layout.component_simple_list_title_display, parent, false);
			rootView.setTag(new SimpleListTitleViewHolder(rootView));
		}
		// A reused convertView must have been inflated by this method, or the cast of its tag
		// fails.
		return (SimpleListTitleViewHolder) rootView.getTag();
	}
}
