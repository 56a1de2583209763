/*
 * Renders account and funding-account text from configured JavaScript templates into Spanned HTML.
 * loadTemplates reads a shared utility script and the session config. It stores in a ScriptRunner
 * each template body prefixed with that script and a generated color script, then starts compiling
 * several of them on a background thread. loadFundAccountTemplates does the same for the two
 * funding lines and reads formatScript, so loadTemplates must run first for those lines to include
 * it. Each format method evaluates a template against a JS model of its input. The parsed HTML is
 * cached for 30 minutes under a fingerprint of the script text and the input values.
 */
package com.cylavel.mfm.util;

import android.text.Html;
import android.text.Spanned;

import com.google.common.cache.Cache;
import com.google.common.cache.CacheBuilder;
import com.google.common.collect.ImmutableMap;
import com.google.common.hash.HashCode;
import com.cylavel.common.android.ResourceUtils;
import com.cylavel.common.lang.FingerprintBuilder;
import com.cylavel.common.lang.LangUtils;
import com.cylavel.common.lang.Logger2;
import com.cylavel.common.lang.TextUtil;
import com.cylavel.common.system.StoragePaths;
import com.cylavel.mfm.FundAccount;
import com.cylavel.mfm.MfmApp;
import com.cylavel.mfm.accounts.AccountJsModel;
import com.cylavel.mfm.accounts.json.Account;
import com.cylavel.mfm.iws.SessionConfig;
import com.cylavel.mfm.script.ScriptRunner;
import com.cylavel.ofxclmobile.R;
import org.apache.commons.lang3.StringUtils;

import java.util.Date;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

public class JavaScriptAccountFormatter
{
    private static final Logger2 log = Logger2.LogFactory.getLogger();

    /**
     * The utility functions read by loadTemplates; they are placed at the start of every compiled
     * template.
     */
    private static String formatScript;
    /**
     * Built-in template: the account's descriptionHead, or else the type abbreviation and the id
     * suffix joined by a space.
     */
    private static final String descriptionHeadExpression = "account.descriptionHead || account.typeAbbreviation + \" \" + account.idSuffix;";

    /**
     * Static runners shared by all callers; each load call replaces their scripts.
     */
    private static final ScriptRunner summaryTemplate = new ScriptRunner();
    private static final ScriptRunner detailTemplate = new ScriptRunner();
    private static final ScriptRunner titleTemplate = new ScriptRunner();
    private static final ScriptRunner descriptionHeadTemplate = new ScriptRunner();
    private static final ScriptRunner balanceTemplate = new ScriptRunner();
    private static final ScriptRunner accountLine1Template = new ScriptRunner();
    private static final ScriptRunner accountLine2Template = new ScriptRunner();
    private static final ScriptRunner statusTemplate = new ScriptRunner();
    private static final ScriptRunner friendlyNameTemplate = new ScriptRunner();
    private static final ScriptRunner fundAccountLine1Template = new ScriptRunner();
    private static final ScriptRunner fundAccountLine2Template = new ScriptRunner();
    /**
     * Keys include the script text, so a reloaded template produces new entries, while old ones
     * expire 30 minutes after they were written.
     */
    private static final Cache<HashCode, Spanned> spannedCache = CacheBuilder.newBuilder().expireAfterWrite(30L, TimeUnit.MINUTES).build();

    private JavaScriptAccountFormatter()
    {
    }

    public static Spanned formatWithTemplate(ScriptRunner template, Account account)
    {
        return renderTemplate(template, account);
    }


    public static void loadTemplates()
    {
        // Read before any compileTemplate call, because every compiled script starts with this
        // text.
        formatScript = ResourceUtils.ServiceRegistry.getInstance(StoragePaths.class).readText("account_format_utility_functions.js", null);
        SessionConfig config = MfmApp.getServiceConfig();

        // Built once and reused for every template in this load.
        final String colorScript = buildColorScript();

        compileTemplate(summaryTemplate, config.accountSummaryFormat, colorScript);
        compileTemplate(detailTemplate, config.accountDetailFormat, colorScript);
        compileTemplate(titleTemplate, config.accountTitleFormat, colorScript);
        compileTemplate(descriptionHeadTemplate, descriptionHeadExpression, colorScript);
        compileTemplate(balanceTemplate, config.accountBalanceFormat, colorScript);
        compileTemplate(accountLine1Template, config.accountLine1Format, colorScript);
        compileTemplate(accountLine2Template, config.accountLine2Format, colorScript);
        compileTemplate(statusTemplate, config.accountStatusSettings.template, colorScript);
        compileTemplate(friendlyNameTemplate, config.friendlyNameSettings.template, colorScript);

        // Compilation of the listed runners is started on the shared cached thread pool, off the
        // caller's thread.
        MfmApp.cachedThreadPool.execute(new Runnable()
        {
            @Override
            public void run()
            {
                summaryTemplate.tryCompile();
                detailTemplate.tryCompile();
                titleTemplate.tryCompile();
                balanceTemplate.tryCompile();
                accountLine1Template.tryCompile();
                statusTemplate.tryCompile();

                friendlyNameTemplate.tryCompile();
            }
        });

    }

