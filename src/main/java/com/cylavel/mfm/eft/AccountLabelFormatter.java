/*
 * Turns a fund account into a display label by filling in a per-institution format whose
 * placeholders name the bank name, account number or account type, each optionally cut to its
 * first or last characters. getInstance keeps one formatter per InstitutionSettings object and
 * compiles that format into a single matcher, which toText rewinds and reuses on every call.
 * Finished labels are cached per account.
 */
package com.cylavel.mfm.eft;

import com.cylavel.mfm.FundAccount;
import com.cylavel.mfm.InstitutionSettings;
import com.cylavel.mfm.MfmApp;
import com.cylavel.mfm.ui.dropdown.DefaultItemRenderer;
import org.apache.commons.lang3.StringUtils;

import java.util.Map;
import java.util.WeakHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.inject.Inject;

public class AccountLabelFormatter extends DefaultItemRenderer<FundAccount> {
    // Matches {field}, {field:length} and {length:field} placeholders in the label format
    private static final Pattern placeholderPattern =
            Pattern.compile("\\{(?:field|field:number|number:field)\\}"
                    .replace("field", "(BankName|AccountNumber|AccountType)")
                    .replace("number", "([0-9]+)"));

    private static AccountLabelFormatter instance;

    private final InstitutionSettings settings;
    private final Matcher matcher;
    /**
     * Weak keys let a cached label go away once its account is no longer referenced elsewhere.
     */
    private final Map<FundAccount, String> labelCache = new WeakHashMap<FundAccount, String>();

    @Inject
    private AccountLabelFormatter(InstitutionSettings settings) {
        this.settings = settings;
        matcher = placeholderPattern.matcher(settings.sessionConfig.eftSettings.labelFormat);
    }

    public static AccountLabelFormatter getInstance() {
        InstitutionSettings settings = MfmApp.getInstitution();
        AccountLabelFormatter formatter = instance;
        // Settings are compared by identity, so a new settings object gets a new formatter built
        // from its own format.
        if (formatter == null || formatter.settings != settings) {
            formatter = instance = new AccountLabelFormatter(settings);
        }
        return formatter;
    }

    @Override
    public String toText(FundAccount account) {
        String label = labelCache.get(account);
        if (label != null) return label;

        // The matcher is shared across calls, so it is rewound to the start of the format before
        // every scan.
        matcher.reset();
        StringBuffer b = new StringBuffer();

        while (matcher.find()) {
            String field;
            int len;
            boolean left;

            // Group 1 is a bare {field}, kept whole; groups 2 and 3 are {field:N}, keeping the
            // last N characters; groups 4 and 5 are {N:field}, keeping the first N. Example:
            // {AccountNumber:4} applied to 123456789 gives 6789.
            field = matcher.group(1);
            if (field != null) {
                left = true;
                len = Integer.MAX_VALUE;
            } else {
                field = matcher.group(2);
                if (field != null) {
                    left = false;
                    len = Integer.parseInt(matcher.group(3));
                } else {
                    field = matcher.group(5);
                    left = true;
                    len = Integer.parseInt(matcher.group(4));
                }
            }

            if (field.equals("BankName")) {
                field = account.label;
            } else if (field.equals("AccountNumber")) {
                field = account.name;
            } else {
                // Any field other than the two above is the account type, looked up by name; a
                // missing entry becomes an empty string below.
                field = settings.accountTypeNames.get(account.type);
            }
            field = StringUtils.defaultString(field);

            final String replacement =  (left)
                ? StringUtils.left(field, len)
                : StringUtils.right(field, len);

            // Each piece is trimmed, and quoteReplacement keeps $ and backslash in account data
            // from being read as group references.
            matcher.appendReplacement(b, Matcher.quoteReplacement(replacement.trim()));
        }
        matcher.appendTail(b);

        label = b.toString();
        labelCache.put(account, label);
        return label;
    }
}
