package com.dravizo.view;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;

import com.dravizo.R;
import com.dravizo.androidutils.view.uicomponents.OnViewSizeChangedListener;
import com.dravizo.controller.OLLController;
import com.dravizo.controller.service.analytics.OLLAAppAction;
import com.dravizo.view.page.AbstractPage;
import com.dravizo.view.page.AbstractPage.MultiPaneMode;
import com.dravizo.view.page.AbstractRootPage;
import com.dravizo.view.page.campusguide.EmergencyNotificationSubPage;

import java.util.ArrayList;
import java.util.List;

/**
 * View responsible for displaying multiple pages one over another
 * Handles the multi-pane effect as well.
 *
 */
public class MainViewPagesContainer extends FrameLayout {

	// interface to listen to page change
	public interface MainViewPagesContainerPageChangeListener {
		public void rootPageOpened(Class<? extends AbstractRootPage> pageClass);
		public void pageOpened();
		public void pageClosed(AbstractPage closedPage);
	}

	// the container frame layout for the pages
	private FrameLayout mainContent;

	// the subPages
	// both rootPage and subPage are stored in this list
	// see documentation for getTopPage
	private final List<AbstractPage> subpagesList = new ArrayList<>();

	// the hint view shown when there is no page or the top page is an ALWAYS multi-pane page (see updateAllPagesVisibility)
	private View mainContentEmptyHintTextView;

	// the two main content separators
	// the left one is displayed to the left of subPane (opening from the left)
	// the right one is displayed to the right of subPane (opening from the right)
	private View mainContentSeparatorViewLeft;
	private View mainContentSeparatorViewRight;

	// the pixel height of the bottom tabs
	private int tabsMargin;

	private boolean portraitOrientation = true;
	private boolean multiPaneMode = false;

	// the page change listener
	private MainViewPagesContainerPageChangeListener pageChangeListener;

	// the min width of the subpanes in pixels
	private int minSubPaneWidth;

	// the width threshold below which no multi-pane effect is allowed
	private int multiPaneWidthThreshold;

	// we run this runnable when the view's orientation change
	private Runnable onOrientationChangeRunnable = null;

	public MainViewPagesContainer(final Context context) {
		super(context);
		this.init();
	}

	public MainViewPagesContainer(final Context context, final AttributeSet attrs) {
		super(context, attrs);
		this.init();
	}

	public MainViewPagesContainer(final Context context, final AttributeSet attrs, final int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		this.init();
	}

	/**
	 * Closes all opened pages without animation if newTopPage is a root page
	 *
	 * Leaves only the emergency page under the new root page
	 * @param newTopPage the page that will open on top of whatever is already opened
	 */
	private void attemptCloseAllSubPagesIfNecessary(final AbstractPage newTopPage) {
		if (newTopPage instanceof AbstractRootPage) {
			// The loop iterates over a copy, so pages can leave subpagesList while it runs.
			for (final AbstractPage existingPage : new ArrayList<>(this.subpagesList)) {
				// we don't close the emergency sub page
				if (!(existingPage instanceof EmergencyNotificationSubPage)) {
					existingPage.closeSubPageWithoutAnimation();
				}
			}
		}
	}

	/**
	 * Creates lower page animation used during a page opening animation
	 * @param newTopPage the page opening
	 * @param width the view width
	 * @return the new animation
	 */
	private Animation createInAnimationForLowerPage(final AbstractPage newTopPage, final int width) {

		Animation pageAnimation = null;

		// if the top page animates from the right
		if (newTopPage.getInAnimation() == 0) {
			// Only codes 0 and 1 move the lower page, sliding it the full width the opposite way.
			// fillAfter false lets it snap back in place when done.
			pageAnimation = new TranslateAnimation(0, -width, 0, 0);

		// if the top page animates from the left
		} else if (newTopPage.getInAnimation() == 1) {
			pageAnimation = new TranslateAnimation(0, width, 0, 0);
		}

		if (pageAnimation != null) {
			pageAnimation.setDuration(AbstractPage.PAGE_ANIMATION_DURATION);
			pageAnimation.setFillAfter(false);
		}

		return pageAnimation;
	}

	/**
	 * Creates top page animation used during a page opening animation
	 * @param newTopPage the page opening
	 * @param width the view width
	 * @param height the view height
	 * @return the new animation
	 */
	private Animation createInAnimationForTopPage(final AbstractPage newTopPage, final int width, final int height) {

		Animation pageAnimation = null;

		// if the new top page animates from the right
		if (newTopPage.getInAnimation() == 0) {
			// Animation codes: 0 from the right, 1 from the left, 2 from the bottom, 3 from the
			// top, 4 fade. Any other value gives null, and the page opens without animation.
			// fillAfter keeps the end state until clearAnimation in the end runnable.
			pageAnimation = new TranslateAnimation(width, 0, 0, 0);

		// if the new top page animates from the left
		} else if (newTopPage.getInAnimation() == 1) {
			pageAnimation = new TranslateAnimation(-width, 0, 0, 0);

		// if the new top page animates from the bottom
		} else if (newTopPage.getInAnimation() == 2) {
			pageAnimation = new TranslateAnimation(0, 0, height, 0);

		// if the new top page animates from the top
		} else if (newTopPage.getInAnimation() == 3) {
			pageAnimation = new TranslateAnimation(0, 0, -height, 0);

		// if the new top page has no translation, it fades in
		} else if (newTopPage.getInAnimation() == 4) {
			pageAnimation = new AlphaAnimation(0, 1);
		}

		if (pageAnimation != null) {
			pageAnimation.setDuration(AbstractPage.PAGE_ANIMATION_DURATION);
			pageAnimation.setFillAfter(true);
		}

		return pageAnimation;
	}

