/*
 * One page type serves two lists. Built with no tour, it pages through the campus tours from the
 * web service. Built with a tour, it lists that tour's stops, which arrive whole with the tour and
 * are cut to each requested range. Tapping a tour opens a new instance of this page for it;
 * tapping a stop opens a dialog offering directions and, unless the stop is already checked in, a
 * check-in. A check-in waits for one location fix, sends it with the stop and tour ids, and on
 * success reloads the stops. actionCheckIn and kill share the location listener, and kill removes
 * it.
 */
package com.dravizo.view.page.challenges;

import android.location.Location;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.dravizo.R;
import com.dravizo.androidutils.AndroidUtils;
import com.dravizo.androidutils.view.listeners.OLLAOnItemClickListener;
import com.dravizo.androidutils.view.listeners.OLLAUIActionListenerCallback;
import com.dravizo.androidutils.view.uicomponents.listview.AbstractFeedArrayAdapter;
import com.dravizo.androidutils.view.uicomponents.listview.PullToRefreshListViewContainer;
import com.dravizo.androidutils.view.uicomponents.listview.SimpleListElementDisplay;
import com.dravizo.controller.service.analytics.OLLAAppAction;
import com.dravizo.controller.service.analytics.OLLAAppContext;
import com.dravizo.controller.service.map.LocationFinderListener;
import com.dravizo.studentlifemobileapi.resource.CampusPOI;
import com.dravizo.studentlifemobileapi.resource.CampusTour;
import com.dravizo.studentlifemobileapi.resource.ResourcesListResource;
import com.dravizo.studentlifemobileapi.resource.request.edit.put.callback.PutRequestCallBack;
import com.dravizo.studentlifemobileapi.resource.request.get.callback.GetRequestCallBack;
import com.dravizo.utils.Callback;
import com.dravizo.view.MainView;
import com.dravizo.view.page.AbstractSubPage;
import com.dravizo.view.uicomponents.OLLListElementDisplay;

import java.util.List;

/**
 * The campus tours: opened from the campus guide it lists the tours, page by page; a tour opens
 * this page again on that tour, listing its stops. A tap on a stop offers directions to it and,
 * until the user checked in there, a check-in from the user's location.
 */
public class CampusToursSubPage extends AbstractSubPage {

	/**
	 * The tour whose stops are listed, null for the list of tours
	 */
	@Nullable
	private final CampusTour tour;

	/**
	 * Typed with a wildcard because it holds tours or stops depending on tour, so the click
	 * handler tests each item's class instead of relying on the adapter type.
	 */
	private AbstractFeedArrayAdapter<?> listAdapter;

	/**
	 * The listener of the latest check-in, null until the first one; each check-in replaces it and
	 * kill removes it.
	 */
	private LocationFinderListener locationListener;

	/**
	 * @param mainView the main view
	 */
	public CampusToursSubPage(MainView mainView) {
		// The public constructor always builds the list of tours; the per-tour constructor is
		// private, so tour pages are only created from a row tap in this class.
		this(mainView, null);
	}

	private CampusToursSubPage(MainView mainView, @Nullable CampusTour tour) {
		super(mainView);
		this.tour = tour;
		if (tour != null) {
			// Only a tour page gets the tour name as its title string.
			this.setTitleString(tour.name);
		}
	}

	@Override
	protected int getLayoutID() {
		return R.layout.subpage_campus_tours;
	}

	@Override
	public String getPageUniqueID() {
		// a tour's page gets the tour id, so that opening it leaves the list of tours open
		return this.tour == null ? super.getPageUniqueID() : super.getPageUniqueID() + "_" + this.tour.id;
	}

	@Override
	protected int getTitleStringResId() {
		return R.string.tours;
	}

	@NonNull
	@Override
	public OLLAAppContext getAnalyticsCurrentContext() {
		return this.tour == null ? OLLAAppContext.CAMPUS_TOURS_LIST : OLLAAppContext.CAMPUS_TOUR_DETAILS;
	}

