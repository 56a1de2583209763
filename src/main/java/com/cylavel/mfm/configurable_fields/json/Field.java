package com.cylavel.mfm.configurable_fields.json;

/**
 * Describes one wizard field. setFieldType maps the raw type string through FieldType.fromString,
 * so unrecognised strings become UNKNOWN instead of failing.
 */
public class Field {
	public void setFieldType(String value) {
		this.fieldType = FieldType.fromString(value);
	}

	public String id;
	public String name;
	public String label;
	public String description;
	public String placeholder;
	public String value;
	public Integer minLength;
	public Integer maxLength;
	public FieldType fieldType;
	public String data;
	public FieldBehaviorMode fieldBehaviorMode;
	public Boolean isEnabled;
}
