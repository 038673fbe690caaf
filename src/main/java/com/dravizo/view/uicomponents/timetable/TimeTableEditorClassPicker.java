/*
 * Shows a bar of course buttons under a timetable. Dragging a button up past the bar's top edge
 * starts creating a time slot, and the subclass draws that feedback through the abstract hooks.
 * Button touches are shifted into shared coordinates and passed to one listener, which runs a
 * three-state machine: idle, dragging over the timetable, and dragging back over the bar (the
 * trash bin). That listener reads the course id, color and name stored by the last touched button,
 * plus pointerDown and currentState. setAvailableCoursesList must run before
 * addAvailableSchoolCourse, because it creates both lists that the latter scans.
 */
package com.dravizo.view.uicomponents.timetable;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dravizo.R;
import com.dravizo.androidutils.AndroidImageLoaderUtils;
import com.dravizo.androidutils.AndroidUtils;
import com.dravizo.androidutils.view.listeners.OLLAOnClickListener;
import com.dravizo.androidutils.view.listeners.OLLAUIActionListenerCallback;
import com.dravizo.androidutils.view.uicomponents.ViewWithFlatScaledBackground;
import com.dravizo.controller.OLLController;
import com.dravizo.controller.mainactivity.MainActivity;
import com.dravizo.controller.service.analytics.OLLAAppAction;
import com.dravizo.controller.service.schedule.eventinfo.SchoolCourseInfo;
import com.dravizo.studentlifemobileapi.resource.SchoolCourse;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

// touch listeners are used instead of click listeners for the drag and drop of the course buttons
@SuppressLint("ClickableViewAccessibility")
public abstract class TimeTableEditorClassPicker extends LinearLayout {
	
	/**
	 * Values for currentState, read by setCurrentState and manageTouchEvent.
	 */
	static final int STATE_IDDLE = 0;
	
	/**
	 * The two dragging states: the pointer is above the top edge of the view that delivered the
	 * event (negative y), or back inside it.
	 */
	static final int STATE_DRAGGING_TIMESLOT_OVER_TIMETABLE = 1;
	static final int STATE_DRAGGING_TIMESLOT_OVER_TRASHBIN = 2;
	
	
	/**
	 * After setAvailableCoursesList, the last child of this row is always the "new class" button,
	 * and addAvailableSchoolCourse inserts before it.
	 */
	private LinearLayout coursesButtonsContainer;
	/**
	 * Its horizontal scroll offset is subtracted when button touch coordinates are translated.
	 */
	private HorizontalScrollView containerScrollView;
	
	
	
	//load this value in initGUI
	private int buttonHeight = 0;
	/**
	 * Pixel sizes read in initGUI. createButton uses them, so every button must be built after
	 * initGUI, which both constructors call first.
	 */
	private int buttonPadding = 0;
	private int buttonImageSize = 0;
	private int buttonWidth;
	
	/**
	 * The idle color is used both when idle and when over the timetable; the active color is used
	 * only over the trash bin.
	 */
	private int backgroundIddleColor;
	private int backgroundActiveColor;
	
	/**
	 * setCurrentState switches this text between the add and remove hints.
	 */
	private TextView hintTextView;
	private String textHintAdd = "";
	private String textHintRemove = "";
	
	
	/**
	 * Shown in place of the scroll view while a slot is being dragged.
	 */
	private ViewWithFlatScaledBackground trashBinImageView;
	
	
	/**
	 * Set by setAvailableCoursesList; addedSchoolCoursesList holds courses appended later and is
	 * reset to empty on each setAvailableCoursesList call.
	 */
	private List<SchoolCourseInfo> availableCoursesList;
	private List<SchoolCourse> addedSchoolCoursesList;
	// -1 means no course is being added
	private int currentAddingCourseId = -1;
	/**
	 * Color and code of the touched course, passed to createMobileNewTimeSlotUI; they only matter
	 * while currentAddingCourseId is not -1.
	 */
	private int currentAddingCourseColor = 0;
	private String currentAddingCourseName = null;
	
	/**
	 * Starts at 0, which is STATE_IDDLE, before any call to setCurrentState.
	 */
	private int currentState;
	
	
	@SuppressWarnings("unused")
	public TimeTableEditorClassPicker(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.initGUI();
	}
	
