/*
 * Response carrying a list of travel notices.
 */
package com.cylavel.mfm.card_controls.json;

import com.cylavel.mfm.MwResponse;

import java.util.List;

public class TravelResponse extends MwResponse
{
    public List<Travel> travels;
}
