/*
 * Holds one style rule: an optional view id, tag name and style class, a chain of selector parts,
 * and the property values to set, keyed by StyleProperty in an EnumMap. The id name is resolved to
 * a resource identifier when the binding is built, and an unknown name throws. The selector string
 * is split on '>' into parts, each an element name with an optional [text*="..."] filter.
 */
package com.cylavel.mfm.styling;

import com.cylavel.common.android.ResourceUtils;
import com.cylavel.common.lang.Logger2;
import org.apache.commons.lang3.StringUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

import javax.annotation.Nullable;

public class StyleBinding implements Serializable {

    private static final Logger2 log = Logger2.LogFactory.getLogger();

    public static class SelectorPart implements Serializable {
        public final String elementName;
        public final String textValue;

        public SelectorPart(String elementName, String textValue) {
            this.elementName = elementName;
            this.textValue = textValue;
        }
    }

    public final Map<StyleProperty, String> properties = new EnumMap<>(StyleProperty.class);
    public final Integer id;
    public final String tagName;
    public final String styleClass;
    public final List<SelectorPart> selectors;

    public StyleBinding(@Nullable String id, @Nullable String tagName, @Nullable String styleClass, String selector) {
        if (id == null) {
            this.id = null;
        } else {
            this.id = ResourceUtils.getIdentifier(id);
            if (this.id == 0) {
                throw new IllegalArgumentException("Cannot find id with name " + id);
            }
        }
        this.tagName = tagName;
        this.styleClass = styleClass;
        this.selectors = parseSelectors(selector);
    }

    /**
     * Example: Button[text*="Pay"] > TextView gives ("Button", "Pay") then ("TextView", null).
     * Empty tokens are kept, so "a>>b" gives a middle part with both fields null. A null or empty
     * selector, or any bracket not in the text*="..." form, gives null for the whole list. The
     * error is logged rather than thrown, since the throw below is caught here.
     */
    private static List<SelectorPart> parseSelectors(String selector) {
        try {
            String[] parts = StringUtils.splitPreserveAllTokens(selector, ">");
            if (parts == null || parts.length == 0) {
                return null;
            }
            List<SelectorPart> result = new ArrayList<>(parts.length);
            for (String part : parts) {
                part = part.trim();

                String elementName = StringUtils.substringBefore(part, "[");
                String textPart = StringUtils.substringAfter(part, "[");
                // 7 is the length of the text*=" prefix and 2 that of the closing "], so only the
                // text between the quotes is kept.
                String textValue = textPart.startsWith("text*=\"") && textPart.endsWith("\"]")
                    ? textPart.substring(7, textPart.length() - 2)
                    : null;

                SelectorPart v = new SelectorPart(StringUtils.trimToNull(elementName), textValue);
                if (StringUtils.isNotBlank(textPart) && v.textValue == null) {
                    throw new IllegalArgumentException("Bad selector part: " + part);
                }
                result.add(v);
            }
            return result;
        } catch (Throwable e) {
            log.e(e);
            return null;
        }
    }
}
