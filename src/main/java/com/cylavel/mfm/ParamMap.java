/*
 * Wraps a string-to-string map and returns the same map instance it was given.
 */
package com.cylavel.mfm;

import java.util.Map;

public class ParamMap {

	private final Map<String, String> values;

	public ParamMap(Map<String, String> values) {
		this.values = values;
	}

	public Map<String, String> getValues() {
		return values;
	}
}
