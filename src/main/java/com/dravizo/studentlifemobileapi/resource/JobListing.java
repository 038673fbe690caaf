package com.dravizo.studentlifemobileapi.resource;

import com.dravizo.utils.Utils;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A job offer posted by a store.
 */
public class JobListing extends AbstractResource {

	public final int id;
	public final String title;
	public final String description;
	public final String how_to_apply;
	public final String email;
	public final String phone;
	public final String store_name;
	public final String store_logo_url;
	public final String store_email;
	public final String store_phone;
	public final String store_website;
	/** Start of the contract in epoch seconds. */
	public final long contract_start;
	/** Deadline of the applications in epoch seconds. */
	public final long application_deadline;
	public final List<String> tags;
	/** The years of study the offer is meant for. */
	public final List<Integer> year_of_study;

	/**
	 * Reads the offer; tags and year_of_study may be absent (empty lists), every other key is
	 * required.
	 */
	public JobListing(JSONObject json) throws JSONException {
		super(json);
		this.id = json.getInt("id");
		this.title = json.getString("title");
		this.description = json.getString("description");
		this.how_to_apply = json.getString("how_to_apply");
		this.email = json.getString("email");
		this.phone = json.getString("phone");
		this.store_name = json.getString("store_name");
		this.store_logo_url = json.getString("store_logo_url");
		this.store_email = json.getString("store_email");
		this.store_phone = json.getString("store_phone");
		this.store_website = json.getString("store_website");
		this.contract_start = json.getLong("contract_start");
		this.application_deadline = json.getLong("application_deadline");
		this.tags = Utils.getJSONStringArray(json, "tags");
		this.year_of_study = Utils.getJSONIntegerArray(json, "year_of_study");
	}
}
