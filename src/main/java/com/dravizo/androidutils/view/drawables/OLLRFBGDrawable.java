package com.dravizo.androidutils.view.drawables;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewParent;

import com.dravizo.androidutils.AndroidUtils;
import com.dravizo.androidutils.view.uicomponents.listview.OLLAListView;
import com.dravizo.androidutils.view.uicomponents.listview.PullToRefreshListViewContainer;

/**
 * A custom Drawable class designed to be used a view background
 * In short, this drawable is:
 * - a rounded rectangle of a solid color (or NO background)
 * - with a custom solid color border of custom thickness (or NO border)
 * - with an animated ripple effect originating from the last touch event x y position
 *
 * Depending on the desired effect, this background can be set using one of the create...() static methods
 */
public class OLLRFBGDrawable extends Drawable{

	//everything is based on this duration
	private static final long ANIMATION_DURATION = 300;

	/**
	 * A non-transparent light gray color to be used as border/ripple color
	 */
	public static final int BORDER_COLOR_LIGHT = 0xFFcccccc;

	//a buffer object of reuse
	private final Paint bufferedPaint = new Paint();

	//the view to draw for
	private @NonNull final View view;


	//the last time of pressing / releasing uses to animate background highlight & ripple
	private boolean lastStateChangeWasPressed = false;
	/**
	 * -1 means the event has not happened yet. releaseTime >= pressTime means released;
	 * releaseTime < pressTime means currently held.
	 */
	private long pressTime;
	private long releaseTime;

	/**
	 * Stays false until the first onStateChange, so the base background draws light gray until a
	 * state is delivered.
	 */
	private boolean enabledState;

	//the last touch x y position to be used as ripple center
	private float lastTouchX;
	/**
	 * A lastTouchX of -1 means no touch has been recorded yet, and both getters then fall back to
	 * the canvas centre.
	 */
	private float lastTouchY;

	//parameters;

	private int backgroundColor;
	private float backgroundOutlineThickness;
	private int backgroundOutlineColor;
	private float backgroundRoundingRadius;


	private int rippleColor;
	private float backgroundHighlightMaxAlpha;
	private float rippleMaxAlpha;
	private float rippleMinRadius;
	private float rippleMaxRadius;