	public TimeTableEditorClassPicker(Context context) {
		super(context);
		this.initGUI();
	}
	
	
	/**
	 * Creates a new button 
	 * @return
	 */
	private Button createButton(){
		// Base button: one ellipsized line of white text at the bottom, with a fixed size of
		// buttonWidth by buttonHeight in LinearLayout params.
		Button button = new Button(this.coursesButtonsContainer.getContext());
		button.setLines(1);
		button.setMaxLines(1);
		button.setEllipsize(TextUtils.TruncateAt.END);
		button.setTextColor(Color.WHITE);
		button.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
		button.setPadding(buttonPadding, 0, buttonPadding, 0);
		button.setLayoutParams(new LayoutParams(buttonWidth, buttonHeight));
		return button;
	}
	
	/**
	 * Creates a new button
	 * @param drawableResId
	 * @return
	 */
	private Button createButton(int drawableResId){
		return createButton(AndroidUtils.getDrawable(getContext(), drawableResId));
	}
	
	/**
	 * Creates a new button with a given drawable
	 * @param drawable
	 * @return
	 */
	private Button createButton(Drawable drawable){
		Button button = createButton();
		this.setButtonTopDrawable(drawable, button);
		return button;
	}
	
	/**
	 * Creates a new button with an image taken from a given URL
	 * @param iconUrl
	 * @return
	 */
	private Button createButton(String iconUrl){
		// A null URL falls back to the bundled default course icon.
		if(iconUrl == null){
			return this.createButton(R.drawable.flat_course_icon_0);
		}

		final Button button = createButton();
		
		// Assumes the hosting context is a MainActivity.
		OLLController controller = ((MainActivity)this.getContext()).getController();
		// With no controller, the button stays without an icon.
		if(controller == null){
			return button;
		}
		
		// load image on button
		controller.loadImageFromURL(
				iconUrl,
				new Target() {
					// Nothing is shown while loading, so the button has no icon until the bitmap
					// arrives.
					@Override
					public void onPrepareLoad(Drawable placeHolderDrawable) {
					}
					
					@Override
					public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
						// The drawable is applied on the UI thread, because this callback may run
						// off it.
						final BitmapDrawable bmd = new BitmapDrawable(bitmap);
						AndroidUtils.runOnUIThread(TimeTableEditorClassPicker.this, new Runnable() {
							
							@Override
							public void run() {
								setButtonTopDrawable(bmd, button);
								
							}
						});
						
					}
					
					// On failure the button keeps no icon.
					@Override
					public void onBitmapFailed(Drawable errorDrawable) {
					}
				});
		