	/**
	 * Creates lower page animation used during a page closing animation
	 * @param topPage the page that is closing
	 * @param width the view width
	 * @param animated whether close animation should be displayed
	 * @return the new animation
	 */
	private Animation createOutAnimationForLowerPage(final AbstractPage topPage, final int width, final boolean animated) {
		Animation pageAnimation = null;
		if (animated) {
			// if the top page animates from the right
			if (topPage.getInAnimation() == 0) {
				// The lower page slides back from where createInAnimationForLowerPage sent it for
				// the same code.
				pageAnimation = new TranslateAnimation(-width, 0, 0, 0);

			// if the top page animates from the left
			} else if (topPage.getInAnimation() == 1) {
				pageAnimation = new TranslateAnimation(width, 0, 0, 0);
			}

			if (pageAnimation != null) {
				pageAnimation.setDuration(AbstractPage.PAGE_ANIMATION_DURATION);
				pageAnimation.setFillAfter(false);
			}
		}
		return pageAnimation;
	}

	/**
	 * Creates top page animation used during a page closing animation
	 * @param topPage the page that is closing
	 * @param width the view width
	 * @param height the view height
	 * @param animated whether close animation should be displayed
	 * @return the new animation
	 */
	private Animation createOutAnimationForTopPage(final AbstractPage topPage, final int width, final int height, final boolean animated) {
		Animation pageAnimation = null;
		if (animated) {
			// if the top page animates from the right
			if (topPage.getInAnimation() == 0) {
				// This reverses createInAnimationForTopPage for the same code. It returns null
				// when not animated, so the close completes at once.
				pageAnimation = new TranslateAnimation(0, width, 0, 0);

			// if the top page animates from the left
			} else if (topPage.getInAnimation() == 1) {
				pageAnimation = new TranslateAnimation(0, -width, 0, 0);

			// if the top page animates from the bottom
			} else if (topPage.getInAnimation() == 2) {
				pageAnimation = new TranslateAnimation(0, 0, 0, height);

			// if the top page animates from the top
			} else if (topPage.getInAnimation() == 3) {
				pageAnimation = new TranslateAnimation(0, 0, 0, -height);

			// if the top page has no translation, it fades out
			} else if (topPage.getInAnimation() == 4) {
				pageAnimation = new AlphaAnimation(1, 0);
			}

			if (pageAnimation != null) {
				pageAnimation.setDuration(AbstractPage.PAGE_ANIMATION_DURATION);
				pageAnimation.setFillAfter(true);
			}
		}
		return pageAnimation;
	}

	/**
	 * fires page closed event for the specified page
	 * @param closedPage the closed page
	 */
	private void firePageClosed(final AbstractPage closedPage) {
		if (this.pageChangeListener != null) {
			this.pageChangeListener.pageClosed(closedPage);
		}
	}

	/**
	 * fires page opened event for the specified page
	 * @param openedPage the opened page
	 */
	private void firePageOpened(final AbstractPage openedPage) {
		if (this.pageChangeListener != null) {
			if (openedPage instanceof AbstractRootPage) {
				// Listeners receive the concrete page class.
				this.pageChangeListener.rootPageOpened(((AbstractRootPage) openedPage).getClass());

			} else {
				this.pageChangeListener.pageOpened();
			}
		}
	}

	/**
	 * Get the width each sub pane (visible on the side) should have given its parent size.
	 * @return the width each sub pane (visible on the side) should have given its parent size
	 */
	private int getSubPaneWidth() {
		// This is one third of the width left after the tabs, never below minSubPaneWidth. Width
		// 1200 and tabs 60 give 380; with a 400 minimum the result is 400. The tabs are subtracted
		// in both orientations.
		return Math.max((this.getMeasuredWidth() - this.tabsMargin) / 3, this.minSubPaneWidth);
	}

