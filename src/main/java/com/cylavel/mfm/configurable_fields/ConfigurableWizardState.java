/*
 * Fetches a wizard's state from the service when run with a wizard id, and keeps the response so
 * getStep can return its step. getStep reads the stored response, so loadState must have run
 * first.
 */
package com.cylavel.mfm.configurable_fields;

import com.cylavel.common.android.UnaryOperation;
import com.cylavel.common.android.context.RecordScoped;
import com.cylavel.mfm.configurable_fields.json.EventStep;
import com.cylavel.mfm.configurable_fields.json.GetStateResponse;

@RecordScoped
public class ConfigurableWizardState
		extends UnaryOperation<String> {

	private final ConfigurableWizardService service;

	private GetStateResponse response;

	@Override
	protected void doWork(String input) {
		loadState(input);
	}

	ConfigurableWizardState(ConfigurableWizardService service) {
		this.service = service;
	}

	protected void loadState(String wizardId) {
		this.response = service.getState(wizardId);
	}

	EventStep getStep() {
		return response.step;
	}
}
