/*
 * Unchecked exception carrying no message or cause.
 */
package com.cylavel.mfm.card_controls;

public class MemberHasNoCardsException extends RuntimeException {
    public MemberHasNoCardsException(){
        super();
    }
}
