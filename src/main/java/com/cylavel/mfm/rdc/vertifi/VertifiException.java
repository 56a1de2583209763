/*
 * Exception whose message is the list of image issues, each replaced by its localized text when a
 * matching string resource exists. buildMessage and localize are public static so other code
 * builds the same text without throwing, as the camera's retake dialog does.
 */
package com.cylavel.mfm.rdc.vertifi;

import com.cylavel.common.android.ResourceUtils;
import com.cylavel.mfm.ClientMessageException;

import java.util.List;

public class VertifiException extends ClientMessageException {


	public VertifiException(final List<String> issues) {
        super(buildMessage(issues));
	}
	
	/**
	 * Requires at least one issue: the first is read without a size check, so an empty list
	 * throws. The rest follow on new lines, for example ["A", "B"] gives "A\nB" after localizing
	 * each.
	 */
	public static String buildMessage( final List<String> issues ) {
        final StringBuilder sb = new StringBuilder(
                localize(issues.get(0)));
        for (int i = 1; i < issues.size(); ++i) {
            final String s = localize(issues.get(i));
            sb.append('\n');
            sb.append(s);
        }

        return sb.toString();
    }

    /**
     * Looks up a string resource named "vertifi" plus the issue code; an id of 0 means none was
     * found, and the raw code is returned.
     */
    public static String localize(final String issue) {
	    final int id = ResourceUtils.findStringId("vertifi" + issue);
	    return id != 0 ? ResourceUtils.getString(id) : issue;
    }

}
