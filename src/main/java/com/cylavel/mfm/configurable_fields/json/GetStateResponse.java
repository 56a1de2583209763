package com.cylavel.mfm.configurable_fields.json;

/**
 * Wizard response that also carries the current step.
 */
public class GetStateResponse
		extends WizardResponse {
	public EventStep step;
}
