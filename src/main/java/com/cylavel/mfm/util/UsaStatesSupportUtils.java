/*
 * Loads USA state codes and names once, at class load, from two parallel string-array resources.
 * These fill a code-to-name map and a list of "CODE - NAME" labels, both in resource order.
 * Conversions match input by exact code, by name ignoring case, or by a name suffix such as a
 * label.
 */
package com.cylavel.mfm.util;

import com.cylavel.common.android.ResourceUtils;
import com.cylavel.ofxclmobile.R;
import org.apache.commons.lang3.StringUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class UsaStatesSupportUtils
{
    private static final List<String> stateLabels = new ArrayList<String>();
    /**
     * A read-only view over stateLabels that keeps the resource order.
     */
    public static final List<String> stateLabelsView = Collections.unmodifiableList(stateLabels);
    private static final Map<String, String> codeToName = new LinkedHashMap<String, String>();

    static
    {
        // The arrays are paired by index, so the names array must have at least as many entries as
        // the codes array and list them in the same order.
        String[] cc = ResourceUtils.resources.getStringArray(R.array.usa_state_codes);
        String[] names = ResourceUtils.resources.getStringArray(R.array.usa_state_names);

        for (int i = 0; i < cc.length; ++i)
        {
            stateLabels.add(cc[i] + " - " + names[i]);
            codeToName.put(cc[i], names[i]);
        }
    }

    private UsaStatesSupportUtils()
    {
    }

    public static String toStateName(String v)
    {
        return convertState(v, StateFormat.STATE_NAME);
    }

    public static String toStateCode(String v)
    {
        return convertState(v, StateFormat.STATE_CODE);
    }

    public static String convertState(String v, StateFormat format)
    {
        if (StringUtils.isBlank(v))
        {
            return null;
        }
        // The first match in resource order wins. For example, "CA - California" matches by suffix
        // and gives "CA" for STATE_CODE or "California" for STATE_NAME. Blank input returns null.
        for (Map.Entry<String, String> entry : codeToName.entrySet())
        {
            if (//state code equals
                    entry.getKey().equals(v) ||
                            //state name equals
                            entry.getValue().equalsIgnoreCase(v) ||
                            //state label format ("CODE - NAME")
                            StringUtils.endsWithIgnoreCase(v, entry.getValue()))
            {
                if (format == StateFormat.STATE_CODE)
                {
                    return entry.getKey();
                }
                else
                {
                    return entry.getValue();
                }
            }
        }
        return null;//state is not recognizable
    }

    public static String withStateName(String code)
    {
        if (StringUtils.isBlank(code))
        {
            return code;
        }
        // Unknown codes and blank input come back unchanged. A known code becomes its label, such
        // as "CA - California".
        String name = codeToName.get(code);
        return name == null ? code : (code + " - " + name);
    }

    enum StateFormat
    {
        STATE_CODE, STATE_NAME
    }
}