		// Returned at once; the icon is set later, when the load finishes.
		return button;
	}
	
	/**
	 * Creates a button from a schoolCourse
	 * @param schoolCourse
	 * @param color
	 * @param iconUrl
	 * @return
	 */
	private Button createButtonFromSchoolCourse(final SchoolCourse schoolCourse, final int color, final String iconUrl){
		
		final Button button = createButton(iconUrl);
		
		button.setText(schoolCourse.course_code);
		
		// set as listener to start dragging
		button.setOnTouchListener(new OnTouchListener() {
			
			// Every touch event, including the down, records this course as the one being added
			// before forwarding.
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				
				//listen to to touch event to create the feedback for the timeslot that we are creating
				currentAddingCourseId = schoolCourse.local_id;
				currentAddingCourseColor = color;
				currentAddingCourseName = schoolCourse.course_code;
				// Moves x from the button's frame into the scrolled row's visible frame. Example:
				// button left 300, touch x 20, scroll 100 gives 220. Y stays in the button's
				// frame, so y below 0 means above the button's top.
				MotionEvent newEvent = MotionEvent.obtain(event.getDownTime(), event.getEventTime(), event.getAction(), button.getLeft()+event.getX()-containerScrollView.getScrollX() , event.getY(), event.getMetaState());
				boolean returnValue = onTouchListener.onTouch(v, newEvent);
				// The copy comes from the MotionEvent pool, so it is recycled once the listener
				// returns.
				newEvent.recycle();
				return returnValue;
			}
		});
		
		return button;
	}
	
	/**
	 * Creates a button from a SchoolCourseInfo
	 * @param schoolCourseInfo
	 * @return
	 */
	private Button createButtonFromSchoolCourseInfo(SchoolCourseInfo schoolCourseInfo){
		return createButtonFromSchoolCourse(schoolCourseInfo.course, schoolCourseInfo.color, schoolCourseInfo.iconUrl);
	}
	
	
	
	/**
	 * Builds a vertical stack of hint text, the scroll view holding the button row, and the hidden
	 * trash bin, then loads all sizes and colors.
	 */
	private void initGUI(){
		
		this.setOrientation(VERTICAL);
		
		this.containerScrollView = new HorizontalScrollView(this.getContext());
		this.containerScrollView.setHorizontalScrollBarEnabled(false);
		
		this.coursesButtonsContainer = new LinearLayout(this.getContext());
		this.coursesButtonsContainer.setOrientation(HORIZONTAL);
		
		
		// Height of the hint text row.
		final int containerHeight = getResources().getDimensionPixelSize(R.dimen.timetable_class_picker_text_height);
		final int bigTextSize = getResources().getDimensionPixelSize(R.dimen.timetable_class_picker_text_size);
		
		this.textHintAdd = getResources().getText(R.string.timetable_classpicker_hint_add_text).toString();
		this.textHintRemove = getResources().getText(R.string.timetable_classpicker_hint_remove_text).toString();
		
		
		buttonWidth = getResources().getDimensionPixelSize(R.dimen.timetable_class_picker_class_button_width);
		this.buttonHeight = getResources().getDimensionPixelSize(R.dimen.timetable_class_picker_class_button_height);
		this.buttonPadding = getResources().getDimensionPixelSize(R.dimen.timetable_class_picker_class_button_horiz_padding);
		
		this.buttonImageSize = getResources().getDimensionPixelSize(R.dimen.timetable_class_picker_class_button_image_size);
		
		this.backgroundIddleColor = AndroidUtils.getColor(this.getContext(), R.color.dark_gray2);
		this.backgroundActiveColor = AndroidUtils.getColor(this.getContext(), R.color.red);
		this.setBackgroundColor(this.backgroundIddleColor);
		
		// add the button container in scroll view
		this.containerScrollView.addView(this.coursesButtonsContainer);
		
		// The same listener sits on the bar and on the scroll view, but only button touches set
		// currentAddingCourseId, so drags that start elsewhere never create a slot.
		this.setOnTouchListener(this.onTouchListener);
		this.containerScrollView.setOnTouchListener(this.onTouchListener);
	
		
		
		this.hintTextView = new TextView(this.getContext());
		this.hintTextView.setSingleLine();
		this.hintTextView.setEllipsize(TextUtils.TruncateAt.END);
		this.hintTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, bigTextSize);
		this.hintTextView.setTextColor(Color.WHITE);
		this.hintTextView.setText(this.textHintAdd);
		this.hintTextView.setGravity(Gravity.CENTER);
		
		
		
		this.trashBinImageView = new ViewWithFlatScaledBackground(this.getContext());
		this.trashBinImageView.setPaintColor(Color.WHITE);
		AndroidImageLoaderUtils.loadImageIntoImageView(this.getContext(), this.trashBinImageView, R.drawable.ic_delete);
		this.trashBinImageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
		// Hidden until setCurrentState enters a dragging state.
		this.trashBinImageView.setVisibility(View.GONE);
		
		
		

		
		// add the hint text to the view
		this.addView(this.hintTextView, new LinearLayout.LayoutParams(-1, containerHeight));
		
		// add scrollView with button in itself here
		this.addView(this.containerScrollView, new LinearLayout.LayoutParams(-1, this.buttonHeight));
		
		// add trash bin here
		this.addView(this.trashBinImageView, new LinearLayout.LayoutParams(-1, this.buttonHeight));
		
		
	}
	
	
	
	
	
	/**
	 * Returns the live list, not a copy. It is null until setAvailableCoursesList has run.
	 */
	public List<SchoolCourse> getAddedSchoolCourses(){
		return this.addedSchoolCoursesList;
	}
	
	
	
	/**
	 * Set the available (and included in the list) courses that you are currently following
	 * @param availableCoursesList courses available for this mobile view
	 */
	void setAvailableCoursesList(List<SchoolCourseInfo> availableCoursesList){
		// Keeps the caller's list reference, then rebuilds every button from it.
		this.availableCoursesList = availableCoursesList;
		
		this.addedSchoolCoursesList = new ArrayList<>();
		
		// Clearing first drops the buttons from any earlier call.
		this.coursesButtonsContainer.removeAllViews();
		
		// add school courses from the available list to the button container
		for(SchoolCourseInfo info: availableCoursesList){
			final Button button = this.createButtonFromSchoolCourseInfo(info);

			this.coursesButtonsContainer.addView(button);
		}
		
		//add an extra button for adding a new class directly from the timetable
		final Button newClassButton = this.createButton(R.drawable.ic_add);
		// Uses a click listener and no touch listener, so this button never starts a drag.
		newClassButton.setText(getResources().getText(R.string.new_class));
		newClassButton.setOnClickListener(new OLLAOnClickListener(OLLAAppAction.TIMETABLE_EDITION_ADD_CLASS) {
			
			@Override
			public void onClickImpl(View v, OLLAUIActionListenerCallback callback) {
				actionNewClass();
				// Completion is reported only after actionNewClass returns.
				callback.onUIActionCompleted();
			}
		});
		// Added last so that addAvailableSchoolCourse can insert course buttons before it.
		this.coursesButtonsContainer.addView(newClassButton);
		
		
	}
	
	/**
	 * Updates the background, hint, scroll view and trash bin to match the state. An unknown value
	 * is stored but changes no visuals.
	 */
	public void setCurrentState(int state) {
		this.currentState = state;
		
		if(this.currentState == STATE_IDDLE){
			this.setBackgroundColor(this.backgroundIddleColor);
			
			this.hintTextView.setText(this.textHintAdd);
			this.containerScrollView.setVisibility(View.VISIBLE);
			this.trashBinImageView.setVisibility(View.GONE);
			
		}
		else if(this.currentState == STATE_DRAGGING_TIMESLOT_OVER_TIMETABLE){
			// Over the timetable: idle background, remove hint, and the trash bin replaces the
			// buttons.
			this.setBackgroundColor(this.backgroundIddleColor);
			
			this.hintTextView.setText(this.textHintRemove);
			this.containerScrollView.setVisibility(View.GONE);
			this.trashBinImageView.setVisibility(View.VISIBLE);
		}
		else if(this.currentState == STATE_DRAGGING_TIMESLOT_OVER_TRASHBIN){
			// Over the trash bin: the same layout, with the active background to signal deletion.
			this.setBackgroundColor(this.backgroundActiveColor);
			
			this.hintTextView.setText(this.textHintRemove);
			this.containerScrollView.setVisibility(View.GONE);
			this.trashBinImageView.setVisibility(View.VISIBLE);
		}
	}
	
	private void setButtonTopDrawable(Drawable drawable, Button button){
		// Bounds are required because setCompoundDrawables uses the drawable's own bounds; here
		// they form a square of buttonImageSize. The transparent background removes the default
		// button background.
		drawable.setBounds(0, 0, buttonImageSize, buttonImageSize);
		button.setBackgroundColor(Color.TRANSPARENT);
		button.setCompoundDrawables(null, drawable, null, null);
	}
	
	
	
	/**
	 * Set on ACTION_DOWN, so MOVE and UP are handled only after a down has been seen.
	 */
	private boolean pointerDown = false;
	private final OnTouchListener onTouchListener = new OnTouchListener() {
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			return manageTouchEvent(event);
		}
	};
	
	/**
	 * Runs the drag state machine. It returns true only while the pointer is above the delivering
	 * view (y below 0). DOWN returns false so the view's own touch handling still runs.
	 */
	private boolean manageTouchEvent(MotionEvent event){
		int currentTouchX = (int) event.getX();
		// Shifts y by the scroll view's top. Example: y -50 with top 40 gives -90.
		int currentTouchY = (int) event.getY() - containerScrollView.getTop();
		
		boolean dragginAboveContainer = false;
		if(event.getAction() == MotionEvent.ACTION_DOWN){
			pointerDown = true;
			return false;
		}
		else if(event.getAction() == MotionEvent.ACTION_MOVE && pointerDown){
			if(currentState == STATE_IDDLE){
				//do nothing, unless interrupted by attempt to create a timeslot
				if(currentAddingCourseId != -1){
					// Leaving through the top edge creates the slot feedback at the touch point.
					if(event.getY() < 0){
						//interpret it as an attempt to create a new timeslot
						setCurrentState(STATE_DRAGGING_TIMESLOT_OVER_TIMETABLE);
						invalidate();

						createMobileNewTimeSlotUI(currentAddingCourseId, currentAddingCourseColor, currentAddingCourseName, this, currentTouchX, currentTouchY);
					}
				}
			}
			else if(currentState == STATE_DRAGGING_TIMESLOT_OVER_TIMETABLE){
				// Coming back into the bar arms the trash bin and stops any scrolling. Otherwise
				// the feedback follows the pointer.
				if(event.getY() >= 0){
					setCurrentState(STATE_DRAGGING_TIMESLOT_OVER_TRASHBIN);
					invalidate();

					interruptPotentialScrollingMotion();
				}
				else{
					moveMobileNewTimeSlotUI(this, currentTouchX,  currentTouchY);
				}
			}
			else if(currentState == STATE_DRAGGING_TIMESLOT_OVER_TRASHBIN){
				// Going back up re-enters the timetable state; the feedback is not recreated, and
				// the next move moves it again.
				if(event.getY() < 0){
					setCurrentState(STATE_DRAGGING_TIMESLOT_OVER_TIMETABLE);
					invalidate();
				}
			}
		}
		else if(event.getAction() == MotionEvent.ACTION_UP && pointerDown){
			pointerDown = false;
			
			// -1 means the touch did not start on a course button.
			if(currentAddingCourseId == -1){
				//nothing to do
				return false;
			}
			else if(currentState == STATE_IDDLE){
				// Released without leaving the bar: the selection is cleared and no slot UI
				// exists.
				currentAddingCourseId = -1;
			}
			else if(currentState == STATE_DRAGGING_TIMESLOT_OVER_TIMETABLE){
				// Dropped over the timetable: the creation is committed, then everything is reset
				// to idle.
				applyMobileNewTimeSlotUICreation(currentAddingCourseId);
				
				currentAddingCourseId = -1;
				setCurrentState(STATE_IDDLE);
				invalidate();
			}
			else if(currentState == STATE_DRAGGING_TIMESLOT_OVER_TRASHBIN){
				// Dropped on the trash bin: the feedback is discarded.
				destroyMobileNewTimeSlotUI();
				
				currentAddingCourseId = -1;
				setCurrentState(STATE_IDDLE);
				invalidate();
			}
		}
		
		//consume the event while the pointer is above the container
		if(event.getY() < 0){
			// The event is consumed while the pointer is above the bar, so views underneath do not
			// act on it.
			dragginAboveContainer = true;
		}
		
		return dragginAboveContainer;
	}
	

	//this function is called to create the view feedback of the timeslot creation that this view's listener has detected
	protected abstract void createMobileNewTimeSlotUI(final int schoolCourseId, final int color, final String courseCode, TimeTableEditorClassPicker classPicker, final int currentTouchX, final int currentTouchY);
	
	//this function is called so that the view feedback can be moved
	protected abstract void moveMobileNewTimeSlotUI(TimeTableEditorClassPicker classPicker, final int currentTouchX, final int currentTouchY);
	
	/**
	 * Called when the slot is released over the trash bin, before the state returns to idle.
	 */
	protected abstract void destroyMobileNewTimeSlotUI();
	
	/**
	 * Called when the slot is released over the timetable, with the dragged course's local_id.
	 */
	protected abstract void applyMobileNewTimeSlotUICreation(final int schoolCourseId);
	
	/**
	 * Called from the "new class" button's click, before the UI action callback completes.
	 */
	protected abstract void actionNewClass();
	
	//called when the dragged timeslot enters the trash bin, so that scrolling or other motions can be stopped
	protected abstract void interruptPotentialScrollingMotion();

	/**
	 * Ignores a course whose local_id is already in either list. Requires setAvailableCoursesList
	 * to have run first.
	 */
	void addAvailableSchoolCourse(SchoolCourse schoolCourse) {
		//skip courses that are already listed
		for(SchoolCourseInfo info: this.availableCoursesList){
			if(info.course.local_id == schoolCourse.local_id){
				return;
			}
		}
		for(SchoolCourse course: this.addedSchoolCoursesList){
			if(course.local_id == schoolCourse.local_id){
				return;
			}
		}
		
		this.addedSchoolCoursesList.add(schoolCourse);
		
		// insert before the "new class" button
		int position = this.coursesButtonsContainer.getChildCount()-1;
		
		// Added courses get color index 0 and a null icon URL, so they show the default icon.
		// Example: three course buttons plus "new class" make four children, so this one is
		// inserted at position 3.
		final Button button = this.createButtonFromSchoolCourse(schoolCourse, SchoolCourseInfo.getCourseColorFromColorIndex(getContext().getResources(), 0), null);
		coursesButtonsContainer.addView(button, position);
		
	}
}