	private void init() {
		this.tabsMargin = this.getContext().getResources().getDimensionPixelSize(R.dimen.main_view_tabs_container_height);
		// tabsMargin must be read first, since setMinSubPaneWidth folds it into
		// multiPaneWidthThreshold.
		this.setMinSubPaneWidth(this.getContext().getResources().getDimensionPixelSize(R.dimen.main_view_sub_pane_min_width));

		new OnViewSizeChangedListener(this) {

			@Override
			protected void viewSizeChanged(final int width, final int height) {

				final boolean isPortraitOrientation = (MainViewPagesContainer.this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT);
				// portraitOrientation starts true, so a first size change in landscape counts as
				// an orientation change.
				final boolean orientationChanged = (isPortraitOrientation != MainViewPagesContainer.this.portraitOrientation);
				MainViewPagesContainer.this.portraitOrientation = isPortraitOrientation;
				MainViewPagesContainer.this.multiPaneMode = (width > MainViewPagesContainer.this.multiPaneWidthThreshold); // the minimum width each side panel should have before we display them

				MainViewPagesContainer.this.updateAllPagesMarginWithOrientation();
				MainViewPagesContainer.this.updateSeparatorVisibility(true);

				if (orientationChanged) {
					// The event records 0 for portrait and 1 for landscape.
					OLLController.recordNewAppEvent(MainViewPagesContainer.this.getContext(), OLLAAppAction.SCREEN_ROTATION, (MainViewPagesContainer.this.portraitOrientation ? 0 : 1));
					if (MainViewPagesContainer.this.onOrientationChangeRunnable != null) {
						MainViewPagesContainer.this.onOrientationChangeRunnable.run();
					}
				}
			}
		};
	}

	/**
	 * Performs the required action following a page closing
	 * Removes the closing page view and kill the page
	 * Updates the size and margin of the new top page
	 * Runs the required animations
	 * @param closedSubPage the closing sub page
	 * @param animated whether close animation should be displayed
	 */
	private void performCloseRemovedSubPage(final AbstractPage closedSubPage, final boolean animated) {

		// This is read after the closed page has left the list, so callers must remove it first.
		// It is null when no page remains.
		final AbstractPage newTopPage = this.getTopPage();

		// update margins and separator
		closedSubPage.viewRemoved();
		// Layout is updated at once, so the revealed page is already placed correctly while the
		// closed page animates out.
		this.updateAllPagesVisibility();
		this.updateAllPagesMarginWithOrientation();
		this.updateSeparatorVisibility(false);

		final int width = this.getWidth();
		final int height = this.getHeight();

		// runs after page's closing animation is finished
		// used to delete the page and update its consequences
		final Runnable onTopPageAnimationEndRunnable = new Runnable() {

			@Override
			public void run() {

				// do these updates in the next UI handler tick
				Handler mainThreadHandler = new Handler();
				// A Handler made here posts to the current thread's looper, so the view removal
				// runs in a later message, after this callback returns. The page is therefore
				// killed before its view leaves mainContent.
				mainThreadHandler.post(new Runnable() {
					@Override
					public void run() {
						MainViewPagesContainer.this.updateAllPagesMarginWithOrientation();
						MainViewPagesContainer.this.updateSeparatorVisibility(false);
						closedSubPage.getView().clearAnimation();
						MainViewPagesContainer.this.mainContent.removeView(closedSubPage.getView());
					}
				});


				closedSubPage.viewAnimationRemovalOver();
				closedSubPage.kill();
			}
		};

		// get the closing page animation
		final Animation topPageAnimation = this.createOutAnimationForTopPage(closedSubPage, width, height, animated);

		// if no animation or if animations are deactivated
		if (topPageAnimation == null) {
			// Without an animation the end steps run at once, but the view removal is still posted
			// for later.
			onTopPageAnimationEndRunnable.run();
		} else {
			// add animation listener
			topPageAnimation.setAnimationListener(new AnimationListener() {

				@Override
				public void onAnimationEnd(final Animation animation) {
					onTopPageAnimationEndRunnable.run();
				}

				@Override
				public void onAnimationRepeat(final Animation animation) {
				}

				@Override
				public void onAnimationStart(final Animation animation) {
				}
			} );

			// start animation
			closedSubPage.getView().startAnimation(topPageAnimation);
		}


		// if there is a page to go back to
		if (newTopPage != null) {

			// make sure the new top view is visible
			newTopPage.getView().setVisibility(View.VISIBLE);
			newTopPage.viewDisplayed();

			final Animation pageAnimation = this.createOutAnimationForLowerPage(closedSubPage, width, animated);
			// only if there is an animation
			if (pageAnimation != null) {
				newTopPage.getView().startAnimation(pageAnimation);
			}

			// make this page apply the soft input mode set when its current sub page was opened
			newTopPage.applySoftInputMode();
		}

		// fire page closed event
		this.firePageClosed(closedSubPage);
	}

