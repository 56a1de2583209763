/*
 * Holds constant OFX tag names and flag values, plus one helper that formats the last four digits
 * of an account number with an optional prefix character.
 */
package com.cylavel.mfm.storage;

/**
 * OFX tags and OFX-related utilities.
 */
@Deprecated
public final class OfxTags {
    private OfxTags() {
    }

    public static final String YES_FLAG = "Y";
    public static final String NO_FLAG = "N";

    public static final String ZERO_VALUE = "0";

    public static final String ACCOUNT_TYPE_KEY = "ACCTTYPE";
    public static final String CHECKING_TYPE = "CHECKING";
    public static final String SAVINGS_TYPE = "SAVINGS";
    public static final String MONEY_MARKET_TYPE = "MONEYMRKT";
    public static final String CREDIT_LINE_TYPE = "CREDITLINE";

    public static final String NAME_KEY = "NAME";
    public static final String CLIENT_UID_REQ_KEY = "CLIENTUIDREQ";

    public static final String FI_NAME_KEY = "FINAME";
    public static final String CODE_KEY = "CODE";
    public static final String ERROR_KEY = "ERROR";

    public static final String URL_KEY = "URL";
    public static final String ADDRESS_KEY = "ADDR";
    public static final String PHONE_KEY = "PHONE";
    public static final String WWW_KEY = "WWW";
    public static final String URL_ALT_KEY = "URL";
    public static final String RDC_URL_KEY = "RDCURL";

    public static final String CHECK_IMAGE_URL_KEY = "CHECK_IMAGE_URL";

    /**
     * Pads short numbers with leading zeros and keeps the last four characters: "123" becomes
     * "0123" and "123456" becomes "3456". Only the second character of prefix is used, so prefix
     * "ab" gives "b3456". A prefix of length 0 or 1 adds nothing, and an empty account number
     * returns "" with no prefix.
     */
    public static String lastFourWithPrefix(String accountNumber, CharSequence prefix) {
        if (accountNumber.isEmpty()) return "";
        while (accountNumber.length() < 4) accountNumber = "0" + accountNumber;
        if (accountNumber.length() > 4) accountNumber = accountNumber.substring(accountNumber.length() - 4);
        return (prefix.length() > 1 ? prefix.charAt(1) : "") + accountNumber;
    }
}
