/*
 * Immutable pair of the points as display text and as a number; only code in this package can
 * create one, because the constructor is package-private.
 */
package com.cylavel.mfm.rewards;

import java.math.BigDecimal;

public class RewardsBalance {
    public final String formattedPoints;
    public final BigDecimal points;

    RewardsBalance(String formattedPoints, BigDecimal points) {
        this.formattedPoints = formattedPoints;
        this.points = points;
    }
}
