package com.cylavel.mfm.configurable_fields.json;

/**
 * Base wizard request. Only wizardId is set here; session is left for callers.
 */
public class WizardRequest {

	public String session;
	public String wizardId;

	public WizardRequest(String wizardId) {
		this.wizardId = wizardId;
	}
}
