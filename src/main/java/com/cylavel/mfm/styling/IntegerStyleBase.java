/*
 * Base for handlers that take a color string. parseColor turns the string into an int through
 * Color.parseColor and a static cache. The final isValid and applyValue leave subclasses only
 * applyColor to write.
 */
package com.cylavel.mfm.styling;

import android.graphics.Color;
import android.view.View;

import com.cylavel.common.lang.Logger2;

import java.util.HashMap;
import java.util.Map;

public abstract class IntegerStyleBase extends StringStyleBase {

    private static final Logger2 log = Logger2.LogFactory.getLogger();

    private final static Map<String, Integer> colorCache = new HashMap<String, Integer>();

    @Override
    protected final void applyValue(View view, String styleName) {
        applyColor(view, parseColor(styleName));
    }

    @Override
    public final boolean isValid(View view, String styleName) {
        Integer color = parseColor(styleName);
        return color != null;
    }

    private static Integer parseColor(String color) {
        Integer result = colorCache.get(color);
        // The cache also stores null for strings that failed, and containsKey tells such an entry
        // apart from a string never seen. So "#ff0000" is parsed once and then reused, and a bad
        // value is parsed and logged only once.
        if (result == null && !colorCache.containsKey(color)) {
            try {
                result = Color.parseColor(color);
            } catch (Exception e) {
                log.d("Invalid color value: {}", color);
            }
            colorCache.put(color, result);
        }

        return result;
    }

    protected abstract void applyColor(View view, Integer color);
}
