/*
 * Groups a print-checks flag, the extra endorsement popup, loan settings, and user agreement and
 * history display flags.
 */
package com.cylavel.mfm.user_settings.json;

public class RdcSettings {
    public Boolean isPrintChecksEnabled;
    public ExtraEndorsementSettings extraEndorsementSettings;
    public LoanSettings loansSettings;
    public boolean isUserAgreementEnabled;
    public boolean showLocalUserAgreement;
    public boolean isHistoryEnabled;
    public boolean isHistoryShowReviewNoteEnabled;

}
