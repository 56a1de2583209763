/*
 * Sets TextView gravity from a '|'-separated list of Android Gravity names. Matching ignores case
 * and allows spaces around each name. supportsView limits the handler to TextView subclasses,
 * which is what makes the cast in applyValue hold. isValid rejects any list that holds an unknown
 * name, so one bad name leaves the view untouched.
 */
package com.cylavel.mfm.styling;

import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.cylavel.common.lang.Logger2;
import org.apache.commons.lang3.StringUtils;

import java.util.Map;

public class GravityPropertyHandler extends StringStyleBase {

    private static final Logger2 log = Logger2.LogFactory.getLogger();
    /**
     * Keys must be lower case, because parseGravity trims and lower-cases each part before looking
     * it up.
     */
    private final static Map<String, Integer> gravityConstants = com.google.common.collect.ImmutableMap.<String, Integer>builder()
        //@formatter:off
        .put("top",               Gravity.TOP)
        .put("bottom",            Gravity.BOTTOM)
        .put("left",              Gravity.LEFT)
        .put("right",             Gravity.RIGHT)
        .put("center_vertical",   Gravity.CENTER_VERTICAL)
        .put("fill_vertical",     Gravity.FILL_VERTICAL)
        .put("center_horizontal", Gravity.CENTER_HORIZONTAL)
        .put("fill_horizontal",   Gravity.FILL_HORIZONTAL)
        .put("center",            Gravity.CENTER)
        .put("fill",              Gravity.FILL)
        .put("clip_vertical",     Gravity.CLIP_VERTICAL)
        .put("clip_horizontal",   Gravity.CLIP_HORIZONTAL)
        //@formatter:on
        .build();

    @Override
    public void applyValue(View view, String styleName) {
        TextView textView = (TextView) view;
        int gravity = parseGravity(styleName);
        textView.setGravity(gravity);
    }

    @Override
    public boolean supportsView(Class<? extends View> cls) {
        return TextView.class.isAssignableFrom(cls);
    }

    @Override
    public boolean isValid(View view, String styleName) {
        return parseGravity(styleName) != -1;
    }

    /**
     * Example: " Center_Vertical | left" splits into " Center_Vertical " and " left", which become
     * center_vertical and left and are OR'ed into CENTER_VERTICAL|LEFT. A run of separators counts
     * as one, so "top||left" has two parts. An empty string has no parts and yields 0, which
     * passes isValid.
     */
    private static int parseGravity(String styleName) {
        String[] parts = StringUtils.split(styleName, '|');
        int result = 0;
        for (String part : parts) {
            Integer value = gravityConstants.get(part.trim().toLowerCase());
            if (value == null) {
                log.d("Unknown gravity constant: {}", part);
                // Stops at the first unknown name, so no partial gravity is returned.
                return -1;
            }
            result |= value;
        }
        return result;
    }
}
