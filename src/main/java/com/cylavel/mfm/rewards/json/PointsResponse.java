/*
 * JSON shape of the points reply: the numeric available points plus their formatted text.
 */
package com.cylavel.mfm.rewards.json;

import com.cylavel.mfm.MwResponse;

import java.math.BigDecimal;

public class PointsResponse extends MwResponse {
    public BigDecimal availablePoints;

    public String availablePointsFormatted;
}
