/*
 * Describes a menu entry or section header, mapped from JSON or built in code, with its display
 * text, icon, target, badge and visibility state. A constructor given only a label makes a
 * SectionHeader, and one given id, target, icon and label makes a Regular item. The accessibility
 * text is private and is read only through getContentDescription.
 */
package com.cylavel.mfm.user_settings.json;

import com.fasterxml.jackson.annotation.JsonSetter;

import org.apache.commons.lang3.StringUtils;

public class MenuItem {
    public String id;
    public String target;
    public String featureName;
    public ItemType itemType;
    public String label;
    public String badge;
    public String visibilityPredicate;
    public boolean isVisible;
    public boolean resolved;
    public String icon;

    private String labelAccessibility;

    public MenuItem() {
    }

    public MenuItem(String label) {
        itemType = ItemType.SectionHeader;
        this.label = label;
    }

    public MenuItem(String id, String target, String icon, String label) {
        this.id = id;
        itemType = ItemType.Regular;
        this.target = target;
        this.icon = icon;
        this.label = label;
    }

    /**
     * Lowercases the icon, with null staying null; the four-argument constructor assigns icon
     * directly, so icons set there keep their case.
     */
    public void setIcon(String icon) {
        this.icon = StringUtils.lowerCase(icon);
    }

    /**
     * Copies only target, icon, label and badge from other, leaving id, type and visibility as
     * they are, and clears featureName.
     */
    public void updateValues(MenuItem other) {
        target = other.target;
        icon = other.icon;
        label = other.label;
        badge = other.badge;
        featureName = null;
    }

    @JsonSetter
    public void setLabelAccessibility(String labelAccessibility) {
        this.labelAccessibility = labelAccessibility;
    }

    /**
     * Falls back to the lowercased label when the accessibility text is blank; for example,
     * labelAccessibility " " with label "Pay Bills" gives "pay bills", and a null label gives "".
     */
    public String getContentDescription() {
        return StringUtils.isNotBlank(labelAccessibility)
                ? labelAccessibility
                : getLowercasedLabelOrEmpty();
    }

    String getLowercasedLabelOrEmpty() {
        return label != null ? label.toLowerCase() : "";
    }

    public enum ItemType {
        Regular, SectionHeader, Exit
    }
}
