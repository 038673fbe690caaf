package com.dravizo.controller.service.schedule.sync;

import android.support.annotation.Nullable;

import com.dravizo.controller.service.schedule.ScheduleDatabase;
import com.dravizo.studentlifemobileapi.SLMAPIBridge;
import com.dravizo.studentlifemobileapi.resource.ResourcesListResource;
import com.dravizo.studentlifemobileapi.resource.UserCalendar;
import com.dravizo.studentlifemobileapi.resource.request.edit.post.callback.PostRequestCallBack;
import com.dravizo.studentlifemobileapi.resource.request.edit.put.callback.PutRequestCallBack;
import com.dravizo.studentlifemobileapi.resource.request.get.callback.GetRequestCallBack;
import com.dravizo.utils.Callback;

/**
 * User calendar synchronization procedure: a calendar created on this device is created on the web service (unless
 * it is there already under its uuid), a changed one is updated. A calendar queued for a merge that the web service
 * doesn't know joins the user's calendar of the same type and name there, if any, and takes its version.
 */
public class SyncProcedureUserCalendarCreateModify extends SyncProcedure<UserCalendar, UserCalendar> {

	private final boolean merge;

	/**
	 * The calendar of the web service that a merged calendar joins, null for none
	 */
	private UserCalendar joinedCalendar = null;

	/**
	 * @param newWsApiBridge		the bridge to use
	 * @param newDataBase			the database to use
	 * @param newLocalResourceId	the id of the calendar in the local db
	 * @param newMerge				true when the calendar is queued for a merge, false for an overwrite
	 */
	public SyncProcedureUserCalendarCreateModify(SLMAPIBridge newWsApiBridge, ScheduleDatabase newDataBase, int newLocalResourceId, boolean newMerge) {
		// 0 = calendar resource type
		super(newWsApiBridge, newDataBase, 0, newLocalResourceId);
		this.merge = newMerge;
	}

	@Override
	protected UserCalendar getResourceFromDBRun(int resourceLocalId) {
		return this.dataBase.getUserCalendarRun(resourceLocalId);
	}

	@Override
	protected int getResourceWSID(UserCalendar resource) {
		return resource.id;
	}

	@Override
	protected void performCheckWSForExistingResource(final UserCalendar resourceToSync, final Callback<Boolean> callbackExists) {
		if (resourceToSync.id != 0) {
			callbackExists.result(true);
			return;
		}
		// the creation may have reached the web service while its answer was lost: the calendar is found by its uuid
		this.wsApiBridge.getUserCalendarsByType(resourceToSync.type, new GetRequestCallBack<ResourcesListResource<UserCalendar>>() {
			@Override
			protected void requestResult(@Nullable ResourcesListResource<UserCalendar> calendars) {
				if (calendars != null) {
					for (UserCalendar calendar : calendars.resourcesList) {
						if (calendar.uuid.equals(resourceToSync.uuid)) {
							wsResourceId = calendar.id;
							joinedCalendar = null;
							break;
						} else if (merge && calendar.name.equals(resourceToSync.name)) {
							joinedCalendar = calendar;
							wsResourceId = calendar.id;
						}
					}
				}
				callbackExists.result(wsResourceId != 0);
			}
		});
	}

	@Override
	protected void performSyncOnWS(UserCalendar calendarToSync, boolean calendarExistsOnWS, final Callback<UserCalendar> callback) {
		if (this.joinedCalendar != null) {
			callback.result(this.joinedCalendar);
		} else if (calendarExistsOnWS) {
			this.wsApiBridge.putUserCalendar(this.wsResourceId, calendarToSync.name, calendarToSync.active_from, calendarToSync.active_until, calendarToSync.color,
					new PutRequestCallBack<UserCalendar>() {
						@Override
						public void requestResult(UserCalendar returnedObject, int responseCode, String serverMessage) {
							callback.result(returnedObject);
						}
					});
		} else {
			this.wsApiBridge.postUserCalendar(calendarToSync.type, calendarToSync.name, calendarToSync.active_from, calendarToSync.active_until, calendarToSync.color,
					calendarToSync.uuid, new PostRequestCallBack<UserCalendar>() {
						@Override
						public void requestResult(UserCalendar returnedObject, int responseCode, String serverMessage) {
							callback.result(returnedObject);
						}
					});
		}
	}

	@Override
	protected void syncFailedRun() {
		// stays queued for the next sync
	}

	@Override
	protected void syncSuccessRun(UserCalendar calendarOnServer, boolean calendarExistsOnWS) {
		// the calendar keeps its local id: the times and events of the database point at it
		calendarOnServer.local_id = this.localResourceId;
		this.dataBase.addOrUpdateUserCalendarRun(calendarOnServer);
		this.dataBase.invalidateCache();
	}
}
