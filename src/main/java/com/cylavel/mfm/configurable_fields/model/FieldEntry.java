/*
 * Wraps a field with the value the user edits and the last validation error. Each call to validate
 * recomputes error and reports whether it ended up null.
 */
package com.cylavel.mfm.configurable_fields.model;

import com.cylavel.common.android.ResourceUtils;
import com.cylavel.mfm.MfmApp;
import com.cylavel.mfm.configurable_fields.json.Field;
import com.cylavel.mfm.configurable_fields.json.FieldBehaviorMode;
import com.cylavel.mfm.configurable_fields.json.FieldType;
import com.cylavel.ofxclmobile.R;
import org.apache.commons.lang3.StringUtils;

import java.util.Collections;
import java.util.List;

public class FieldEntry {
	private static final List<FieldType> BLANK_ALLOWED_TYPES = Collections.singletonList(FieldType.PASSWORD_FIELD_INFO);

	public final Field field;
	public String value;
	public String error;

	public FieldEntry(Field field) {
		this.field = field;
		this.value = field.value;
	}

	public boolean validate() {
		checkValue();
		return error == null;
	}

	private void checkValue() {
		if (FieldBehaviorMode.REQUIRED.equals(field.fieldBehaviorMode)) {
			// Required fields fail when empty. Whitespace-only values also fail unless the field
			// is a password: "  " passes as a password but not as text.
			if (StringUtils.isEmpty(value) || (StringUtils.isBlank(value) && !BLANK_ALLOWED_TYPES.contains(field.fieldType))) {
				error = ResourceUtils.getString(R.string.configurableFields_fieldIsRequired);
				return;
			}
			// minLength is checked only for required fields. For example, minLength 6 with value
			// "1234" yields the enter-minimum message.
			if (field.minLength != null && field.minLength > 0 && value.length() < field.minLength) {
				error = MfmApp.getString(R.string.configurableFields_enterMinimum, "minLength", field.minLength);
				return;
			}
		}
		// A field that is not REQUIRED, or that passes both checks, clears any earlier error.
		error = null;
	}
}
