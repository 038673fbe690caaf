package com.dravizo.controller.service.schedule.sync;

import com.dravizo.controller.service.ScheduleSyncManager;
import com.dravizo.controller.service.schedule.ScheduleDatabase;
import com.dravizo.studentlifemobileapi.SLMAPIBridge;
import com.dravizo.studentlifemobileapi.resource.SchoolCourse;
import com.dravizo.studentlifemobileapi.resource.UserCalendar;
import com.dravizo.studentlifemobileapi.resource.request.edit.post.callback.PostRequestCallBack;
import com.dravizo.studentlifemobileapi.resource.request.edit.put.callback.PutRequestCallBack;
import com.dravizo.studentlifemobileapi.resource.request.get.callback.GetRequestCallBack;
import com.dravizo.studentlifemobileapi.resource.subresource.SchoolCourseTime;
import com.dravizo.utils.Callback;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * School course synchronization procedure: the class times the user added to or removed from the timetable (or the
 * whole course, when it was deleted) are sent to the web service; a course of the user's own is created there first.
 * The user's times on the web service then replace the course's in the database.
 */
public class SyncProcedureSchoolCourseModify extends SyncProcedure<SchoolCourse, SchoolCourse> {

	private SchoolCourse course;
	private boolean deleted;

	/**
	 * The course as the web service created it, null if it was not created by this sync
	 */
	private SchoolCourse createdCourse;
	private List<SchoolCourseTime> timesToAdd;
	private List<SchoolCourseTime> timesToRemove;

	/**
	 * The times to add, by the web service id of their calendar
	 */
	private final Map<Integer, List<SchoolCourseTime>> timesToAddByCalendar = new TreeMap<>();

	/**
	 * @param newWsApiBridge		the bridge to use
	 * @param newDataBase			the database to use
	 * @param newLocalResourceId	the id of the course in the local db
	 */
	public SyncProcedureSchoolCourseModify(SLMAPIBridge newWsApiBridge, ScheduleDatabase newDataBase, int newLocalResourceId) {
		// 2 = school course resource type
		super(newWsApiBridge, newDataBase, 2, newLocalResourceId);
	}

	/**
	 * @return the course with its queued times, or null while the calendar of one of them is not on the web service
	 */
	@Override
	protected SchoolCourse getResourceFromDBRun(int resourceLocalId) {
		SchoolCourse course = this.dataBase.getSchoolCourseRun(resourceLocalId);
		if (course == null) {
			return null;
		}
		// 3: delete queued
		this.deleted = this.dataBase.getSyncStatusRun(ScheduleDatabase.RESOURCE_TYPE_SCHOOL_COURSE, resourceLocalId) == 3;
		this.timesToAdd = this.dataBase.getSyncAddSCTRun(course.local_id);
		this.timesToRemove = this.dataBase.getSyncRemoveSCTRun(course.local_id);
		if (course.id != 0 && course.id != course.local_id) {
			// the removals of times that came from the web service are queued under the course's web service id
			this.timesToRemove.addAll(this.dataBase.getSyncRemoveSCTRun(course.id));
		}
		for (SchoolCourseTime time : this.timesToAdd) {
			UserCalendar calendar = time.calendar_id == null ? null : this.dataBase.getUserCalendarRun(time.calendar_id);
			if (calendar == null) {
				// its calendar is gone: there is nowhere to put it
				continue;
			}
			if (calendar.id == 0) {
				// waits for the upload of its calendar
				return null;
			}
			if (!this.timesToAddByCalendar.containsKey(calendar.id)) {
				this.timesToAddByCalendar.put(calendar.id, new ArrayList<SchoolCourseTime>());
			}
			this.timesToAddByCalendar.get(calendar.id).add(time);
		}
		this.course = course;
		return course;
	}

	@Override
	protected int getResourceWSID(SchoolCourse resource) {
		return resource.id;
	}

	@Override
	protected void performCheckWSForExistingResource(SchoolCourse resourceToSync, Callback<Boolean> callbackExists) {
		//a WS id means the course is known by the WS; else it is one of the user's own, to create
		callbackExists.result(resourceToSync.id != 0);
	}

