/*
 * Builds, posts and cancels Android status-bar notifications for push messages, and keeps a
 * process-wide record of which tag and id pairs are on screen. A push bundle comes in through the
 * Bundle overload. It reads the tag, id, message and extra data and hands them to the full
 * showNotification. That method picks an icon, priority, LED, sound or vibration and a click
 * intent aimed back at OLLService before posting. Every post adds its pair to
 * currentlyShownNotificationsMap and every cancel removes it, so hiding with ID_ALL reaches only
 * notifications posted since the process started.
 */
package com.dravizo.controller.service;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.NotificationCompat;

import com.vdurmont.emoji.EmojiParser;
import com.dravizo.OLLAppConstants;
import com.dravizo.R;
import com.dravizo.androidutils.app.AppBranding;
import com.dravizo.controller.service.pushnotification.PushNotification;
import com.dravizo.utils.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

public class OLLNotificationsManager {

	/**
	 * Sentinel id for hideNotification meaning every tracked id under a tag; a notification posted
	 * with id -2 could not be hidden on its own, because hiding that id hides the whole tag.
	 */
	public static final int ID_ALL = -2;
	
	/**
	 * Constant names double as notification tag strings; hideNotificationAllNotifications walks
	 * these constants, so a tag string outside this enum is never swept by it.
	 */
	public enum NotificationsTag{
		OTHER,
		
		APP_REMINDER_EVENT,
		APP_REMINDER_COURSE,
		STUDY_TIMER,
		
		NEW_CHAT_MESSAGE,
		
		APP_ANNOUNCEMENT,
		
		NEW_CAMPUS_WALL_THREAD,
		NEW_CAMPUS_WALL_COMMENT,
		NEW_CAMPUS_WALL_THREAD_LIKE,
		NEW_CAMPUS_WALL_COMMENT_LIKE,
		
		NEW_SOCIAL_GROUP_THREAD,
		NEW_SOCIAL_GROUP_COMMENT,
		NEW_SOCIAL_GROUP_THREAD_LIKE,
		NEW_SOCIAL_GROUP_COMMENT_LIKE,
		
		CAMPUS_GAME_PRIZE_STEAL,
		USER_FRIEND_REQUEST,
		USER_SCHEDULE_REQUEST,
		USER_FRIEND_REQUEST_ACCEPTED,
		
		STORE_ANNOUNCEMENT,
		
		CAMPUS_EVENT_NOTIFICATION, 						//Event notification
		CAMPUS_EVENT_ATTENDANCE_VERIFIED_NOTIFICATION, 	//Event attendee verified
		CAMPUS_EVENT_RATING_REMINDER_NOTIFICATION, 		//Event rating reminder 

		CAMPUS_SERVICE_PROVIDER_RATING_REMINDER_NOTIFICATION
		
	}


	/**
	 * Minimum gap in milliseconds between two notifications that are allowed to sound or vibrate.
	 */
	private static final long NOTIFICATION_SOUND_COOLDOWN = 1000;

	/**
	 * Time of the last call to setSoundOrVibrateForNotification, updated whether or not that call
	 * was allowed to sound; the initial zero lets the first notification sound.
	 */
	private static long lastNotificationSoundPlayTime = 0;


	/**
	 * Each value is a sorted set of the ids currently posted under that tag; being static, it
	 * lives as long as the process and starts empty after a restart.
	 */
	private static final Map<String, Set<Integer>> currentlyShownNotificationsMap = new HashMap<String, Set<Integer>>(); //tag name -> notification ids

	/**
	 * A bundle with no notification id shows nothing, and any exception from parsing or posting is
	 * printed and swallowed so a malformed push never reaches the caller; message and extra data
	 * are null when their keys are absent.
	 */
	public static void showNotification(Context context, SettingsManager settingsManager, @NonNull Bundle extras) {
		try {
			PushNotification pushNotification = new PushNotification(extras);

			Integer notificationId = pushNotification.getNotificationId();

			if(notificationId != null) {

				String notificationTag = pushNotification.getNotificationTag();

				String appName = OLLAppConstants.getAppName(context);
				String message = OLLNotificationsManager.getNotificationIntentExtrasMessage(extras);
				String extraData = OLLNotificationsManager.getNotificationIntentExtrasExtraData(extras);

				showNotification(context, settingsManager, notificationTag, notificationId, appName, message, extraData);
			}
		} catch(Throwable e) {
			e.printStackTrace();
		}

	}


