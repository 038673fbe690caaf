package com.dravizo.androidutils.view.uicomponents;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.Button;

/**
 * Button that acts only once it has been held down for {@link #LONG_PRESS_DURATION_MS}.
 */
public class LongPressableButton extends Button {
	
	/** how long the button must be held */
	public static final long LONG_PRESS_DURATION_MS = 2000;
	
	/**
	 * Listener of achieved long presses.
	 */
	public interface OnLongPressAchievedListener {
		
		/**
		 * The button was held long enough.
		 */
		void onLongPressAchieved();
	}
	
	private OnLongPressAchievedListener onLongPressAchievedListener;
	
	private final Runnable longPressAchieved = new Runnable() {
		@Override
		public void run() {
			if (LongPressableButton.this.onLongPressAchievedListener != null) {
				LongPressableButton.this.onLongPressAchievedListener.onLongPressAchieved();
			}
		}
	};
	
	
	public LongPressableButton(Context context) {
		super(context);
	}
	
	public LongPressableButton(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	
	/**
	 * @param listener told when the button was held long enough
	 */
	public void setOnLongPressAchievedListener(OnLongPressAchievedListener listener) {
		this.onLongPressAchievedListener = listener;
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				this.postDelayed(this.longPressAchieved, LONG_PRESS_DURATION_MS);
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				this.removeCallbacks(this.longPressAchieved);
				break;
			default:
				break;
		}
		return super.onTouchEvent(event);
	}
}