	/**
	 * Update margins of all opened pages with orientation in mind
	 */
	private void updateAllPagesMarginWithOrientation() {

		// The loop walks from the root (last index) up to the top page (index 0). foundFirst stays
		// true while the tabs still show under the pages. The first page that overrides
		// multi-pane, or is full screen with no side pane below it, clears it, so that page and
		// every page above it get no tabs margin.
		boolean foundFirst = true;

		// track size at which to display next subPage
		int previousPagesAlwaysWidth = 0;
		// These two are used as 0/1 flags, not widths. They record whether the nearest side pane
		// below is an ALWAYS pane (on the left) or an ON_SUBPAGE_OPEN pane (on the right). At most
		// one of them is set.
		int previousPagesOnSubPageOpenWidth = 0;

		for (int k = this.subpagesList.size() - 1; k >= 0; k--) {
			final AbstractPage pageToUpdate = this.subpagesList.get(k);

			if (foundFirst) {
				//if it is on full screen we don't need to look at the next one
				if (pageToUpdate.isFullScreenAndOverridesMultiPane()) {
					foundFirst = false;
				} else if (previousPagesAlwaysWidth == 0 && previousPagesOnSubPageOpenWidth == 0 && pageToUpdate.isFullScreen()) {
					foundFirst = false;
				}
			}

			final View pageViewToUpdate = pageToUpdate.getView();
			final FrameLayout.LayoutParams pageViewToUpdateLayoutParams = (FrameLayout.LayoutParams) pageViewToUpdate.getLayoutParams();

			pageViewToUpdateLayoutParams.leftMargin = 0;

			if (this.portraitOrientation) {
				// add bottom margin to display the bottom tabs
				if (foundFirst) {
					pageViewToUpdateLayoutParams.bottomMargin = this.tabsMargin;
				} else {
					pageViewToUpdateLayoutParams.bottomMargin = 0;
				}
			} else {
				if (foundFirst) {
					pageViewToUpdateLayoutParams.leftMargin += this.tabsMargin;
				}
				pageViewToUpdateLayoutParams.bottomMargin = 0;
			}

			if (previousPagesAlwaysWidth != 0) {
				if (!pageToUpdate.isFullScreenAndOverridesMultiPane()) {
					// A page above an ALWAYS pane is shifted right by one sub pane width, so the
					// pane stays visible on its left.
					pageViewToUpdateLayoutParams.leftMargin += this.getSubPaneWidth();
				}
			}

			if (previousPagesOnSubPageOpenWidth != 0) {
				if (!pageToUpdate.isFullScreenAndOverridesMultiPane()) {
					// A page opened over an ON_SUBPAGE_OPEN page starts where that page ends.
					// Example: measured width 1200, tabs 60 and sub pane 380 give 760; in
					// landscape the 60 tab margin already in leftMargin makes it 820.
					final int pageWidth = this.getMeasuredWidth() - (foundFirst ? this.tabsMargin : 0) - this.getSubPaneWidth();
					pageViewToUpdateLayoutParams.leftMargin = pageWidth + pageViewToUpdateLayoutParams.leftMargin;
				}
			}

			if (!this.multiPaneMode) {
				pageViewToUpdateLayoutParams.width = LayoutParams.MATCH_PARENT;

			} else {

				if (pageToUpdate.getMultiPaneMode() == MultiPaneMode.ALWAYS) {
					pageViewToUpdateLayoutParams.width = this.getSubPaneWidth();
					pageToUpdate.getView().setVisibility(View.VISIBLE);

				} else if (pageToUpdate.getMultiPaneMode() == MultiPaneMode.ON_SUBPAGE_OPEN) {

					int newWidth;
					// The page shrinks to leave room on its right only when the page opened
					// directly above it does not override multi-pane. Otherwise it fills the
					// parent.
					if (k > 0 && !this.subpagesList.get(k - 1).isFullScreenAndOverridesMultiPane()) {
						newWidth = this.getMeasuredWidth() - (foundFirst ? this.tabsMargin : 0) - this.getSubPaneWidth();
						pageToUpdate.getView().setVisibility(View.VISIBLE);
					} else {
						newWidth = LayoutParams.MATCH_PARENT;
					}

					if (pageViewToUpdateLayoutParams.width != newWidth) {
						// The width is read before the new one is applied, so the animation starts
						// from the current on-screen width.
						final float startWidth = pageToUpdate.getView().getMeasuredWidth();

						pageViewToUpdateLayoutParams.width = newWidth;

						float endWidth;
						// MATCH_PARENT is -1, so the real target width is computed here for the
						// scale ratio. When a page is above, the sub pane width is still
						// subtracted.
						if (newWidth == LayoutParams.MATCH_PARENT) {
							if (k > 0) {
								endWidth = (this.getMeasuredWidth() - (foundFirst ? this.tabsMargin : 0) - this.getSubPaneWidth());
							} else {
								endWidth = (this.getMeasuredWidth() - (foundFirst ? this.tabsMargin : 0));
							}
						} else {
							endWidth = newWidth;
						}

						// The page scales horizontally from its old width back to 1, anchored at
						// its left edge. Going from 1140 to 760 starts at a scale of 1.5.
						final Animation pageAnimation = new ScaleAnimation(startWidth / endWidth, 1f, 1f, 1f, Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0);
						pageAnimation.setDuration(AbstractPage.PAGE_ANIMATION_DURATION);
						pageToUpdate.getView().startAnimation(pageAnimation);
					}
				} else {
					pageViewToUpdateLayoutParams.width = LayoutParams.MATCH_PARENT;
				}
			}

			pageViewToUpdate.setLayoutParams(pageViewToUpdateLayoutParams);

			// The flags only change in multi-pane mode, so single-pane layouts never get side-pane
			// offsets. A NONE page that overrides multi-pane ends the current side pane. Otherwise
			// an ALWAYS or ON_SUBPAGE_OPEN page sets its own flag and clears the other.
			if (this.multiPaneMode) {
				if (previousPagesAlwaysWidth != 0) {
					if (pageToUpdate.isFullScreenAndOverridesMultiPane() && pageToUpdate.getMultiPaneMode() == MultiPaneMode.NONE) {
						previousPagesAlwaysWidth = 0;
					}
				} else {
					if (pageToUpdate.getMultiPaneMode() == MultiPaneMode.ALWAYS) {
						previousPagesAlwaysWidth = 1;
						previousPagesOnSubPageOpenWidth = 0;
					}
				}

				if (previousPagesOnSubPageOpenWidth != 0) {
					if (pageToUpdate.isFullScreenAndOverridesMultiPane() && pageToUpdate.getMultiPaneMode() == MultiPaneMode.NONE) {
						previousPagesOnSubPageOpenWidth = 0;
					}
				} else {
					if (pageToUpdate.getMultiPaneMode() == MultiPaneMode.ON_SUBPAGE_OPEN) {
						previousPagesAlwaysWidth = 0;
						previousPagesOnSubPageOpenWidth = 1;
					}
				}
			}
		}
	}

