/*
 * Data holder for a transfer destination: account number, last name, account type, share or loan
 * id, and whether the target is a share or a loan.
 */
package com.cylavel.mfm.accounts;

public class MwAnotherShareMemberInfo {

    /**
     * Destination type of transfer.
     */
    public static enum DestinationTransferAccountType {
        SHARE("Share"),
        LOAN("Loan");

        /**
         * Text form of the destination type, returned by getValue, e.g. "Loan" for LOAN.
         */
        private final String value;

        DestinationTransferAccountType(String value) {
            this.value = value;
        }

        public String getValue() {
            return value;
        }
    }

    public MwAnotherShareMemberInfo.DestinationTransferAccountType transferAccountType;
    public String accountNumber;
    public String lastName;
    public String accountType;
    public String shareLoanId;
}