	@Override
	protected void initComponents(View rootView) {
		final PullToRefreshListViewContainer listContainer = (PullToRefreshListViewContainer) rootView.findViewById(R.id.subpage_campus_tours_listview);
		// The adapter kind is fixed for the page's life because tour is final: tours when it is
		// null, otherwise the stops of that tour.
		this.listAdapter = this.tour == null ? this.createToursAdapter(listContainer) : this.createStopsAdapter(listContainer, this.tour.id);
		listContainer.setAdapter(this.listAdapter);

		listContainer.getListView().setOnItemClickListener(new OLLAOnItemClickListener(OLLAAppAction.ROW_SELECTION) {

			@Override
			protected void onItemClickImpl(AdapterView<?> parent, View view, int position, long id, OLLAUIActionListenerCallback callback) {
				Object item = listContainer.getListView().getItemAtPosition(position);
				// Dispatch is on the item's class; null or an item of any other type does nothing
				// and reports nothing.
				if (item instanceof CampusTour) {
					CampusTour tour = (CampusTour) item;
					// A new instance of this page, built with the tapped tour, lists that tour's
					// stops.
					CampusToursSubPage.this.openPage(new CampusToursSubPage(CampusToursSubPage.this.mainView, tour));
					callback.onUIActionCompleted(tour.id);
				}
				else if (item instanceof CampusPOI) {
					CampusPOI stop = (CampusPOI) item;
					CampusToursSubPage.this.showStopChoices(stop);
					callback.onUIActionCompleted(stop.id);
				}
			}
		});

		// First load, after the adapter and the click listener are set.
		this.refreshUI();
	}

	private AbstractFeedArrayAdapter<CampusTour> createToursAdapter(PullToRefreshListViewContainer listContainer) {
		return new AbstractFeedArrayAdapter<CampusTour>(this.controller.getMainActivity(), listContainer) {

			@Override
			protected void refreshQuery(final int _start, final int _end, final Runnable _preRunnable, final Runnable _postRunnable) {
				// The range and both runnables go back unchanged to queryResult, so the page of
				// tours lands where it was asked for.
				CampusToursSubPage.this.controller.getWebserviceAPISubController().getCampusTours(_start, _end, new GetRequestCallBack<ResourcesListResource<CampusTour>>() {

					@Override
					protected void requestResult(ResourcesListResource<CampusTour> _result) {
						queryResult(_start, _end, _preRunnable, _postRunnable, _result);
					}
				});
			}

			@Override
			protected int getObjectId(CampusTour tour) {
				return tour.id;
			}

			@Override
			protected View createView(int position, CampusTour tour, ViewGroup parent, View convertView) {
				// Tour rows carry only a name and a description, with no icon or short
				// description.
				SimpleListElementDisplay.SLEDParams.Builder params = new SimpleListElementDisplay.SLEDParams.Builder()
						.setTitle(tour.name)
						.setLongDescription(tour.description);
				return OLLListElementDisplay.getViewForListAdapter(CampusToursSubPage.this.controller, convertView, parent, params);
			}
		};
	}

	/**
	 * The stops come all at once with the tour; each range asked for is cut from them.
	 */
	private AbstractFeedArrayAdapter<CampusPOI> createStopsAdapter(PullToRefreshListViewContainer listContainer, final int tourId) {
		return new AbstractFeedArrayAdapter<CampusPOI>(this.controller.getMainActivity(), listContainer) {

			@Override
			protected void refreshQuery(final int _start, final int _end, final Runnable _preRunnable, final Runnable _postRunnable) {
				// Every range fetches the whole tour by id; the requested range is not sent and is
				// applied locally below.
				CampusToursSubPage.this.controller.getWebserviceAPISubController().getCampusTour(tourId, new GetRequestCallBack<CampusTour>() {

					@Override
					protected void requestResult(@Nullable CampusTour _result) {
						// Stays null when the tour could not be fetched, and that null is passed
						// on to queryResult as the result.
						List<CampusPOI> stops = null;
						if (_result != null) {
							int size = _result.campus_pois.size();
							// Cuts the range as 1-based with _end included, clamping both bounds
							// to the size. With 7 stops, 1..20 gives subList(0, 7), all seven
							// stops, and 21..40 gives subList(7, 7), an empty list.
							stops = _result.campus_pois.subList(Math.min(_start - 1, size), Math.min(_end, size));
						}
						queryResult(_start, _end, _preRunnable, _postRunnable, stops);
					}
				});
			}

			@Override
			protected int getObjectId(CampusPOI stop) {
				return stop.id;
			}

			@Override
			protected View createView(int position, CampusPOI stop, ViewGroup parent, View convertView) {
				SimpleListElementDisplay.SLEDParams.Builder params = new SimpleListElementDisplay.SLEDParams.Builder()
						.setTitle(stop.name)
						.setShortDescription(isCheckedIn(stop) ? CampusToursSubPage.this.controller.getMainActivity().getString(R.string.checked_in) : null);
				return OLLListElementDisplay.getViewForListAdapter(CampusToursSubPage.this.controller, convertView, parent, params);
			}
		};
	}

