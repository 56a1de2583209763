/*
 * Immutable flags for card controls settings: whether inactive cards exist, whether travel
 * management is offered and whether travel can be added, all set once by the constructor.
 */
package com.cylavel.mfm.card_controls;

public class CardControlsSettingsJsBean {
    public final boolean hasInactiveCards;
    public final boolean hasTravelManagement;
    public final boolean canAddTravel;

    public CardControlsSettingsJsBean(
            boolean hasInactiveCards,
            boolean hasTravelManagement,
            boolean canAddTravel){
        this.hasInactiveCards = hasInactiveCards;
        this.hasTravelManagement = hasTravelManagement;
        this.canAddTravel = canAddTravel;
    }
}
