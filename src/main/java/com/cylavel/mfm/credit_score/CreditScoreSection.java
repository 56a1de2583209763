package com.cylavel.mfm.credit_score;

import com.cylavel.common.lang.JsonUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One tab: a titled list of items kept in response order and not modifiable after construction.
 */
public class CreditScoreSection {
	public final String title;
	public final List<CreditScoreItem> items;

	public CreditScoreSection(JSONObject o) throws JSONException {
		this.title = JsonUtil.getString(o, "Title");

		// Every element must be an object, or getJSONObject throws.
		JSONArray array = JsonUtil.getArray(o, "Items");
		List<CreditScoreItem> list = new ArrayList<CreditScoreItem>(array.length());
		for (int i = 0; i < array.length(); ++i) {
			list.add(new CreditScoreItem(array.getJSONObject(i)));
		}
		items = Collections.unmodifiableList(list);
	}
}