    public static void loadFundAccountTemplates(String line1, String line2)
    {
        final String colorScript = buildColorScript();

        compileTemplate(fundAccountLine1Template, line1, colorScript);
        compileTemplate(fundAccountLine2Template, line2, colorScript);

        MfmApp.cachedThreadPool.execute(new Runnable()
        {
            @Override
            public void run()
            {
                fundAccountLine1Template.tryCompile();
                fundAccountLine2Template.tryCompile();
            }
        });
    }

    private static String buildColorScript()
    {
        SessionConfig config = MfmApp.getServiceConfig();
        String script = "";
        // Positive and negative colors fall back from the account theme color, to the brand color,
        // to the app resource color. The zero and failure colors come only from resources. Each
        // line appends one JavaScript assignment to the color object.
        script += " color.AMOUNT_POSITIVE='" + LangUtils.firstNonNullOfThree(config.theme.accountColors.positiveAmountColor, config.theme.brandColors.positiveAmountColor, MfmUtils.toHexColor(R.color.positiveAmount)) + "';";
        script += " color.AMOUNT_NEGATIVE='" + LangUtils.firstNonNullOfThree(config.theme.accountColors.negativeAmountColor, config.theme.brandColors.negativeAmountColor, MfmUtils.toHexColor(R.color.negativeAmount)) + "';";
        script += " color.AMOUNT_ZERO='" + MfmUtils.toHexColor(R.color.zeroAmount) + "';";
        script += " color.STATUS_FAILURE='" + MfmUtils.toHexColor(R.color.failureMessageColor) + "';";
        return script;
    }


    public static String getFormatScript()
    {
        return formatScript;
    }

    private static void compileTemplate(ScriptRunner template, String body, String colorScript)
    {
        // A blank body leaves the runner with a null script. Otherwise the script is the utility
        // functions, then the colors, then the converted template, so the template can use both.
        template.setScript(StringUtils.isBlank(body)
                ? null
                : formatScript + colorScript + ScriptRunner.convertTemplate(body));
    }

    public static Spanned formatSummary(Account account)
    {
        return renderTemplate(summaryTemplate, account);
    }

    public static Spanned formatDetail(Account account)
    {
        return renderTemplate(detailTemplate, account);
    }

    public static Spanned formatAccountLine1(Account account)
    {
        return renderTemplate(accountLine1Template, account);
    }

    public static Spanned formatTitle(Account account)
    {
        return renderTemplate(titleTemplate, account);
    }

    public static Spanned formatAccountLine2(Account account)
    {
        return renderTemplate(accountLine2Template, account);
    }

    public static Spanned formatDescriptionHead(Account account)
    {
        return renderTemplate(descriptionHeadTemplate, account);
    }

    public static Spanned formatStatus(Account account)
    {
        return formatWithTemplate(statusTemplate, account);
    }

    public static Spanned formatFundLine1(FundAccount account)
    {
        // The key combines the line-1 script, the account and the tag "line1", which keeps line-1
        // entries apart from line-2 entries.
        HashCode valueKey = new FingerprintBuilder().addValues(fundAccountLine1Template.getScript(), account, "line1").build();
        Spanned result = spannedCache.getIfPresent(valueKey);
        if (result == null)
        {
            // Html.fromHtml parses the rendered markup. An empty string from a failed evaluation
            // still yields a Spanned that is cached.
            result = Html.fromHtml(renderFundLine1(account));
            spannedCache.put(valueKey, result);
        }
        return result;
    }

    public static Spanned formatFundLine2(FundAccount account)
    {
        // The "line2" tag keeps these entries apart from the line-1 results for the same account.
        HashCode valueKey = new FingerprintBuilder().addValues(fundAccountLine1Template.getScript(), account, "line2").build();
        Spanned result = spannedCache.getIfPresent(valueKey);
        if (result == null)
        {
            result = Html.fromHtml(renderFundLine2(account));
            spannedCache.put(valueKey, result);
        }
        return result;
    }

    public static Spanned formatBalance(Account account)
    {
        return renderTemplate(balanceTemplate, account);
    }

    public static Spanned formatFriendlyName(String accountId, String friendlyAccountName)
    {
        // Keyed by the template script and both inputs, so each id and name pair is rendered at
        // most once per cache lifetime.
        HashCode valueKey = new FingerprintBuilder().addValues(friendlyNameTemplate.getScript(), accountId, friendlyAccountName).build();
        Spanned result = spannedCache.getIfPresent(valueKey);
        if (result == null)
        {
            result = Html.fromHtml(renderFriendlyName(accountId, friendlyAccountName));
            spannedCache.put(valueKey, result);
        }
        return result;
    }