	/**
	 * Show or hide the emptyHintTextView and sub pages depending on which pages are opened
	 */
	private void updateAllPagesVisibility() {

		final AbstractPage topPage = this.getTopPage();

		// empty hint text view
		if (topPage == null || topPage.getMultiPaneMode() == MultiPaneMode.ALWAYS) {
			// The hint shows when nothing is open or when the top page is only a side pane.
			this.mainContentEmptyHintTextView.setVisibility(View.VISIBLE);
		} else {
			this.mainContentEmptyHintTextView.setVisibility(View.INVISIBLE);
		}

		boolean foundFirst = false;
		boolean foundFirstentireScreen = false;
		// The loop walks from the top down. Pages show down to and including the first opaque
		// full-screen page. Below that, only multi-pane-capable pages stay visible, and only in
		// multi-pane mode. Below an opaque page that overrides multi-pane, every page is hidden.
		// Transparent pages hide nothing.
		for (final AbstractPage pageToUpdate : this.subpagesList) {

			if (foundFirstentireScreen) {
				// never show it, if there is something on the entire screen
				pageToUpdate.getView().setVisibility(View.INVISIBLE);

			} else if (foundFirst) {
				if (this.multiPaneMode && pageToUpdate.getMultiPaneMode() != MultiPaneMode.NONE) {
					pageToUpdate.getView().setVisibility(View.VISIBLE);
				} else {
					pageToUpdate.getView().setVisibility(View.INVISIBLE);
				}

			} else {
				pageToUpdate.getView().setVisibility(View.VISIBLE);
			}

			if (pageToUpdate.isFullScreenAndOverridesMultiPane() && !pageToUpdate.isTransparent()) {
				foundFirstentireScreen = true;
			}
			if (pageToUpdate.isFullScreen() && !pageToUpdate.isTransparent()) {
				foundFirst = true;
			}
		}
	}

