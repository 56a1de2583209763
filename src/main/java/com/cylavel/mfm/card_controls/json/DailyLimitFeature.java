/*
 * Editable daily limit holding the current and maximum amounts as BigDecimal.
 */
package com.cylavel.mfm.card_controls.json;

import java.math.BigDecimal;

public class DailyLimitFeature extends EditableCardFeature
{
    public BigDecimal current;
    public BigDecimal maximum;
}
