/*
 * Applies a string style value to a view; StyleApplier calls it for each matched property.
 */
package com.cylavel.mfm.styling;

import android.view.View;

public interface StringSetter{
	void applyString(View target, String value);
}
