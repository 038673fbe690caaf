package com.dravizo.controller.service.schedule.sync;

import com.dravizo.controller.service.schedule.ScheduleDatabase;
import com.dravizo.logs.OLLLogsManager;
import com.dravizo.studentlifemobileapi.SLMAPIBridge;
import com.dravizo.studentlifemobileapi.resource.SchoolCourse;
import com.dravizo.studentlifemobileapi.resource.UserCalendar;
import com.dravizo.studentlifemobileapi.resource.UserEvent;
import com.dravizo.studentlifemobileapi.resource.request.edit.post.callback.PostRequestCallBack;
import com.dravizo.studentlifemobileapi.resource.request.edit.put.callback.PutRequestCallBack;
import com.dravizo.utils.Callback;

/**
 * User Event synchronization procedure
 */
public class SyncProcedureUserEventCreateModify extends SyncProcedure<UserEvent, UserEvent> {

	/**
	 * Constructor
	 * 
	 * @param newWsApiBridge			the bridge to use
	 * @param newDataBase				the database to use 
	 * @param newLocalResourceId		the id of the resource in the local db
	 */
	public SyncProcedureUserEventCreateModify(SLMAPIBridge newWsApiBridge, ScheduleDatabase newDataBase, int newLocalResourceId){
		// 1 = user event resource type
		super(newWsApiBridge, newDataBase, 1, newLocalResourceId);
	}
	
	/* (non-Javadoc)
	 * @see com.dravizo.controller.service.schedule.sync.SyncProcedure#getResourceFromDBRun(int)
	 */
	@Override
	protected UserEvent getResourceFromDBRun(int resourceLocalId) {
		// A null row means there is nothing to sync and is returned unchanged; the copy's foreign
		// keys are rewritten below from local database ids to server ids before it is sent.
		UserEvent returnme = this.dataBase.getUserEventByIdRun(resourceLocalId);
		
		//fix foreign key that point to DB ids to use the WS ids instead
		if(returnme != null){
			//fix calendar id
			if(returnme.calendar_id != 0){
				// If the calendar is not found locally, calendar_id is left as the local id.
				UserCalendar calendar = this.dataBase.getUserCalendarRun(returnme.calendar_id);
				if(calendar != null){
					returnme.calendar_id = calendar.id;
				}
			}
			//fix extra_id (when school course, event types 13 and 12)
			if(returnme.extra_id < 0){
				// A negative extra_id on types 13 and 12 is looked up as a local course. A course
				// that is missing or has no server id yet (id <= 0) is logged as a warning and
				// sent as 0, so a negative id never reaches the server.
				if(returnme.type == 13 || returnme.type == 12){
					SchoolCourse course = this.dataBase.getSchoolCourseRun(returnme.extra_id);
					if(course == null || course.id <= 0){
						OLLLogsManager.logPrintln(OLLLogsManager.LogCategory.SCHEDULE_DB, "Error retrieving school course associated to the event: "+returnme+" / "+course, true);
						returnme.extra_id = 0;
					}else{
						returnme.extra_id = course.id;
					}
				}
			}
			//fix ref_id (when study timer, event type 36)
			if(returnme.ref_id < 0){
				// Same rule as extra_id, applied to ref_id for type 36 only.
				if(returnme.type == 36){
					SchoolCourse course = this.dataBase.getSchoolCourseRun(returnme.ref_id);
					if(course == null || course.id <= 0){
						OLLLogsManager.logPrintln(OLLLogsManager.LogCategory.SCHEDULE_DB, "Error retrieving school course associated to the event: "+returnme+" / "+course, true);
						returnme.ref_id = 0;
					}else{
						returnme.ref_id = course.id;
					}
				}
			}
		}
		
		return returnme;
		
	}
	
	/* (non-Javadoc)
	 * @see com.dravizo.controller.service.schedule.sync.SyncProcedure#getResourceWSID(java.lang.Object)
	 */
	@Override
	protected int getResourceWSID(UserEvent resource) {
		// 0 stands for "no server id yet", the same value that performCheckWSForExistingResource
		// treats as a creation.
		return (resource == null ? 0 : resource.id);
	}
	
	/* (non-Javadoc)
	 * @see com.dravizo.controller.service.schedule.sync.SyncProcedure#performCheckWSForExistingResource(java.lang.Object, com.dravizo.utils.Callback)
	 */
	@Override
	protected void performCheckWSForExistingResource(UserEvent resourceToSync, Callback<Boolean> callbackExists) {
		//a WS id means the event is an update and not a creation
		callbackExists.result(resourceToSync != null && resourceToSync.id != 0);
	}

