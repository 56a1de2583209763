/*
 * Disclosure texts for traditional and IRA deposits and withdrawals, plus a home item target.
 */
package com.cylavel.mfm.user_settings.json;

public class InvestmentsSettings {
    public String traditionalWithdrawalDisclosure;
    public String traditionalDepositDisclosure;
    public String iraDepositDisclosure;
    public String iraWithdrawalDisclosure;
    public String homeItemTarget;
}