	/**
	 * Runs the requests one after the other on the sync thread
	 */
	@Override
	protected void performSyncOnWS(SchoolCourse courseToSync, boolean courseExistsOnWS, Callback<SchoolCourse> callback) {
		SchoolCourse courseOnServer = courseToSync;
		if (!courseExistsOnWS) {
			if (this.deleted) {
				// never reached the web service: nothing to remove there
				callback.result(courseToSync);
				return;
			}
			final SchoolCourse[] created = {null};
			PostRequestCallBack<SchoolCourse> postCallback = new PostRequestCallBack<SchoolCourse>() {
				@Override
				public void requestResult(SchoolCourse returnedObject, int responseCode, String serverMessage) {
					created[0] = returnedObject;
				}
			};
			this.wsApiBridge.postSchoolCourse(courseToSync.course_code, courseToSync.course_name, courseToSync.course_description, postCallback);
			postCallback.waitForRequestCompletion();
			if (created[0] == null) {
				callback.result(null);
				return;
			}
			courseOnServer = created[0];
			this.createdCourse = created[0];
			this.wsResourceId = courseOnServer.id;
		}

		final int courseId = this.wsResourceId;
		List<ScheduleSyncManager.RequestStarter<SchoolCourse>> requests = new ArrayList<>();
		if (this.deleted) {
			requests.add(new ScheduleSyncManager.RequestStarter<SchoolCourse>() {
				@Override
				public void start(GetRequestCallBack<SchoolCourse> callback) {
					SyncProcedureSchoolCourseModify.this.wsApiBridge.putSchoolCourseTimesRemove(courseId, null, forwardTo(callback));
				}
			});
		} else {
			final List<Integer> removedIds = new ArrayList<>();
			for (SchoolCourseTime time : this.timesToRemove) {
				if (time.id != 0) {
					removedIds.add(time.id);
				}
			}
			if (!removedIds.isEmpty()) {
				requests.add(new ScheduleSyncManager.RequestStarter<SchoolCourse>() {
					@Override
					public void start(GetRequestCallBack<SchoolCourse> callback) {
						SyncProcedureSchoolCourseModify.this.wsApiBridge.putSchoolCourseTimesRemove(courseId, removedIds, forwardTo(callback));
					}
				});
			}
			for (final Map.Entry<Integer, List<SchoolCourseTime>> entry : this.timesToAddByCalendar.entrySet()) {
				final List<Integer> courseTimeIds = new ArrayList<>();
				final List<SchoolCourseTime> newTimes = new ArrayList<>();
				for (SchoolCourseTime time : entry.getValue()) {
					if (time.id != 0) {
						courseTimeIds.add(time.id);
					} else {
						newTimes.add(time);
					}
				}
				requests.add(new ScheduleSyncManager.RequestStarter<SchoolCourse>() {
					@Override
					public void start(GetRequestCallBack<SchoolCourse> callback) {
						SyncProcedureSchoolCourseModify.this.wsApiBridge.putSchoolCourseTimesAdd(courseId, entry.getKey(), courseTimeIds, newTimes, forwardTo(callback));
					}
				});
			}
		}

		for (ScheduleSyncManager.RequestStarter<SchoolCourse> request : requests) {
			courseOnServer = courseOnServer == null ? null : ScheduleSyncManager.getResultOfRequest(request);
		}
		callback.result(courseOnServer);
	}

	/**
	 * @return a PUT callback that hands the answer on to the given callback
	 */
	private static PutRequestCallBack<SchoolCourse> forwardTo(final GetRequestCallBack<SchoolCourse> callback) {
		return new PutRequestCallBack<SchoolCourse>() {
			@Override
			public void requestResult(SchoolCourse returnedObject, int responseCode, String serverMessage) {
				callback.requestCompleted(returnedObject, responseCode, serverMessage);
			}
		};
	}

	@Override
	protected void syncFailedRun() {
		// stays queued for the next sync; a course just created on the web service keeps its id, so it is not created twice
		if (this.createdCourse != null) {
			this.createdCourse.local_id = this.localResourceId;
			this.createdCourse.time_info = this.course.time_info;
			this.dataBase.addOrUpdateSchoolCourseRun(this.createdCourse);
		}
	}

	@Override
	protected void syncSuccessRun(SchoolCourse courseOnServer, boolean courseExistsOnWS) {
		//the course keeps its local id; the calendar ids of its times are mapped back to local ids when stored
		courseOnServer.local_id = this.localResourceId;
		this.dataBase.addOrUpdateSchoolCourseRun(courseOnServer);
		this.dataBase.removeSyncSCTsRun(this.timesToAdd, this.timesToRemove);
		this.dataBase.invalidateCache();
	}
}
