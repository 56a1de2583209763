package com.cylavel.mfm.configurable_fields.json;

import java.util.List;

/**
 * One wizard step with its fields and actions. getField returns the first field whose name matches
 * ignoring case, or null when fields is null or nothing matches.
 */
public class EventStep {
	public String id;
	public List<Field> fields;
	public String stepHash;
	public String name;
	public String description;
	public List<Action> actions;
	public Boolean isFinal;

	public Field getField(String name) {
		if (fields == null) {
			return null;
		}

		for (Field f : fields) {
			if (name.equalsIgnoreCase(f.name)) {
				return f;
			}
		}

		return null;
	}
}
