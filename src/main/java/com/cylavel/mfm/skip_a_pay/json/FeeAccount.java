/*
 * A fee account in the settings response, known only by id.
 */
package com.cylavel.mfm.skip_a_pay.json;

public class FeeAccount {
    public String id;
}
