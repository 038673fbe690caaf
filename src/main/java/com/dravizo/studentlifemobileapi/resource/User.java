package com.dravizo.studentlifemobileapi.resource;

import android.support.annotation.Nullable;

import com.dravizo.studentlifemobileapi.resource.factory.ResourceFactory;
import com.dravizo.studentlifemobileapi.resource.subresource.UserSecondaryEmail;
import com.dravizo.utils.Utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A user of the app. Lists (inbox, members, friends) may carry only a part of the keys, so only id
 * and username are required; the relation flags are null when the answer does not tell them.
 */
public class User extends AbstractResource {

	/** The format of {@link #birthdate}. */
	private static final String BIRTHDATE_FORMAT = "yyyy-MM-dd";

	/** The group member types from this one up are leaders of the group. */
	private static final int SPECIAL_MEMBER_TYPE_MIN = 2;

	public final int id;
	public final String username;
	public final String firstname;
	public final String lastname;
	public final String email;
	public final String avatar_url;
	public final String avatar_thumb_url;
	public final String cover_photo_url;
	public final String looking_for;
	@Nullable
	public final Integer school_id;
	/** 1 when the account is already verified at registration. */
	public final int status;
	/** Password given to an emailless or integration account, "" when none. */
	public final String temp_password;
	/** The user's chat address. */
	public final String jid;
	public final int num_friends;
	public final String specific_gender;
	/** The birthdate, as {@link #BIRTHDATE_FORMAT}, or null. */
	@Nullable
	public final String birthdate;
	@Nullable
	public final Boolean is_friend;
	@Nullable
	public final Boolean is_blocked;
	@Nullable
	public final Boolean pending_friend_request_received;
	@Nullable
	public final Boolean pending_friend_request_sent;
	@Nullable
	public final Boolean user_cal_share;
	@Nullable
	public final Boolean is_membership_visible;
	@Nullable
	public final Boolean global_notify;
	@Nullable
	public final Boolean campus_group_notify;
	@Nullable
	public final Boolean receive_app_social_emails;
	/** Names of the fields the user may not change (set by an integration). */
	public final List<String> read_only_fields;
	public final List<UserSecondaryEmail> secondary_emails;
	/** The user's member type in the group a member list is about, 0 for none. */
	public int member_type;

	/**
	 * Reads the user; id and username are required.
	 */
	public User(JSONObject json) throws JSONException {
		super(json);
		this.id = json.getInt("id");
		this.username = json.getString("username");
		this.firstname = Utils.getJSONOptionalString(json, "firstname", "");
		this.lastname = Utils.getJSONOptionalString(json, "lastname", "");
		this.email = Utils.getJSONOptionalString(json, "email", "");
		this.avatar_url = Utils.getJSONOptionalString(json, "avatar_url", "");
		this.avatar_thumb_url = Utils.getJSONOptionalString(json, "avatar_thumb_url", "");
		this.cover_photo_url = Utils.getJSONOptionalString(json, "cover_photo_url", "");
		this.looking_for = Utils.getJSONOptionalString(json, "looking_for", "");
		this.school_id = Utils.getJSONOptionalInteger(json, "school_id");
		this.status = Utils.getJSONOptionalInteger(json, "status", 0);
		this.temp_password = Utils.getJSONOptionalString(json, "temp_password", "");
		this.jid = Utils.getJSONOptionalString(json, "jid", "");
		this.num_friends = Utils.getJSONOptionalInteger(json, "num_friends", 0);
		this.specific_gender = Utils.getJSONOptionalString(json, "specific_gender", "");
		this.birthdate = Utils.getJSONOptionalString(json, "birthdate");
		this.is_friend = Utils.getJSONOptionalBoolean(json, "is_friend");
		this.is_blocked = Utils.getJSONOptionalBoolean(json, "is_blocked");
		this.pending_friend_request_received = Utils.getJSONOptionalBoolean(json, "pending_friend_request_received");
		this.pending_friend_request_sent = Utils.getJSONOptionalBoolean(json, "pending_friend_request_sent");
		this.user_cal_share = Utils.getJSONOptionalBoolean(json, "user_cal_share");
		this.is_membership_visible = Utils.getJSONOptionalBoolean(json, "is_membership_visible");
		this.global_notify = Utils.getJSONOptionalBoolean(json, "global_notify");
		this.campus_group_notify = Utils.getJSONOptionalBoolean(json, "campus_group_notify");
		this.receive_app_social_emails = Utils.getJSONOptionalBoolean(json, "receive_app_social_emails");
		this.read_only_fields = Utils.getJSONStringArray(json, "read_only_fields");
		this.secondary_emails = ResourceFactory.createResourcesListFromJSON(UserSecondaryEmail.class, json, "secondary_emails");
		this.member_type = Utils.getJSONOptionalInteger(json, "member_type", 0);
	}

	/**
	 * @return true when the user leads the group of the member list (member type 2 or more)
	 */
	public boolean isSpecialMember() {
		return this.member_type >= SPECIAL_MEMBER_TYPE_MIN;
	}

	/**
	 * @return the birthdate as epoch millis at local midnight, or null when it is unset or unreadable
	 */
	@Nullable
	public Long getEpochTimeMillisFromBirthdateString() {
		if (Utils.isStringNullOrEmpty(this.birthdate)) {
			return null;
		}
		try {
			return new SimpleDateFormat(BIRTHDATE_FORMAT, Locale.US).parse(this.birthdate).getTime();
		}
		catch (ParseException e) {
			return null;
		}
	}

	/**
	 * @return the birthdate text the web service takes for the local day of the given epoch millis
	 */
	public static String getBirthdateStringFromEpochTimeMillis(long epochTimeMillis) {
		return new SimpleDateFormat(BIRTHDATE_FORMAT, Locale.US).format(new Date(epochTimeMillis));
	}
}
