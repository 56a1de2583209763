/*
 * Holds one entry of a section read from JSON: title, icon text, body, phone, email, and a link
 * whose URL and label come from the nested "Web" object. The fragment hides most of the matching
 * views when a value is blank.
 */
package com.cylavel.mfm.credit_score;

import com.cylavel.common.lang.JsonUtil;

import org.json.JSONObject;

public class CreditScoreItem {
	public final String title;
	public final String iconText;
	public final String text;
	public final String phone;
	public final String email;
	public final String webUrl;
	public final String webText;

	public CreditScoreItem(JSONObject o) {
		title = JsonUtil.getString(o, "Title");
		iconText = JsonUtil.getString(o, "IconText");
		text = JsonUtil.getString(o, "Text");
		phone = JsonUtil.getString(o, "Phone");
		email = JsonUtil.getString(o, "Email");

		JSONObject w = JsonUtil.getObject(o, "Web");
		webUrl = JsonUtil.getString(w, "Url");
		webText = JsonUtil.getString(w, "Text");
	}
}
