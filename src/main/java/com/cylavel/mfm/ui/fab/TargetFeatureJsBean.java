/*
 * Holds the three eligibility flags for a menu item's feature; the presenter exposes them to
 * visibility predicates as targetFeature.
 */
package com.cylavel.mfm.ui.fab;

public class TargetFeatureJsBean {

    public final boolean showMenuItems;
    public final boolean isEligible;
    public final boolean isDeviceCompatible;


    public TargetFeatureJsBean(boolean showMenuItems, boolean isEligible, boolean isDeviceCompatible) {
        this.showMenuItems = showMenuItems;
        this.isEligible = isEligible;
        this.isDeviceCompatible = isDeviceCompatible;
    }
}