	/**
	 * Showing the same tag and id again replaces the notification. The tag and id are the click
	 * intent's data, so each notification keeps its own click intent.
	 */
	public static void showNotification(Context context, SettingsManager settingsManager, String notificationTag, int notificationId, String appName, String message, String extra_data) {

		int smallIconRessourceId = OLLNotificationsManager.getNotificationIcon(notificationTag);

		// Chat text is converted from emoji aliases to Unicode before it is used as the content,
		// the expanded text and the click intent's message extra.
		if(NotificationsTag.NEW_CHAT_MESSAGE.toString().equals(notificationTag)) {
			message = EmojiParser.parseToUnicode(message);
		}
		NotificationCompat.Builder builder = new NotificationCompat.Builder(context)
		.setSmallIcon(smallIconRessourceId)
		.setContentTitle(appName)
		.setContentText(message)
		.setStyle(new NotificationCompat.BigTextStyle().bigText(message));


		// Only chat messages, store announcements and the study timer are raised to maximum
		// priority; every other tag keeps the builder's default.
		if( NotificationsTag.NEW_CHAT_MESSAGE.toString().equals( notificationTag ) || NotificationsTag.STORE_ANNOUNCEMENT.toString().equals( notificationTag )  || NotificationsTag.STUDY_TIMER.toString().equals( notificationTag ) ) {
			builder.setPriority(NotificationCompat.PRIORITY_MAX);
		}


		if(settingsManager.isNotificationUseLED()) {
			// The setting is treated as blinks per second, with equal on and off times: a
			// frequency of 2 gives 500 ms on and 500 ms off.
			int blinks_freq = 1000 / settingsManager.getNotificationLEDFrequency(); //on/off duration in ms
			int ledColor = settingsManager.getNotificationLEDColor();
			// A stored colour of 0 counts as unset and falls back to the branding colour.
			if(ledColor == 0){
				ledColor = AppBranding.getBrandingColorForTitleBar(context);
			}
			builder.setLights(ledColor, blinks_freq, blinks_freq);
		}

		// The click goes to OLLService rather than an activity, so onStartCommand can cancel the
		// notification and then decide between the front activity and launching MainActivity.
		Intent i = new Intent(context, OLLService.class);
		i.setAction( OLLService.INTENT_NAME_CLICK_ON_NOTIFICATION );
		i.putExtra( OLLService.INTENT_EXTRA_MESSAGE, message);
		i.putExtra( OLLService.INTENT_EXTRA_NOTIFICATION_TAG, notificationTag);
		i.putExtra( OLLService.INTENT_EXTRA_NOTIFICATION_ID, notificationId);
		if(extra_data != null) {
			i.putExtra( OLLService.INTENT_EXTRA_NAME_EXTRA_DATA, extra_data);
		}
		// For tag NEW_CHAT_MESSAGE and id 7 the data URI is notification:NEW_CHAT_MESSAGE#7, and
		// the id is also used as the request code.
		i.setData(Uri.fromParts("notification", notificationTag, String.valueOf(notificationId)));

		// FLAG_UPDATE_CURRENT replaces the extras of an earlier intent with the same tag and id,
		// so a click always carries the latest message.
		PendingIntent PendingIntent_click_on_notification = PendingIntent.getService(context, notificationId, i, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);


		builder.setContentIntent(PendingIntent_click_on_notification);

		builder.setColor(AppBranding.getBrandingColorForTitleBar(context));


		// Must run before build(), since it only adds sound or vibration to the builder; it also
		// advances the cooldown clock on every call.
		setSoundOrVibrateForNotification(context, settingsManager, builder);

		NotificationManager mNotifyMgr = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);

		mNotifyMgr.notify(notificationTag, notificationId, builder.build());

