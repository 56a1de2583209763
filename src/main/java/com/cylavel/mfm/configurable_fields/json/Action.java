package com.cylavel.mfm.configurable_fields.json;

/**
 * Wizard action whose deeplink is go?screen=WIZARD_ followed by wizardId.
 */
public class Action {
	public String id;
	public String title;
	public String wizardId;

	public String getDeeplink() {
		return "go?screen=WIZARD_" + wizardId;
	}
}
