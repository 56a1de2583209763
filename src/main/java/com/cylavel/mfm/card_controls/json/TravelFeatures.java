/*
 * Per-action travel settings: add, delete and modify flags, the destination combination type, and
 * editable flags for purpose and both contact kinds.
 */
package com.cylavel.mfm.card_controls.json;

public class TravelFeatures
{
    public CardFeature add;
    public CardFeature delete;
    public CardFeature modify;
    public DestinationTravelFeature destination;
    public EditableCardFeature purpose;
    public EditableCardFeature preferredContact;
    public EditableCardFeature authorizedContact;
}