    private static String renderFriendlyName(String accountId, String friendlyAccountName)
    {
        try
        {
            Object result = friendlyNameTemplate.evaluate(ImmutableMap.of(
                    "accountId", accountId,
                    "friendlyAccountName", friendlyAccountName
            ));
            return TextUtil.toStringOrEmpty(result);
        }
        catch (Throwable ex)
        {
            // Evaluation errors are logged and the method falls through to return an empty string.
            log.e(ex);
        }
        return "";
    }

    private static String renderFundLine1(FundAccount account)
    {
        try
        {
            Object result = fundAccountLine1Template.evaluate(ImmutableMap.of(
                    "externalAccount", new FundAccountJsModel(account)
            ));
            return TextUtil.toStringOrEmpty(result);
        }
        catch (Throwable ex)
        {
            log.e(ex);
        }
        return "";
    }

    private static String renderFundLine2(FundAccount fundAccount)
    {
        try
        {
            Object result = fundAccountLine2Template.evaluate(ImmutableMap.of(
                    "externalAccount", new FundAccountJsModel(fundAccount)
            ));
            return TextUtil.toStringOrEmpty(result);
        }
        catch (Throwable ex)
        {
            log.e(ex);
        }
        return "";
    }

    private static Spanned renderTemplate(ScriptRunner template, Account account)
    {
        // A null account gives null rather than an empty Spanned, and nothing is cached.
        if (account == null)
        {
            return null;
        }
        HashCode valueKey = buildCacheKey(account, template.getScript());
        Spanned result = spannedCache.getIfPresent(valueKey);
        if (result == null)
        {
            String res;
            try
            {
                res = TextUtil.toStringOrEmpty(template.evaluate(ImmutableMap.of(
                        "account", new AccountJsModel(account)
                )));
            }
            catch (Throwable ex)
            {
                log.e(ex);
                res = "";
            }
            // Hyphens become non-breaking hyphens (U+2011) so the displayed text does not wrap at
            // them. The replacement happens after evaluation and before HTML parsing.
            result = Html.fromHtml(StringUtils.replace(res, "-", "&#8209;"));
            spannedCache.put(valueKey, result);
        }
        return result;
    }

    /**
     * Serializes a map to a JavaScript object literal with unquoted keys, skipping null values.
     * For example, a:"x", b:null, c:2 gives {a:"x",c:2}, and an empty or all-null map gives {}.
     */
    private static String toJsObject(Map<String, ?> map)
    {
        StringBuilder res = new StringBuilder();
        for (Map.Entry<String, ?> e : map.entrySet())
        {
            Object v = e.getValue();
            if (v == null)
            {
                continue;
            }
            res.append(',').append(e.getKey()).append(':').append(toJsLiteral(v));
        }
        return res.length() == 0
                ? "{}"
                : ("{" + res.substring(1) + "}");
    }

    /**
     * Strings are JSON-quoted, numbers and booleans are printed as they are, dates become new
     * Date(millis) and nested maps recurse. Any other type throws IllegalStateException.
     */
    private static String toJsLiteral(Object value)
    {
        if (value instanceof String)
        {
            return JSONObject.quote((String) value);
        }
        if (value instanceof Number || value instanceof Boolean)
        {
            return value.toString();
        }
        if (value instanceof Date)
        {
            return "new Date(" + ((Date) value).getTime() + ")";
        }
        if (value instanceof Map)
        {
            return toJsObject((Map<String, ?>) value);
        }
        throw new IllegalStateException();
    }

    /**
     * The key covers the template text and only the account fields listed, with loan fields added
     * when loan details exist. A change in any other account field reuses the cached text until it
     * expires.
     */
    private static HashCode buildCacheKey(Account account, CharSequence templateBody)
    {
        FingerprintBuilder res = new FingerprintBuilder().
                addValues(
                        templateBody,
                        account.description,
                        account.id,
                        account.ledgerBalanceFormatted,
                        account.availableBalanceFormatted,
                        account.type,
                        account.getRegDCount()
                );
        if (account.loanDetails != null)
        {
            res.addValues(
                    account.loanDetails.dueDate,
                    account.loanDetails.dueAmountFormatted,
                    account.loanDetails.minAmountFormatted,
                    account.loanDetails.payoffAmountFormatted,
                    account.loanDetails.overdueAmountFormatted
            );
        }
        return res.build();
    }

    /**
     * Exposed to the funding templates as externalAccount; it copies four values from the funding
     * account at construction.
     */
    private static class FundAccountJsModel
    {
        final String nickname;
        final String number;
        final String type;
        final String bankName;

        FundAccountJsModel(FundAccount funding)
        {
            this.nickname = funding.accountNumber;
            this.number = funding.name;
            this.type = funding.type.value;
            this.bankName = funding.label;
        }
    }
}