	/**
	 * Updates the visibility of the two main content separators
	 * Also fixes the the margins according to tabsMargin, subPaneWidth and measuredWidth
	 * @param brintToFront whether separators should also be brought to front of view hierarchy after visibility and margin update
	 */
	private void updateSeparatorVisibility(final boolean brintToFront) {

		final AbstractPage topPage = this.getTopPage();
		if (topPage != null) {

			// track size at which to display next subPage
			// position of separator
			int index = this.subpagesList.size() - 1;
			boolean leftSeparator = false;
			boolean rightSeparator = false;
			boolean foundFirts = true;

			// This is the same root-to-top walk as updateAllPagesMarginWithOrientation, so
			// separator placement matches the page margins.
			while (index >= 0) {
				final AbstractPage subPage = this.subpagesList.get(index);

				// separator should always be displayed under emergency sub page
				if (subPage instanceof EmergencyNotificationSubPage) {
					// The emergency page is forced visible and raised on every pass, wherever it
					// sits in the list.
					subPage.getView().setVisibility(View.VISIBLE);
					subPage.getView().bringToFront();
				}

				if (foundFirts) {
					if (subPage.isFullScreenAndOverridesMultiPane()) {
						foundFirts = false;
					} else if (!leftSeparator && !rightSeparator && subPage.isFullScreen()) {
						foundFirts = false;
					}
				}

				if (this.multiPaneMode) {
					if (leftSeparator) {
						if (subPage.isFullScreenAndOverridesMultiPane() && subPage.getMultiPaneMode() == MultiPaneMode.NONE) {
							leftSeparator = false;
						}
					} else if (subPage.getMultiPaneMode() == MultiPaneMode.ALWAYS) {
						rightSeparator = false;
						leftSeparator = true;
					}

					if (rightSeparator) {
						if (subPage.isFullScreenAndOverridesMultiPane() && subPage.getMultiPaneMode() == MultiPaneMode.NONE) {
							rightSeparator = false;
						}
					} else if (subPage.getMultiPaneMode() == MultiPaneMode.ON_SUBPAGE_OPEN) {
						rightSeparator = true;
						leftSeparator = false;
					}
				}

				index--;
			}

			// separator layout params
			final FrameLayout.LayoutParams leftSeparatorLayoutParams = (FrameLayout.LayoutParams) this.mainContentSeparatorViewLeft.getLayoutParams();
			final FrameLayout.LayoutParams rightSeparatorLayoutParams = (FrameLayout.LayoutParams) this.mainContentSeparatorViewRight.getLayoutParams();

			leftSeparatorLayoutParams.rightMargin = 0;
			leftSeparatorLayoutParams.bottomMargin = 0;
			rightSeparatorLayoutParams.rightMargin = 0;
			rightSeparatorLayoutParams.bottomMargin = 0;

			// if we are in portrait mode and the page below is not full screen
			if (this.portraitOrientation && foundFirts) {
				// add the tabs margin
				leftSeparatorLayoutParams.bottomMargin += this.tabsMargin;
				rightSeparatorLayoutParams.bottomMargin += this.tabsMargin;
			}

			// if the top page is an ON_SUBPAGE_OPEN page, no separator should be displayed
			if (topPage.getMultiPaneMode() == MultiPaneMode.ON_SUBPAGE_OPEN) {
				this.mainContentSeparatorViewLeft.setVisibility(View.INVISIBLE);
				this.mainContentSeparatorViewRight.setVisibility(View.INVISIBLE);

			} else {
				// if there is a multi-pane on the left
				if (leftSeparator) {
					// The left separator sits at the right edge of the left pane: width minus one
					// sub pane. The tabs are subtracted only in landscape while they are shown,
					// since only there do they take horizontal room.
					leftSeparatorLayoutParams.rightMargin += this.getMeasuredWidth() - (this.portraitOrientation || !foundFirts ? 0 : this.tabsMargin) - this.getSubPaneWidth();
					this.mainContentSeparatorViewLeft.setVisibility(View.VISIBLE);
					this.mainContentSeparatorViewRight.setVisibility(View.INVISIBLE);

				// if there is a multi-pane on the right
				} else if (rightSeparator) {
					// The right separator sits one sub pane width from the right edge, at the left
					// side of the right-hand pane.
					rightSeparatorLayoutParams.rightMargin += this.getSubPaneWidth();
					this.mainContentSeparatorViewRight.setVisibility(View.VISIBLE);
					this.mainContentSeparatorViewLeft.setVisibility(View.INVISIBLE);

				// if there is no multi-pane
				} else {
					this.mainContentSeparatorViewLeft.setVisibility(View.INVISIBLE);
					this.mainContentSeparatorViewRight.setVisibility(View.INVISIBLE);
				}
			}

			// update separators layout
			this.mainContentSeparatorViewLeft.setLayoutParams(leftSeparatorLayoutParams);
			this.mainContentSeparatorViewRight.setLayoutParams(rightSeparatorLayoutParams);

			// make sure the separator is IN FRONT
			if (this.mainContentSeparatorViewLeft.getVisibility() == View.VISIBLE && brintToFront) {
				this.mainContentSeparatorViewLeft.bringToFront();
			}
			if (this.mainContentSeparatorViewRight.getVisibility() == View.VISIBLE && brintToFront) {
				this.mainContentSeparatorViewRight.bringToFront();
			}
		}
	}

	/**
	 * Methods used to close all sub pages but the root one with only one animation
	 */
	public void closeAllSubPagesWithOneAnimation() {

		if (this.subpagesList.size() >= 2) {
			final List<AbstractPage> subPagesToClose = new ArrayList<>();
			// get the pages between the top page and the root page
			for (int i = 1; i < this.subpagesList.size() - 1; i++) {
				subPagesToClose.add(this.subpagesList.get(i));
			}

			// close them without animation
			for (final AbstractPage subPageToClose : subPagesToClose) {
				subPageToClose.closeSubPageWithoutAnimation();
			}

			// close top page with animation
			this.closeTopPage();
		}
	}