		// keep track of all notifications
		addNotificationToMap(notificationTag, notificationId);
	}


	/**
	 * Creates a tag's id set on first use; the TreeSet ignores duplicates, so reposting the same
	 * id keeps a single entry.
	 */
	private static void addNotificationToMap(String notificationTag, int notificationId) {

		Set<Integer> currentlyShownNotifications = currentlyShownNotificationsMap.get(notificationTag);
		if(currentlyShownNotifications == null) {
			currentlyShownNotifications = new TreeSet<Integer>();
			currentlyShownNotificationsMap.put(notificationTag, currentlyShownNotifications);
		}
		currentlyShownNotifications.add(notificationId);
	}

	/**
	 * Unknown tags and ids are ignored, and a set emptied here stays in the map under its tag.
	 */
	private static void removeNotificationFromMap(String notificationTag, int notificationId) {

		Set<Integer> currentlyShownNotifications = currentlyShownNotificationsMap.get(notificationTag);
		if(currentlyShownNotifications != null) {
			currentlyShownNotifications.remove(notificationId);
		}
	}

	/**
	 * A null id is treated as ID_ALL and hides every tracked id under the tag; any other id is
	 * cancelled directly, whether or not the map holds it.
	 */
	public static void hideNotification(Context context, String notificationTag, @Nullable Integer notificationId) {
		if(notificationId == null) {
			notificationId = ID_ALL;
		}


		if(ID_ALL == notificationId) {
			// copy the ids, hiding removes them from the map
			List<Integer> notificationIds = new ArrayList<Integer>(); 
			// Iterating the live set while hideNotificationRun removes from it would throw
			// ConcurrentModificationException; a tag never shown yields no ids and nothing is
			// cancelled.
			Set<Integer> idsInMap = currentlyShownNotificationsMap.get(notificationTag);
			if(idsInMap != null) {
				notificationIds.addAll(idsInMap);
			}
			for(Integer currentNotificationId : notificationIds ) {
				hideNotificationRun(context, notificationTag, currentNotificationId);
			}
		}else {
			hideNotificationRun(context, notificationTag, notificationId);
		}
	}

	/**
	 * Cancels through the system, then drops the pair from the map, so the map stays in step even
	 * when the user had already dismissed the notification.
	 */
	private static void hideNotificationRun(Context context, String notificationTag, int notificationId) {
		NotificationManager mNotifyMgr = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
		mNotifyMgr.cancel(notificationTag, notificationId); //if the notification is not present, does nothing

		removeNotificationFromMap(notificationTag, notificationId);
	}

	/**
	 * Passes ID_ALL for each enum name, so it hides only pairs recorded in the map under those
	 * exact names.
	 */
	public static void hideNotificationAllNotifications(Context context) {
		for(NotificationsTag notificationsTag: NotificationsTag.values()) {
			hideNotification(context, notificationsTag.name(), ID_ALL);
		}
	}


	/**
	 * Maps the type code derived from the tag to a small-icon drawable; codes that share an icon
	 * fall through to one assignment, and any unlisted code keeps notification_default.
	 */
	private static int getNotificationIcon(String notificationType) {
		int resourceIdNotificationIcon = R.drawable.notification_default;
		switch(PushNotification.getNotificationTypeByTag(notificationType)) {
		case -21:
		case -2:
			resourceIdNotificationIcon = R.drawable.notification_event;
			break;
		case 0:
		case 301:
		case 401:
			resourceIdNotificationIcon = R.drawable.notification_announcement;
			break;
		case -1:
			resourceIdNotificationIcon = R.drawable.notification_chat;
			break;
		case 1:
		case 2:
		case 3:
		case 4:
		case 5:
		case 6:
		case 7:
		case 8:
			resourceIdNotificationIcon = R.drawable.notification_forum;
			break;
		case -3:
			resourceIdNotificationIcon = R.drawable.notification_timer;
			break;

		case 201:
		case 202:
		case 211:
			resourceIdNotificationIcon = R.drawable.notification_mood;
			break;

		case 101:
			resourceIdNotificationIcon = R.drawable.notification_map;
			break;
		case 402:
			resourceIdNotificationIcon = R.drawable.ic_event_verified;
			break;
		case 403:
		case 601:
			resourceIdNotificationIcon = R.drawable.ic_event_rating;
			break;			
		default:
			break;
		}
		return resourceIdNotificationIcon;
	}

	/**
	 * The timestamp is overwritten on every call. In a burst of posts 400 ms apart, only the first
	 * one sounds or vibrates, and a pause of at least 1000 ms is needed before the next one can.
	 */
	private static void setSoundOrVibrateForNotification(Context context, SettingsManager settingsManager, NotificationCompat.Builder builder) {
		//check if we should play the notification sound
		long currentTime = System.currentTimeMillis();
		long diff = currentTime - lastNotificationSoundPlayTime;
		lastNotificationSoundPlayTime = currentTime;
		if(diff >= NOTIFICATION_SOUND_COOLDOWN) {
			//cooldown is over, play the sound or vibrate

			AudioManager am = (AudioManager)context.getSystemService(Context.AUDIO_SERVICE);

			boolean playSound = false;
			boolean playVibrate = false;

			// Silent mode allows nothing and vibrate mode can only vibrate. In normal mode, the
			// system-default setting plays the sound without vibration; otherwise the user's sound
			// and vibrate choices apply independently.
			switch (am.getRingerMode()) {
			case AudioManager.RINGER_MODE_SILENT:
				//play no sound or vibrate
				break;
			case AudioManager.RINGER_MODE_VIBRATE:
				if(settingsManager.isNotificationSystemDefault()) {
					playVibrate = true;
				}else {
					playVibrate = settingsManager.isNotificationVibrate();
				}
				break;
			case AudioManager.RINGER_MODE_NORMAL:
				if(settingsManager.isNotificationSystemDefault()) {
					playSound = true;
				}else {
					playVibrate = settingsManager.isNotificationVibrate();
					playSound = settingsManager.isNotificationSound();
				}
				break;
			}


			// The pattern waits 1000 ms, then vibrates for 1000 ms.
			if(playVibrate) {
				builder.setVibrate(new long[]{
						1000,
						1000,
				});
			}

			if(playSound) {
				// If the default notification sound cannot be looked up, the error is printed and
				// the notification is posted without a sound.
				try {
					builder.setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));
				} catch(Throwable t) {
					t.printStackTrace();
				}
			}
		}
	}


	@Nullable
	private static String getNotificationIntentExtrasMessage(@Nullable Bundle extras) {
		return getNotificationIntentExtraString(extras, OLLService.INTENT_EXTRA_MESSAGE);
	}
	@Nullable
	public static String getNotificationIntentExtrasExtraData(@Nullable Bundle extras) {
		return getNotificationIntentExtraString(extras, OLLService.INTENT_EXTRA_NAME_EXTRA_DATA);
	}
	@Nullable
	public static String getNotificationIntentExtrasTag(@Nullable Bundle extras) {
		return getNotificationIntentExtraString(extras, OLLService.INTENT_EXTRA_NOTIFICATION_TAG);
	}
	@Nullable
	public static Integer getNotificationIntentExtrasNotificationId(@Nullable Bundle extras) {
		return getNotificationIntentExtraInteger(extras, OLLService.INTENT_EXTRA_NOTIFICATION_ID);
	}

	/**
	 * Returns null for a null bundle or an empty key name; otherwise Bundle.getString returns null
	 * when the key is absent.
	 */
	@Nullable
	private static String getNotificationIntentExtraString(@Nullable Bundle extras, @Nullable String extraName) {
		if(extras != null && !Utils.isStringNullOrEmpty(extraName)) {
			return extras.getString(extraName);
		}else {
			return null;
		}
	}

	/**
	 * Unlike the string variant, an absent key does not give null: Bundle.getInt returns 0, so
	 * callers get 0 for a missing id.
	 */
	@Nullable
	private static Integer getNotificationIntentExtraInteger(@Nullable Bundle extras, @Nullable String extraName) {
		if(extras != null && !Utils.isStringNullOrEmpty(extraName)) {
			return Integer.valueOf(extras.getInt(extraName));
		}else {
			return null;
		}
	}
}
