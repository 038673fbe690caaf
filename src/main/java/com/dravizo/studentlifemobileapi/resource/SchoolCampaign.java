package com.dravizo.studentlifemobileapi.resource;

import com.dravizo.utils.Utils;
import com.dravizo.utils.tuple.Tuple2;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A school campaign: a text with links, images and videos.
 */
public class SchoolCampaign extends AbstractResource {

	public final int id;
	public final String name;
	public final String description;
	public final int link_count;
	/** The links, as (text, campus link id) pairs. */
	public final List<Tuple2<String, Integer>> link_data;
	public final int img_count;
	/** The images, as (image URL, thumbnail URL) pairs. */
	public final List<Tuple2<String, String>> img_data;
	public final int vid_count;
	/** The video URLs. */
	public final List<String> vid_data;

	/**
	 * Reads the campaign; the three lists may be absent (empty), every other key is required.
	 */
	public SchoolCampaign(JSONObject json) throws JSONException {
		super(json);
		this.id = json.getInt("id");
		this.name = json.getString("name");
		this.description = json.getString("description");
		this.link_count = json.getInt("link_count");
		this.link_data = Utils.getJSONStringAndIntegerArray(json, "link_data");
		this.img_count = json.getInt("img_count");
		this.img_data = Utils.getJSONStringCoupleArray(json, "img_data");
		this.vid_count = json.getInt("vid_count");
		this.vid_data = Utils.getJSONStringArray(json, "vid_data");
	}
}