	/**
	 * Closes the specified subPage with animation and all its hidden children
	 * @param subPageToClose the page to close
	 */
	public void closeSubPage(final AbstractPage subPageToClose) {
		if (!this.subpagesList.isEmpty()) {

			// contains the page to animated to delete
			final List<AbstractPage> pagesToAnimatedToDelete = new ArrayList<>();
			final int index = this.subpagesList.indexOf(subPageToClose);

			if (index != -1) {
				this.subpagesList.remove(index);

				// Closing a page in any multi-pane mode also closes every page opened above it,
				// which sit at lower indices. Counting down keeps the remaining indices valid
				// while removing. With NONE, the pages above stay open.
				if (subPageToClose.getMultiPaneMode() != MultiPaneMode.NONE) {
					for (int i = index - 1; i >= 0; i--) {
						pagesToAnimatedToDelete.add(this.subpagesList.remove(i));
					}
				}

				// The pages above are closed first, each with its own animation, and then the page
				// itself.
				for (final AbstractPage pageToAnimateToDelete : pagesToAnimatedToDelete) {
					this.performCloseRemovedSubPage(pageToAnimateToDelete, true);
				}
				this.performCloseRemovedSubPage(subPageToClose, true);
			}
		}
	}

	/**
	 * Closes the specified subPage without animation
	 * @param subPageToClose the page to close
	 */
	public void closeSubPageWithoutAnimation(final AbstractPage subPageToClose) {
		this.subpagesList.remove(subPageToClose);
		this.performCloseRemovedSubPage(subPageToClose, false);
	}

	/**
	 * Closes the top page with an animation
	 * @return whether the top page was closed
	 */
	public boolean closeTopPage() {
		final AbstractPage topPage = this.getTopPage();
		// Returns false, leaving the page open, when the page refuses back-button closing.
		if (topPage != null && topPage.canBeClosedWithBackButton()) {
			topPage.closeSubPage();
			return true;
		}
		return false;
	}

	/**
	 * Get the current root page (top-level page)
	 * @return the current root page (top-level page)
	 */
	public AbstractRootPage getCurrentRootPage() {
		if (this.subpagesList.isEmpty()) {
			return null;
		}
		final AbstractPage lastPage = this.subpagesList.get(this.subpagesList.size() - 1);
		// Returns null when the bottom page is not a root page, even if pages are open.
		if (lastPage instanceof AbstractRootPage) {
			return (AbstractRootPage) lastPage;
		}
		return null;
	}

	/**
	 * @return the min width of the subpanes (in pixel)
	 */
	public int getMinSubPaneWidth() {
		return this.minSubPaneWidth;
	}

	/**
	 * Return the opened subpage with given class or null if no such page is open
	 * @param clazz the class of the page we are looking for
	 * @return the opened subpage with given class or null if no such page is open
	 */
	@SuppressWarnings("unchecked")
	public <T extends AbstractPage> T getPageWithClass(final Class<T> clazz) {
		if (clazz != null) {
			for (final AbstractPage tmpPage : this.subpagesList) {
				// The class must match exactly; subclasses of clazz are not returned.
				if (clazz.equals(tmpPage.getClass())) {
					return (T) tmpPage;
				}
			}
		}
		return null;
	}

	/**
	 * Get all the opened subpages
	 * The list should not be modified !
	 * @return all the opened subpages (top page is first of the list)
	 */
	public List<AbstractPage> getPagesList() {
		// This is the live list with the top page first. Changes made through it skip every layout
		// and visibility update.
		return this.subpagesList;
	}

	/**
	 * Get the second page on the stack (below top page)
	 * @return the second page on the stack (below top page) or null if there is none
	 */
	public AbstractPage getSecondTopPage() {
		if (this.subpagesList.size() < 2) {
			return null;
		}
		return this.subpagesList.get(1);
	}

	/**
	 * Get the current top sub page
	 * If a sub page was open, then that sub page becomes top-page.
	 * If a root page was open then that root page becomes top-page.
	 * The top-page is also the root page when no sub page was open
	 * @return the current top sub page or null if none exists
	 */
	@Nullable
	public AbstractPage getTopPage() {
		if (this.subpagesList.isEmpty()) {
			return null;
		}
		return this.subpagesList.get(0);
	}

	/**
	 * Get a list of the pages that are visible
	 * They should be the first item in the pagesList
	 * @return the pages that are visible
	 */
	public List<AbstractPage> getTopVisiblePages() {
		final ArrayList<AbstractPage> returnList = new ArrayList<>();
		for (final AbstractPage page : this.subpagesList) {
			if (page.getView().getVisibility() == View.VISIBLE) {
				returnList.add(page);
			} else {
				// Only the unbroken run of visible pages from the top is returned.
				break;
			}
		}
		return returnList;
	}

	/**
	 * Called when the back button is pressed
	 * See AbstractPage.interceptBackButtonAction
	 * @return whether it was intercepted
	 */
	public boolean interceptBackButtonAction() {
		final AbstractPage topPage = this.getTopPage();
		if (topPage != null) {
			return topPage.interceptBackButtonAction();
		}
		return false;
	}

	/**
	 * @return whether the current orientation is portrait or not
	 */
	public boolean isPortraitOrientation() {
		return this.portraitOrientation;
	}