	//creates a base background object for the given view
	private OLLRFBGDrawable(@NonNull View view, boolean useLastTouchXYForRipple){
		// These are defaults only. Every factory method overwrites the background, outline and
		// ripple colors.
		this.backgroundColor = Color.GRAY;
		this.backgroundOutlineThickness = 1;
		this.backgroundOutlineColor = Color.DKGRAY;
		this.rippleColor = Color.WHITE;

		this.backgroundHighlightMaxAlpha = 0.15f;
		this.rippleMaxAlpha = 0.3f;

		this.lastTouchX = -1;
		this.lastTouchY = -1;

		this.pressTime = -1;
		this.releaseTime = -1;

		this.enabledState = false;

		this.bufferedPaint.setFlags(Paint.ANTI_ALIAS_FLAG);

		// save view
		this.view = view;


		// These dip setters read this.view's context, so they must follow the view assignment.
		this.setBackgroundRoundingRadiusDip(4);
		this.setRippleMinRadiusDip(24);
		this.setRippleMaxRadiusDip(96);

		//if the drawable should use last touch event for ripple center
		if(useLastTouchXYForRipple){
			//set up a listener to set last touch event location
			view.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					setLastTouchXY(event.getX(), event.getY());
					// Returning false leaves the event to the view, so clicks and the pressed
					// state still work. Every event, including the final up, overwrites the
					// position, so the ripple is centred where the finger lifted. This listener
					// replaces any touch listener already set on the view.
					return false;
				}
			});
		}
	}

	/**
	 * Creates a default background (light) and sets it to the given view
	 *
	 * @param useRectangleBackground if true, the background will be rectangle, of rounded.
	 * @param hasBorder if the background will have a gray border
	 * @param context the view's associated context
	 * @param view the view to set the background to
	 * @return the drawable background that was created
	 */
	private static @NonNull OLLRFBGDrawable createLightBg(boolean useRectangleBackground, boolean hasBorder, @NonNull Context context, @NonNull View view, boolean useLastTouchXYForRipple) {
		// A recycled drawable keeps its earlier settings. The rounding radius is changed only for
		// rectangles, so a view made square before stays square, and useLastTouchXYForRipple has
		// no effect on a recycled drawable.
		OLLRFBGDrawable drawable = OLLRFBGDrawable.createOrRecycleForView(view, useLastTouchXYForRipple);

		if(useRectangleBackground){
			drawable.setBackgroundRoundingRadiusDip(0);
		}

		//transparent background
		drawable.setBackgroundColor(Color.TRANSPARENT);

		if(hasBorder){
			drawable.setBackgroundOutlineColor(0xFF777777);
		}
		else{
			drawable.setBackgroundOutlineColor(Color.TRANSPARENT);
		}

		drawable.setRippleColor(RIPPLE_COLOR_LIGHT_BG);

		AndroidUtils.setBackgroundDrawable(view, drawable);

		return drawable;
	}

	/**
	 * Creates or recycles a RFBG drawable for the given view
	 *
	 * @param view the view where the RFBG drawable will be put as background
	 * @return the drawable background that was created (or recycled)
	 */
	private static OLLRFBGDrawable createOrRecycleForView(@NonNull View view, boolean useLastTouchXYForRipple) {
		// Reusing the drawable keeps its press and release times, so a running animation is not
		// restarted.
		Drawable currentViewBg = view.getBackground();
		if(currentViewBg instanceof OLLRFBGDrawable){
			return (OLLRFBGDrawable) currentViewBg;
		}
		return new OLLRFBGDrawable(view, useLastTouchXYForRipple);
	}

	private static @NonNull OLLRFBGDrawable createRoundDarkBg(@NonNull View view, boolean useLastTouchXYForRipple, @Nullable Integer backgroundColor, @Nullable Integer outlineColor) {
		OLLRFBGDrawable drawable = OLLRFBGDrawable.createOrRecycleForView(view, useLastTouchXYForRipple);

		// A null color becomes transparent, which makes the matching draw step skip entirely.
		drawable.setBackgroundColor(backgroundColor == null ? Color.TRANSPARENT : backgroundColor);
		drawable.setBackgroundOutlineColor(outlineColor == null ? Color.TRANSPARENT : outlineColor);

		drawable.setRippleColor(OLLRFBGDrawable.RIPPLE_COLOR_DARK_BG);

		AndroidUtils.setBackgroundDrawable(view, drawable);

		return drawable;
	}


	public static @NonNull OLLRFBGDrawable createRoundDarkBgLightBorder(@NonNull View view){
		return OLLRFBGDrawable.createRoundDarkBgLightBorder(view, true);
	}

	public static @NonNull OLLRFBGDrawable createRoundDarkBgLightBorder(@NonNull View view, boolean useLastTouchXYForRipple){
		return OLLRFBGDrawable.createRoundDarkBg(view, useLastTouchXYForRipple, null, OLLRFBGDrawable.BORDER_COLOR_LIGHT);
	}

	public static @NonNull OLLRFBGDrawable createRoundDarkBgLightBorder(@NonNull View view, boolean useLastTouchXYForRipple, @Nullable Integer backgroundColor) {
		return OLLRFBGDrawable.createRoundDarkBg(view, useLastTouchXYForRipple, backgroundColor, OLLRFBGDrawable.BORDER_COLOR_LIGHT);
	}

	public static @NonNull OLLRFBGDrawable createRoundDarkBgNoBorder(@NonNull View view, boolean useLastTouchXYForRipple) {
		return OLLRFBGDrawable.createRoundDarkBg(view, useLastTouchXYForRipple, null, null);
	}


	/**
	 * Creates a round light background view with a gray border for the given view
	 *
	 * WARNING: the given view must have a non-null Context instance
	 *
	 * @param view the view to set the background to
	 * @return the drawable background that was created
	 */
	public static @NonNull OLLRFBGDrawable createRoundLightBgBorder(@NonNull View view) {
		return OLLRFBGDrawable.createLightBg(false, true, view.getContext(), view, true);
	}


	/**
	 * Creates a round light background view without a border for the given view
	 *
	 * WARNING: the given view must have a non-null Context instance
	 *
	 * @param view the view to set the background to
	 * @return the drawable background that was created
	 */
	public static @NonNull OLLRFBGDrawable createRoundLightBgNoBorder(@NonNull View view) {
		return OLLRFBGDrawable.createLightBg(false, false, view.getContext(), view, true);
	}

	/**
	 * Creates a square dark background view without a border for the given view
	 *
	 * WARNING: the given view must have a non-null Context instance
	 *
	 * @param view the view to set the background to
	 * @return the drawable background that was created
	 */
	public static @NonNull OLLRFBGDrawable createSquareDarkBgNoBorder(@NonNull View view){
		return OLLRFBGDrawable.createSquareDarkBgNoBorder(view, true);
	}

	public static @NonNull OLLRFBGDrawable createSquareDarkBgNoBorder(@NonNull View view, boolean useLastTouchXYForRipple) {
		OLLRFBGDrawable drawable = OLLRFBGDrawable.createOrRecycleForView(view, useLastTouchXYForRipple);
		drawable.setBackgroundRoundingRadiusDip(0);
		drawable.setBackgroundColor(Color.TRANSPARENT);
		drawable.setBackgroundOutlineColor(Color.TRANSPARENT);
		drawable.setRippleColor(OLLRFBGDrawable.RIPPLE_COLOR_DARK_BG);
		AndroidUtils.setBackgroundDrawable(view, drawable);
		return drawable;
	}


	/**
	 * Creates a square light background view with a gray border for the given view
	 *
	 * WARNING: the given view must have a non-null Context instance
	 *
	 * @param view the view to set the background to
	 * @return the drawable background that was created
	 */
	public static @NonNull OLLRFBGDrawable createSquareLightBgBorder(@NonNull View view) {
		return OLLRFBGDrawable.createLightBg(true, true, view.getContext(), view, true);
	}


	/**
	 * Creates a square light background view without a border for the given view
	 *
	 * WARNING: the given view must have a non-null Context instance
	 *
	 * @param view the view to set the background to
	 * @return the drawable background that was created
	 */
	public static @NonNull OLLRFBGDrawable createSquareLightBgNoBorder(@NonNull View view) {
		return OLLRFBGDrawable.createSquareLightBgNoBorder(view, true);
	}


	public static @NonNull OLLRFBGDrawable createSquareLightBgNoBorder(@NonNull View view, boolean useLastTouchXYForRipple) {
		return OLLRFBGDrawable.createLightBg(true, false, view.getContext(), view, useLastTouchXYForRipple);
	}


	/*
	 * Utils methods for ripple & highlight drawing
	 */

	/**
	 * Returns the last scroll start time of the closest OLLAListView among the view and its parents (or 0 if there is none)
	 *
	 * @param view the browsing view
	 * @return the parent's last ListView last scroll start time
	 */
	private static long getParentListViewLastScrollStartTime(View view){
		// Walks up the parents. The 0 returned at the root never exceeds a pressTime taken from
		// the clock, so it never suppresses the ripple.
		if(view instanceof OLLAListView){
			return ((OLLAListView)view).getLastScrollStartTime();
		}
		ViewParent viewParent = view.getParent();
		if(viewParent instanceof View){
			return OLLRFBGDrawable.getParentListViewLastScrollStartTime((View)viewParent);
		}
		else{
			return 0;
		}
	}

	/**
	 * Returns the last pull-to-refresh start time of the closest PullToRefreshListViewContainer among the view and its parents (or 0 if there is none)
	 *
	 * @param view the browsing view
	 * @return the parent's last pull-to-refresh to refreshing start time
	 */
	private static long getParentPullToRefreshListViewContainerLastPullToRefreshStartTime(View view){
		if(view instanceof PullToRefreshListViewContainer){
			return ((PullToRefreshListViewContainer)view).getLastPullToRefreshStartTime();
		}
		ViewParent viewParent = view.getParent();
		if(viewParent instanceof View){
			return OLLRFBGDrawable.getParentPullToRefreshListViewContainerLastPullToRefreshStartTime((View)viewParent);
		}
		else{
			return 0;
		}
	}

	/**
	 * Returns if the point is in view x y
	 * @param canvas the current canvas (cannot be null)
	 * @param x X position of the point
	 * @param y Y position of the point
	 * @return true if the point is in view x y, false otherwise
	 */
	private boolean isPointInView(Canvas canvas, float x, float y) {
		// Coordinates are truncated to int, and Rect.contains excludes the right and bottom edges.
		// An empty canvas contains no point, even the centre fallback.
		Rect viewRect = new Rect(0, 0, canvas.getWidth(), canvas.getHeight());
		return viewRect.contains((int)x, (int)y);
	}



	@Override
	public void draw(@NonNull Canvas canvas) {
		this.drawBaseBackground(canvas);
		this.drawBaseBackgroundOutline(canvas);

		boolean requestOtherDraws = false;

		// The highlight is drawn before the ripple so the ripple sits on top. Both calls run every
		// frame, since each reports its own animation.
		if(this.drawBackgroundHighlight(canvas)){
			requestOtherDraws = true;
		}
		if(this.drawRipple(canvas)){
			requestOtherDraws = true;
		}

		if(requestOtherDraws){
			//request a draw since there is an animation
			this.invalidateSelf();
		}
	}

	/**
	 * Draws the base background for the view (if backgroundColor != Color.TRANSPARENT)
	 * - the view is drawn as a rounded view with radius backgroundRoundingRadius
	 *
	 * @param canvas the canvas to draw on
	 */
	private void drawBaseBackground(Canvas canvas){
		if(this.backgroundColor != Color.TRANSPARENT){
			this.bufferedPaint.setStyle(Paint.Style.FILL);

			if(this.enabledState){
				this.bufferedPaint.setColor(this.backgroundColor);
			}
			else{
				// Disabled views draw light gray instead of the configured color, but only when a
				// background color is set at all.
				this.bufferedPaint.setColor(Color.LTGRAY);
			}

			canvas.drawRoundRect(new RectF(0, 0, canvas.getWidth(), canvas.getHeight()), this.backgroundRoundingRadius, this.backgroundRoundingRadius, this.bufferedPaint);
		}
	}


	/**
	 * Draws the base background outline (if backgroundOutlineColor != Color.TRANSPARENT)
	 * - the view is drawn as a rounded view with radius backgroundRoundingRadius
	 *
	 * @param canvas the canvas to draw on
	 */
	private void drawBaseBackgroundOutline(Canvas canvas) {
		if(this.backgroundOutlineColor != Color.TRANSPARENT){
			this.bufferedPaint.setStyle(Paint.Style.STROKE);
			this.bufferedPaint.setColor(this.backgroundOutlineColor);
			// The stroke is centred on the bounds edge, so about half the thickness falls outside
			// the canvas.
			this.bufferedPaint.setStrokeWidth(this.backgroundOutlineThickness);

			canvas.drawRoundRect(new RectF(0, 0, canvas.getWidth(), canvas.getHeight()), this.backgroundRoundingRadius, this.backgroundRoundingRadius, this.bufferedPaint);
		}
	}

	/**
	 * Draws the ripple
	 *
	 * @param canvas the canvas to draw on
	 * @return true if the ripple was drawn, false otherwise
	 */
	private boolean drawRipple(Canvas canvas) {
		//check if a ripple at this view's location happened
		if(!isPointInView(canvas, this.getLastTouchX(canvas), this.getLastTouchY(canvas))
				|| this.releaseTime == -1 || this.pressTime == -1 || this.releaseTime < this.pressTime
				|| this.rippleColor == Color.TRANSPARENT
				//if a pull-to-refresh has started, do not start a ripple
				|| (OLLRFBGDrawable.getParentPullToRefreshListViewContainerLastPullToRefreshStartTime(this.view) > this.pressTime)
				//if a scroll has started, do not start a ripple
				|| (OLLRFBGDrawable.getParentListViewLastScrollStartTime(this.view) > this.pressTime) ){

			// No ripple is drawn while the view is held (release older than press), before a full
			// press and release, for a touch outside the canvas, or when a scroll or
			// pull-to-refresh began after the press.
			return false;
		}

		long now = System.currentTimeMillis();
		long endTime = this.releaseTime;
		long elapsedTime = now - endTime;

		//once the animation duration has passed, no ripple is drawn
		if(elapsedTime <= ANIMATION_DURATION){
			// Linear progress since release, from 0 to 1. With 150 ms elapsed, scaling is 0.5 and
			// the radius is halfway between min and max: 60 dip with the 24 and 96 dip defaults.
			// Alpha is 0.3 * 0.5 = 0.15, which gives 38 of 255.
			float rippleScaling = elapsedTime / ((float)ANIMATION_DURATION);
			float rippleRadius = this.rippleMinRadius + (this.rippleMaxRadius - this.rippleMinRadius) * rippleScaling;

			this.bufferedPaint.setStyle(Paint.Style.FILL);
			this.bufferedPaint.setColor(this.rippleColor);
			float rippleAlpha = this.rippleMaxAlpha * (1 - rippleScaling);
			// Must come after setColor, because setColor also overwrites the paint's alpha with
			// the color's own.
			this.bufferedPaint.setAlpha((int) (rippleAlpha * 255));

			canvas.drawCircle(getLastTouchX(canvas), getLastTouchY(canvas), rippleRadius, this.bufferedPaint);

			return true;
		}

		return false;
	}

	/**
	 * Draws the background highlight (if the pressing animation has been performed)
	 *
	 * @param canvas the canvas to draw on
	 * @return true if the background highlight was drawn, false otherwise
	 */
	private boolean drawBackgroundHighlight(Canvas canvas) {
		//check if the button is currently pressed or has been pressed
		if(this.pressTime == -1 || this.rippleColor == Color.TRANSPARENT){
			// pressTime stays -1 until the first press, so no highlight is drawn before it.
			return false;
		}

		//set background as plain
		this.bufferedPaint.setStyle(Paint.Style.FILL);

		long now = System.currentTimeMillis();
		Float scale = null;

		// Once released, the highlight fades from full to zero over ANIMATION_DURATION. While
		// held, it ramps up over the same duration, then stays full and keeps returning true, so
		// redraws continue as long as the press lasts.
		if(this.releaseTime >= this.pressTime){
			long elapsedTimeSinceRelease = now - this.releaseTime;
			// This uses < while drawRipple uses <=, so at exactly ANIMATION_DURATION the highlight
			// is over but the ripple still draws one frame at alpha 0.
			if(elapsedTimeSinceRelease < ANIMATION_DURATION){
				//release animation is not over
				scale = (1 - elapsedTimeSinceRelease / ((float)ANIMATION_DURATION));
			}
		}
		else{ //the button is still pressed (not released)
			long elapsedTimeSincePress = now - this.pressTime;
			scale = Math.min(1, (elapsedTimeSincePress / ((float)ANIMATION_DURATION)));
		}

		if(scale == null){ //no animation
			return false;
		}

		//the highlight uses the ripple color
		this.bufferedPaint.setColor(this.rippleColor);

		//the alpha is dependent on the current animation time. Linear scaling
		this.bufferedPaint.setAlpha((int) (scale * this.backgroundHighlightMaxAlpha * 255));

		// With 150 ms held, scale 0.5 gives alpha 0.5 * 0.15 * 255 = 19.
		canvas.drawRoundRect(new RectF(0, 0, canvas.getWidth(), canvas.getHeight()), this.backgroundRoundingRadius, this.backgroundRoundingRadius, this.bufferedPaint);

		return true;
	}


	@Override
	public int getOpacity() {
		// Translucent because the highlight, the ripple and the rounded corners leave pixels
		// partly transparent.
		return PixelFormat.TRANSLUCENT;
	}

	public float getLastTouchX(Canvas canvas) {
		if(this.lastTouchX == -1){ //invalid => center
			// Integer division: a width of 101 gives 50.
			return canvas.getWidth() / 2;
		}
		return this.lastTouchX;
	}

	public float getLastTouchY(Canvas canvas) {
		if(this.lastTouchX == -1){ //invalid => center
			return canvas.getHeight() / 2;
		}
		return this.lastTouchY;
	}

	@Override
	public boolean isStateful() {
		return true;
	}

	@Override
	protected boolean onStateChange(int[] stateSet) {
		boolean isPressedState = false;
		// Recomputed from scratch on each call. A state set without state_enabled makes the base
		// background draw in light gray.
		this.enabledState = false;

		for(int state : stateSet){
			if(state == android.R.attr.state_pressed){
				isPressedState = true;
			}
			if(state == android.R.attr.state_enabled){
				this.enabledState = true;
			}
		}

		if(isPressedState){
			// onStateChange can run repeatedly while pressed, for example on other state changes,
			// so pressTime is taken only on the transition into pressed.
			if(!this.lastStateChangeWasPressed){
				this.lastStateChangeWasPressed = true;

				this.pressTime = System.currentTimeMillis();
				this.invalidateSelf();
			}
		}
		else if(this.lastStateChangeWasPressed){ //no longer pressed
			this.lastStateChangeWasPressed = false;

			this.releaseTime = System.currentTimeMillis();
			this.invalidateSelf();
		}

		// The return value comes from the base class. The redraw for a press or release is
		// requested explicitly above.
		return super.onStateChange(stateSet);
	}

	/**
	 * Ignored, so alpha set on this drawable does not change how it draws.
	 */
	@Override
	public void setAlpha(int alpha) {
		//UNSUPPORTED
	}

	@Override
	public void setColorFilter(ColorFilter cf) {
		//UNSUPPORTED
	}

	public void setBackgroundColor(int backgroundColor) {
		this.backgroundColor = backgroundColor;
	}

	public void setBackgroundHighlightMaxAlpha(float backgroundHighlightMaxAlpha) {
		this.backgroundHighlightMaxAlpha = backgroundHighlightMaxAlpha;
	}

	public void setBackgroundOutlineColor(int backgroundOutlineColor) {
		this.backgroundOutlineColor = backgroundOutlineColor;
	}

	/**
	 * Sets the outline thickness in dip unit
	 * @param backgroundOutlineThicknessDip the outline thickness in dip unit
	 */
	public void setBackgroundOutlineThicknessDip(float backgroundOutlineThicknessDip) {
		// The conversion uses the view's context, so that context must be non-null.
		this.backgroundOutlineThickness = AndroidUtils.dipToPixels(this.view.getContext(), backgroundOutlineThicknessDip);
	}

	/**
	 * Sets the outline thickness in pixels unit
	 * @param backgroundOutlineThicknessPixels the outline thickness in pixels unit
	 */
	public void setBackgroundOutlineThicknessPx(float backgroundOutlineThicknessPixels) {
		this.backgroundOutlineThickness = backgroundOutlineThicknessPixels;
	}

	/**
	 * Sets the background rounding radius in pixels unit
	 * @param backgroundRoundingRadius the background rounding radius in pixels unit
	 */
	public void setBackgroundRoundingRadius(float backgroundRoundingRadius) {
		this.backgroundRoundingRadius = backgroundRoundingRadius;
	}

	/**
	 * Sets the background rounding radius in dip unit
	 * @param backgroundRoundingRadiusDip the background rounding radius in dip unit
	 */
	public void setBackgroundRoundingRadiusDip(int backgroundRoundingRadiusDip) {
		this.backgroundRoundingRadius = AndroidUtils.dipToPixels(this.view.getContext(), backgroundRoundingRadiusDip);
	}

	public void setLastTouchXY(float x, float y) {
		this.lastTouchX = x;
		this.lastTouchY = y;
	}

	public void setRippleColor(int rippleColor) {
		this.rippleColor = rippleColor;
	}

	public void setRippleMaxAlpha(float rippleMaxAlpha) {
		this.rippleMaxAlpha = rippleMaxAlpha;
	}


	/**
	 * Sets the max ripple radius in pixels unit
	 * @param rippleMaxRadius the max ripple radius in pixels unit
	 */
	public void setRippleMaxRadius(float rippleMaxRadius) {
		this.rippleMaxRadius = rippleMaxRadius;
	}

	/**
	 * Sets the max ripple radius in dip unit
	 * @param rippleMaxRadiusDip the max ripple radius in dip unit
	 */
	public void setRippleMaxRadiusDip(int rippleMaxRadiusDip) {
		this.rippleMaxRadius = AndroidUtils.dipToPixels(this.view.getContext(), rippleMaxRadiusDip);
	}

	/**
	 * Sets the min ripple radius in dip unit
	 * @param rippleMinRadiusDip the min ripple radius in dip unit
	 */
	public void setRippleMinRadiusDip(int rippleMinRadiusDip) {
		this.rippleMinRadius = AndroidUtils.dipToPixels(this.view.getContext(), rippleMinRadiusDip);
	}




	//the common preset colors for the ripple

	public static final int RIPPLE_COLOR_LIGHT_BG = Color.DKGRAY;
	public static final int RIPPLE_COLOR_DARK_BG = Color.WHITE;
}
