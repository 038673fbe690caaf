package com.dravizo.controller.service.schedule;

import android.graphics.Typeface;
import android.support.annotation.NonNull;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dravizo.androidutils.app.AppBranding;
import com.dravizo.androidutils.view.listeners.OLLAOnClickListener;
import com.dravizo.androidutils.view.listeners.OLLAUIActionListenerCallback;
import com.dravizo.controller.OLLController;
import com.dravizo.controller.service.analytics.OLLAAppAction;
import com.dravizo.utils.CallbackNN;

import java.util.GregorianCalendar;

/**
 * The seven days of a week, from its first day. It also builds the row of the weeks list that shows them.
 */
public class Week
{

	/**
	 * Listener of the clicks on the days of a week row
	 */
	public interface OnDayClickListener
	{
		/**
		 * Called with the date (at midnight) of the day clicked
		 */
		void dayClicked(GregorianCalendar date);
	}

	private final Day[] days = new Day[7];

	/**
	 * @param firstDay the first day of the week
	 */
	public Week(Day firstDay)
	{
		for (int i = 0; i < this.days.length; i++)
		{
			GregorianCalendar date = (GregorianCalendar) firstDay.getGregorianCalendar().clone();
			date.add(GregorianCalendar.DAY_OF_MONTH, i);
			this.days[i] = new Day(date);
		}
	}

	/**
	 * Builds (or rebinds) the row of a week: the day numbers, today in bold, a dot under the days that have events,
	 * and, while the list is not scrolling, the selected day highlighted.
	 *
	 * @param _controller			the controller
	 * @param week					the week to show
	 * @param convertView			a row built by this method to reuse, or null
	 * @param parent				the parent of the row
	 * @param selectedDay			the selected day
	 * @param listIsScrolling		true while the weeks list scrolls
	 * @param onDayClickListener	called when a day is clicked
	 * @return the row
	 */
	public static View getView(final OLLController _controller, Week week, View convertView, ViewGroup parent, Day selectedDay, boolean listIsScrolling, final OnDayClickListener onDayClickListener)
	{
		final LinearLayout weekView;
		if (convertView == null)
		{
			weekView = new LinearLayout(parent.getContext());
			weekView.setOrientation(LinearLayout.HORIZONTAL);
			for (int i = 0; i < 7; i++)
			{
				LinearLayout dayView = new LinearLayout(parent.getContext());
				dayView.setOrientation(LinearLayout.VERTICAL);
				dayView.setGravity(Gravity.CENTER_HORIZONTAL);
				TextView dayNumberView = new TextView(parent.getContext());
				dayNumberView.setGravity(Gravity.CENTER);
				TextView eventsDotView = new TextView(parent.getContext());
				eventsDotView.setGravity(Gravity.CENTER);
				dayView.addView(dayNumberView);
				dayView.addView(eventsDotView);
				weekView.addView(dayView, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
			}
		}
		else
		{
			weekView = (LinearLayout) convertView;
		}

		int brandingColor = AppBranding.getBrandingColorForUIControl(parent.getContext());
		for (int i = 0; i < 7; i++)
		{
			final Day day = week.days[i];
			LinearLayout dayView = (LinearLayout) weekView.getChildAt(i);
			TextView dayNumberView = (TextView) dayView.getChildAt(0);
			final TextView eventsDotView = (TextView) dayView.getChildAt(1);

			boolean selected = !listIsScrolling && day.equals(selectedDay);
			dayNumberView.setText(Integer.toString(day.dayOfMonth));
			dayNumberView.setTypeface(null, _controller.getScheduleManager().isToday(day.getGregorianCalendar()) ? Typeface.BOLD : Typeface.NORMAL);
			dayNumberView.setTextColor(selected ? 0xFFFFFFFF : 0xFF000000);
			dayNumberView.setBackgroundColor(selected ? brandingColor : 0);
			eventsDotView.setTextColor(brandingColor);
			eventsDotView.setText("");

			_controller.getScheduleManager().getUserEventsCount(day.getGregorianCalendar(), eventsDotView, new CallbackNN<Integer>()
			{
				@Override
				public void result(@NonNull final Integer count)
				{
					_controller.getMainActivity().runOnUiThread(new Runnable()
					{
						@Override
						public void run()
						{
							eventsDotView.setText(count > 0 ? "\u2022" : "");
						}
					});
				}
			});

			dayView.setOnClickListener(new OLLAOnClickListener(OLLAAppAction.ROW_SELECTION)
			{
				@Override
				public void onClickImpl(View v, OLLAUIActionListenerCallback callback)
				{
					onDayClickListener.dayClicked(day.getGregorianCalendar());
					callback.onUIActionCompleted();
				}
			});
		}
		return weekView;
	}
}
