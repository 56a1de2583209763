package com.cylavel.mfm.configurable_fields.json;

/**
 * Holds a single wizardId naming the wizard to run.
 */
public class ConfigurableFieldsDetails {
	public String wizardId;
}
