package com.cylavel.mfm.configurable_fields.json;

import com.cylavel.mfm.MwResponse;

/**
 * Wizard reply carrying a session, the next step and a finished flag.
 */
public class WizardResponse
		extends MwResponse {

	public String session;
	public EventStep nextStep;
	public Boolean wizardFinished;
}
