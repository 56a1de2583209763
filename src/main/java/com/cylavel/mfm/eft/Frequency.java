/*
 * Lists the transfer repeat options with their display text, read from string resources when the
 * enum initializes, and maps them to and from the web service's RepeatType.
 */
package com.cylavel.mfm.eft;

import com.cylavel.common.android.ResourceUtils;
import com.cylavel.mfm.eft.wsdl2java.RepeatType;
import com.cylavel.ofxclmobile.R;

public enum Frequency {

    NONE(ResourceUtils.getText(R.string.eftOptionOneTime)),
    WEEKLY(ResourceUtils.getText(R.string.eftOptionWeekly)),
    MONTHLY(ResourceUtils.getText(R.string.eftOptionMonthly)),
    BI_WEEKLY(ResourceUtils.getText(R.string.eftOptionBiWeekly)),
    QUARTERLY(ResourceUtils.getText(R.string.eftOptionQuarterly)),
    SEMI_ANNUALLY(ResourceUtils.getText(R.string.eftOptionSemiAnnually)),
    ANNUALLY(ResourceUtils.getText(R.string.eftOptionAnnually));

    final CharSequence value;

    Frequency(CharSequence value) {
        this.value = value;
    }

    /**
     * Null and any RepeatType without a matching case, such as NONE, fall through to NONE.
     */
    public static Frequency convertRepeatTypeToFrequency(RepeatType type) {
        if (type == null) return NONE;
        switch (type) {
            case WEEKLY:
                return WEEKLY;
            case MONTHLY:
                return MONTHLY;
            case BI_WEEKLY:
                return BI_WEEKLY;
            case QUARTERLY:
                return QUARTERLY;
            case SEMI_ANNUALLY:
                return SEMI_ANNUALLY;
            case ANNUALLY:
                return ANNUALLY;
        }
        return NONE;
    }

    /**
     * Null and NONE both map to RepeatType.NONE, and every other constant maps to the RepeatType
     * of the same name, so converting a Frequency to a RepeatType and back gives the same
     * Frequency.
     */
    public static RepeatType convertFrequencyToRepeatType(Frequency frequency) {
        if (frequency == null) return RepeatType.NONE;
        switch (frequency) {
            case WEEKLY:
                return RepeatType.WEEKLY;
            case MONTHLY:
                return RepeatType.MONTHLY;
            case BI_WEEKLY:
                return RepeatType.BI_WEEKLY;
            case QUARTERLY:
                return RepeatType.QUARTERLY;
            case SEMI_ANNUALLY:
                return RepeatType.SEMI_ANNUALLY;
            case ANNUALLY:
                return RepeatType.ANNUALLY;
        }
        return RepeatType.NONE;
    }
}