	/* (non-Javadoc)
	 * @see com.dravizo.controller.service.schedule.sync.SyncProcedure#performSyncOnWS(java.lang.Object, boolean, com.dravizo.utils.Callback)
	 */
	@Override
	protected void performSyncOnWS(UserEvent eventToSync, boolean eventExistsOnWS, final Callback<UserEvent> callback) {
		if (eventToSync == null) {
			callback.result(null);
			return;
		}
		if(eventExistsOnWS){
			// An update targets wsResourceId from the base class, not eventToSync.id. calendar_id
			// and type are only sent on creation, so an update cannot move an event to another
			// calendar or change its type.
			wsApiBridge.putUserEvent(wsResourceId,
					eventToSync.title, eventToSync.description, eventToSync.image_url, eventToSync.is_all_day,
					eventToSync.start, eventToSync.end,
					eventToSync.alert_time,
					eventToSync.recurring_time_info, eventToSync.location, 
					eventToSync.latitude, eventToSync.longitude, eventToSync.extra_id, eventToSync.ref_id, eventToSync.extra_status,
					new PutRequestCallBack<UserEvent>() {
						@Override
						public void requestResult(UserEvent returnedObject, int responseCode, String serverMessage) {
							// responseCode and serverMessage are not passed on; the base class
							// only receives the returned object.
							callback.result(returnedObject);
						}
					});
		}else{
			wsApiBridge.postUserEvent(eventToSync.calendar_id, eventToSync.type,
					eventToSync.title, eventToSync.description, eventToSync.image_url, eventToSync.is_all_day,
					eventToSync.start, eventToSync.end,
					eventToSync.alert_time,
					eventToSync.recurring_time_info, eventToSync.location, 
					eventToSync.latitude, eventToSync.longitude, eventToSync.extra_id, eventToSync.ref_id, eventToSync.extra_status,
					new PostRequestCallBack<UserEvent>() {
						@Override
						public void requestResult(UserEvent returnedObject, int responseCode, String serverMessage) {
							// Same as the update path: only the returned object is forwarded.
							callback.result(returnedObject);
						}
					});
		}
	}

	/* (non-Javadoc)
	 * @see com.dravizo.controller.service.schedule.sync.SyncProcedure#syncFailedRun()
	 */
	@Override
	protected void syncFailedRun() {
		// does not care		
	}

	/* (non-Javadoc)
	 * @see com.dravizo.controller.service.schedule.sync.SyncProcedure#syncSuccessRun(java.lang.Object, boolean)
	 */
	@Override
	protected void syncSuccessRun(UserEvent eventOnServer, boolean eventExistsOnWS) {
		//set the local id of the resource
		eventOnServer.local_id = localResourceId;
		
		//fix foreign key that point to server ids to use the DB ids instead
		//fix calendar id (a calendar not yet on the server was sent as 0: the event stays in it)
		if(eventOnServer.calendar_id == 0){
			UserEvent eventInDb = this.dataBase.getUserEventByIdRun(localResourceId);
			eventOnServer.calendar_id = eventInDb == null ? 0 : eventInDb.calendar_id;
		}else{
			// This reverses the mapping done before sending: server ids become local_id values. A
			// calendar that is not found keeps the server id.
			UserCalendar calendarInDb = this.dataBase.getUserCalendarByWSIDRun(eventOnServer.calendar_id);
			if(calendarInDb != null){
				eventOnServer.calendar_id = calendarInDb.local_id;
			}
		}
		//fix extra_id (when school course, event types 13 and 12)
		if(eventOnServer.extra_id != 0){
			// Any non-zero extra_id is mapped back, not only negative ones, because the server
			// returns server ids. A course not found locally keeps its server id.
			if(eventOnServer.type == 13 || eventOnServer.type == 12){
				SchoolCourse course = this.dataBase.getSchoolCourseRun(eventOnServer.extra_id);
				if(course != null){
					eventOnServer.extra_id = course.local_id;
				}
			}
		}
		//fix ref_id (when study timer, event type 36)
		if(eventOnServer.ref_id != 0){
			// Same as extra_id, applied to ref_id for type 36.
			if(eventOnServer.type == 36){
				SchoolCourse course = this.dataBase.getSchoolCourseRun(eventOnServer.ref_id);
				if(course != null){
					eventOnServer.ref_id = course.local_id;
				}
			}
		}
		
		//update the resource in the database
		this.dataBase.addOrUpdateUserEventRun(eventOnServer);
		
		//invalidate cache after change
		this.dataBase.invalidateCache();
	}

}
