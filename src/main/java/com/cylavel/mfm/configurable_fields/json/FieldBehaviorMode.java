package com.cylavel.mfm.configurable_fields.json;

/**
 * Field modes; FieldEntry validation acts only on REQUIRED.
 */
public enum FieldBehaviorMode {
	REQUIRED, READONLY, EDITABLE, OPTIONAL
}
