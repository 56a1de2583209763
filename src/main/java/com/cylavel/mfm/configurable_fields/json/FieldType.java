package com.cylavel.mfm.configurable_fields.json;

/**
 * Field kinds, each paired with the string that fromString matches against.
 */
public enum FieldType {
	UNKNOWN("Unknown"),
	TEXT_FIELD_INFO("TextFieldInfo"),
	LABEL_FIELD_INFO("LabelFieldInfo"),
	READONLY_PERSONAL_SECURITY_IMAGEFIELD_INFO("ReadonlyPersonalSecurityImageFieldInfo"),
	PASSWORD_FIELD_INFO("PasswordFieldInfo"),
	PERSONAL_SECURITY_PHRASE_FIELD_INFO("PersonalSecurityPhraseFieldInfo"),
	HIDDEN_FIELD_INFO("HiddenFieldInfo");

	FieldType(String value) { this.value = value; }

	final String value;

	/**
	 * Matches ignoring case, so "textfieldinfo" gives TEXT_FIELD_INFO. Null or unmatched input,
	 * such as "Foo", gives UNKNOWN.
	 */
	static FieldType fromString(String rawValue) {
		for (FieldType e : values()) {
			if (e.value.equalsIgnoreCase(rawValue)) return e;
		}
		return UNKNOWN;
	}
}
