/*
 * Adds a nullable isEditable flag to the enabled flag of CardFeature.
 */
package com.cylavel.mfm.card_controls.json;

public class EditableCardFeature extends CardFeature
{
    public Boolean isEditable;
}
