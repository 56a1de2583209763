/*
 * Travel settings: feature flags, required validations, count limits, a newTravelAsTab flag and
 * disclaimer text.
 */
package com.cylavel.mfm.card_controls.json;

import java.util.List;

public class TravelSettings
{
    public TravelFeatures features;
    public List<Validation> validation;
    public Limits limits;
    public boolean newTravelAsTab;
    public String disclaimer;
}
