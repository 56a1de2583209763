package com.cylavel.mfm.configurable_fields.json;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Request that submits a step's field values for a wizard, with an optional stepHash that the
 * two-argument constructor leaves null. The values are copied into a new list, so later changes to
 * the passed collection do not alter the request.
 */
public class SubmitStepRequest extends WizardRequest {


	public String stepHash;

	public final List<Value> values;

	public SubmitStepRequest(String wizardId, Collection<Value> values) {
		this(wizardId, values, null);
	}

	public SubmitStepRequest(String wizardId, Collection<Value> values, String stpHash) {
		super(wizardId);
		this.values = new ArrayList<>(values);
		this.stepHash = stpHash;
	}

	public static class Value {
		public String fieldId;
		public String value;

		public Value(String fieldId, String value) {
			this.fieldId = fieldId;
			this.value = value;
		}
	}
}