	private static boolean isCheckedIn(CampusPOI stop) {
		// user_checkin may be null, so it is tested before being compared; only the value 1 counts
		// as checked in.
		return stop.user_checkin != null && stop.user_checkin == 1;
	}

	@Override
	protected void refreshUIRun() {
		// Reloads whichever adapter initComponents chose; a successful check-in also comes here
		// through refreshUI.
		this.listAdapter.refreshMostRecent();
	}

	/**
	 * Offers directions to the stop and, until the user checked in there, the check-in
	 */
	private void showStopChoices(final CampusPOI stop) {
		// Every stop gets directions, using the stop's own coordinates.
		AndroidUtils.MultiChoiceDialogChoice directionsChoice = new AndroidUtils.MultiChoiceDialogChoice(R.string.get_directions, OLLAAppAction.GET_DIRECTIONS_BUTTON, stop.id, new Runnable() {

			@Override
			public void run() {
				CampusToursSubPage.this.controller.startDirectionsIntent(stop.latitude, stop.longitude);
			}
		});
		// A checked-in stop gets only the directions choice, so no second check-in can start from
		// this dialog.
		if (isCheckedIn(stop)) {
			AndroidUtils.showMultiChoiceDialog(this.controller.getMainActivity(), -1, directionsChoice);
			return;
		}
		// Otherwise check-in is listed first, then directions.
		AndroidUtils.showMultiChoiceDialog(this.controller.getMainActivity(), -1, new AndroidUtils.MultiChoiceDialogChoice(R.string.check_in, OLLAAppAction.ATTENDANCE_CHECK_IN, stop.id, new Runnable() {

			@Override
			public void run() {
				CampusToursSubPage.this.actionCheckIn(stop);
			}
		}), directionsChoice);
	}

	/**
	 * Finds the user's location, then checks the user in at the stop from there; the stops are read
	 * again once done
	 */
	private void actionCheckIn(final CampusPOI stop) {
		// The wait view stays on until the location fails, the check-in answers, or location
		// access is not granted.
		this.setHeaderWaitViewVisible(true);
		// Drops the listener of an earlier check-in that has not yet had a location, so only the
		// newest check-in sends one.
		this.controller.getMainActivity().getService().getMapManager().removeUpdates(this.locationListener);
		this.locationListener = new LocationFinderListener() {

			@Override
			public void locationUpdated(@Nullable Location location) {
				// only the first location is used
				CampusToursSubPage.this.controller.getMainActivity().getService().getMapManager().removeUpdates(this);
				if (location == null) {
					CampusToursSubPage.this.setHeaderWaitViewVisible(false);
					AndroidUtils.showMessageDialog(CampusToursSubPage.this.controller.getMainActivity(), R.string.could_not_get_location);
					return;
				}
				// tour is non-null here: stops are only listed, and so only tapped, on a tour
				// page.
				CampusToursSubPage.this.controller.getWebserviceAPISubController().putCampusPOICheckin(stop.id, CampusToursSubPage.this.tour.id, location.getLatitude(), location.getLongitude(), new PutRequestCallBack<CampusPOI>() {

					@Override
					protected void requestResult(@Nullable CampusPOI result) {
						CampusToursSubPage.this.setHeaderWaitViewVisible(false);
						if (result == null) {
							AndroidUtils.showMessageDialog(CampusToursSubPage.this.controller.getMainActivity(), R.string.could_not_check_in_please_try_again);
							return;
						}
						AndroidUtils.showShortToastMessage(CampusToursSubPage.this.controller.getMainActivity(), R.string.checked_in_successfully);
						// Reloads the stops, so the row shows it is checked in and the next tap
						// offers only directions.
						CampusToursSubPage.this.refreshUI();
					}
				});
			}
		};
		// The wait view is hidden when the answer is anything but TRUE, whether false or null; no
		// check-in is sent by this path.
		this.addLocationListener(this.locationListener, true, null, new Callback<Boolean>() {

			@Override
			public void result(@Nullable Boolean granted) {
				if (!Boolean.TRUE.equals(granted)) {
					CampusToursSubPage.this.setHeaderWaitViewVisible(false);
				}
			}
		});
	}

	@Override
	public void kill() {
		super.kill();
		// Removes the check-in listener when the page is killed, so a location arriving later
		// sends no check-in.
		this.controller.getMainActivity().getService().getMapManager().removeUpdates(this.locationListener);
	}

}
