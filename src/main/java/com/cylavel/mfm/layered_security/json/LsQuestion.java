/*
 * Question model: Jackson fills the answer options from the JSON key Options, while the user's
 * picks sit in a separate list that callers edit through the answer methods, with setUserAnswer
 * replacing the whole selection.
 */
package com.cylavel.mfm.layered_security.json;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.ArrayList;
import java.util.List;

public class LsQuestion {
	public String id;
	public String body;

	@JsonProperty("Options")
	public List<LsAnswer> answers;

	public Type type;

	private final List<LsAnswer> userAnswers = new ArrayList<>();

	public void setUserAnswer(LsAnswer answer) {
		userAnswers.clear();
		userAnswers.add(answer);
	}

	public void addUserAnswer(LsAnswer answer) {
		// LsAnswer defines no equals, so this check only skips adding the same instance twice.
		if (!userAnswers.contains(answer)) {
			userAnswers.add(answer);
		}
	}

	public void removeUserAnswer(LsAnswer answer) {
		userAnswers.remove(answer);
	}

	public List<LsAnswer> getUserAnswers() {
		return userAnswers;
	}

	public static enum Type {
		MULTIPLE,
		SINGLE,
	}
}
