/*
 * Builds the About screen's settings from a ConfigNode tree, reading each value once in the
 * constructors and keeping it in public fields. AboutConfig reads an enabled flag and makes one
 * Section for each "section" child, and each Section makes one Item for each "item" child. Every
 * Item copies seven string attributes by the same names as its fields.
 */
package com.cylavel.mfm.iws;

import com.cylavel.mfm.ConfigNode;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Screen layouts given by the IWS settings; each reads the node of its own name.
 */
public class ViewConfig {
    /** The About screen: sections of items, each item a labelled value with an optional link. */
    public static class AboutConfig implements Serializable {
        /**
         * false is passed as the default for a node that does not set "enabled".
         */
        public Boolean enabled;
        public List<Section> sections = new ArrayList<>();

        public AboutConfig(ConfigNode n) {
            enabled = IwsFieldReader.getBoolean(n, "enabled", false);
            // Sections keep the order that ConfigNode.children gives, and a node with no section
            // children leaves the list empty.
            for (ConfigNode c : ConfigNode.children(n, "section")) sections.add(new Section(c));
        }

        public static class Section implements Serializable {
            public List<Item> items = new ArrayList<>();

            public Section(ConfigNode n) {
                // Items keep the child order, so an empty section gives an empty list rather than
                // a null one.
                for (ConfigNode c : ConfigNode.children(n, "item")) items.add(new Item(c));
            }

            public static class Item implements Serializable {
                public String link;
                public String label;
                public String value;
                public String type;
                public String icon;
                public String labelDescription;
                public String valueDescription;

                public Item(ConfigNode n) {
                    // Each field is read by the attribute that has the field's own name.
                    link = IwsFieldReader.getString(n, "link");
                    label = IwsFieldReader.getString(n, "label");
                    value = IwsFieldReader.getString(n, "value");
                    type = IwsFieldReader.getString(n, "type");
                    icon = IwsFieldReader.getString(n, "icon");
                    labelDescription = IwsFieldReader.getString(n, "labelDescription");
                    valueDescription = IwsFieldReader.getString(n, "valueDescription");
                }
            }
        }
    }
}