	/**
	 * Calls the kill method of all opened sub pages
	 */
	public void kill() {
		// The pages stay in the list and their views stay attached.
		for (final AbstractPage pageToUpdate : this.subpagesList) {
			pageToUpdate.kill();
		}
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		this.mainContent = (FrameLayout) this.findViewById(R.id.main_view_main_content);
		this.mainContentEmptyHintTextView = this.findViewById(R.id.main_view_main_empty_hint_textview);
		final FrameLayout.LayoutParams emptyViewLayoutParams = (LayoutParams) this.mainContentEmptyHintTextView.getLayoutParams();
		// This runs before any measure pass, while the measured width is 0. getSubPaneWidth
		// therefore returns minSubPaneWidth, and the hint starts right of one minimum pane plus
		// the tabs.
		emptyViewLayoutParams.leftMargin = this.getSubPaneWidth() + this.tabsMargin;
		this.mainContentSeparatorViewLeft = this.findViewById(R.id.main_view_main_content_separator_view_left);
		this.mainContentSeparatorViewRight = this.findViewById(R.id.main_view_main_content_separator_view_right);
	}

	/**
	 * Opens the specified page to the screen
	 * If a page with an identical unique page ID is already opened, it is removed.
	 * If the new page is a root page, all other opened pages but the emergency page are closed
	 * @param newTopPage the already set up new page to open
	 */
	public void openPage(final AbstractPage newTopPage) {
		if (newTopPage == null) {
			return;
		}

		final String pageUniqueID = newTopPage.getPageUniqueID();

		// find and close any page with the same unique ID
		for (final AbstractPage existingPage : this.subpagesList) {
			if (pageUniqueID.equals(existingPage.getPageUniqueID())) {
				// close that page
				this.closeSubPageWithoutAnimation(existingPage);
				// The loop stops at the first match. The list was just changed, so iterating
				// further could throw ConcurrentModificationException.
				break;
			}
		}

		// close all sub pages if we are opening a root page
		this.attemptCloseAllSubPagesIfNecessary(newTopPage);

		// get the page we are opening on top of
		final AbstractPage oldTopPage = this.getTopPage();

		// update visibility
		this.updateAllPagesVisibility();

		// add the new page to the list
		this.subpagesList.add(0, newTopPage);

		// The size is taken once, so the top and lower pages move by the same distance.
		final int width = this.getWidth();
		final int height = this.getHeight();

		final FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		params.gravity = Gravity.LEFT | Gravity.TOP;

		// add the view of the new page Z-ordered above all other pages
		final View subPageView = newTopPage.getView();
		// The view is added last, so it is drawn above every other page.
		this.mainContent.addView(subPageView, params);
		// Margins are set before the in-animation starts, so the page slides into its final place.
		this.updateAllPagesMarginWithOrientation();

		final Runnable onTopPageAnimationEndRunnable = new Runnable() {

			@Override
			public void run() {
				MainViewPagesContainer.this.updateAllPagesMarginWithOrientation();
				MainViewPagesContainer.this.updateSeparatorVisibility(true);
				subPageView.clearAnimation();
				newTopPage.viewAdded();

				// make this page apply the soft input mode set when its current sub page was opened
				newTopPage.applySoftInputMode();

				newTopPage.viewDisplayed();
				MainViewPagesContainer.this.firePageOpened(newTopPage);
			}
		};

		final Animation topPageAnimation = this.createInAnimationForTopPage(newTopPage, width, height);

		if (topPageAnimation == null) {
			onTopPageAnimationEndRunnable.run();

		} else {
			topPageAnimation.setAnimationListener(new AnimationListener() {

				@Override
				public void onAnimationEnd(final Animation animation) {
					onTopPageAnimationEndRunnable.run();
				}

				@Override
				public void onAnimationRepeat(final Animation animation) {
				}

				@Override
				public void onAnimationStart(final Animation animation) {
				}
			});
			subPageView.startAnimation(topPageAnimation);
		}

		if (oldTopPage != null) {
			final Animation pageAnimation = this.createInAnimationForLowerPage(newTopPage, width);
			// only if there is an animation
			if (pageAnimation != null) {
				oldTopPage.getView().startAnimation(pageAnimation);
			}
		}
	}

	/**
	 * Sets the minimum width for a pages side pane
	 * @param minSubPaneWidth the minimum width for a pages side pane
	 */
	public void setMinSubPaneWidth(final int minSubPaneWidth) {
		this.minSubPaneWidth = minSubPaneWidth;
		// Multi-pane needs room for two minimum panes plus the tabs. A minimum of 300 and tabs of
		// 60 give 660, so only widths above 660 allow it.
		this.multiPaneWidthThreshold = 2 * this.minSubPaneWidth + this.tabsMargin;
	}

	/**
	 * Set the runnable to run when the view's orientation changes
	 * @param onOrientationChangeRunnable the runnable to run when the view's orientation changes
	 */
	public void setOnOrientationChangeRunnable(final Runnable onOrientationChangeRunnable) {
		this.onOrientationChangeRunnable = onOrientationChangeRunnable;
	}

	/**
	 * Set the page change listener
	 * @param pageChangeListener the page change listener
	 */
	public void setPageChangeListener(final MainViewPagesContainerPageChangeListener pageChangeListener) {
		this.pageChangeListener = pageChangeListener;
	}
}
