/*
 * Turns one JSON object from the score service into immutable header fields and an ordered,
 * unmodifiable list of sections. Each section is built by CreditScoreSection from the
 * "DisplayData" array. The score change is normalized so that callers only have to check it for
 * blank.
 */
package com.cylavel.mfm.credit_score;

import com.cylavel.common.lang.JsonUtil;
import org.apache.commons.lang3.StringUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CreditScore {
	public final String scoreText;
	public final String lastUpdate;
	public final String nextUpdate;
	public final String accountHolder;
	public final String scoreVersion;
	public final String scoreChange;
	public final List<CreditScoreSection> displayData;

	public CreditScore(JSONObject o) throws JSONException {
		scoreText = JsonUtil.getString(o, "Score");
		lastUpdate = JsonUtil.getString(o, "LastUpdate");
		nextUpdate = JsonUtil.getString(o, "NextUpdate");
		accountHolder = JsonUtil.getString(o, "AccountHolder");
		scoreVersion = JsonUtil.getString(o, "ScoreVersion");
		String t = JsonUtil.getString(o, "ScoreChange");
		// No change is shown as nothing; a non-negative change gets an explicit plus sign
		if (StringUtils.isEmpty(t) || t.equals("0")) {
			t = null;
		} else if (!t.startsWith("-")) {
			// Examples: "5" becomes "+5", "-3" stays "-3", and "0" or an empty value becomes null,
			// which the tabs activity treats as blank and hides.
			t = "+" + t;
		}
		scoreChange = t;

		JSONArray array = JsonUtil.getArray(o, "DisplayData");
		List<CreditScoreSection> list = new ArrayList<CreditScoreSection>(array.length());
		for (int i = 0; i < array.length(); ++i) {
			// A malformed element makes getJSONObject throw JSONException, and the whole score
			// then fails to build.
			list.add(new CreditScoreSection(array.getJSONObject(i)));
		}
		// Wrapped so that the sections cannot be changed after construction.
		displayData = Collections.unmodifiableList(list);
	}
}
