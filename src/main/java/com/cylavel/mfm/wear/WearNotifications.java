/*
 * Builds Android Wear notifications for a banking app. It makes a grouped set with a summary
 * parent and one card per account, where each card has a second page listing recent transactions,
 * plus standalone alerts for a large transaction, a low balance, a fund transfer and a card
 * authorization request. Account actions are PendingIntents that broadcast to
 * AccountActionReceiver. The text is built in SpannableStringBuilders through appendStyled, and an
 * amount turns orange when it contains a minus sign, otherwise green. The common background bitmap
 * is decoded once and kept in a static field, and postNotifications posts an array using each
 * element's index as the notification id.
 */
package com.cylavel.mfm.wear;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.text.style.StrikethroughSpan;
import android.text.style.TypefaceSpan;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import com.cylavel.common.android.AndroidUtils;
import com.cylavel.common.android.ResourceUtils;
import com.cylavel.mfm.DateFormats;
import com.cylavel.mfm.InstitutionSettings;
import com.cylavel.mfm.MfmApp;
import com.cylavel.mfm.accounts.AccountsService;
import com.cylavel.mfm.accounts.TransactionPager;
import com.cylavel.mfm.accounts.json.Account;
import com.cylavel.mfm.accounts.json.Transaction;
import com.cylavel.mfm.util.MfmUtils;
import com.cylavel.ofxclmobile.R;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

public class WearNotifications {

    /**
     * The shared group key makes the wearable stack the summary and the per-account cards
     * together.
     */
    public static final String ACCOUNTS_GROUP = "accounts";

    /**
     * Blue is used for titles, green for non-negative amounts, gray for dates, separators and
     * hints, orange for negative amounts and the low-balance figure, and light blue for running
     * balances.
     */
    private static final int BLUE_COLOR = Color.parseColor("#6C95BA");
    private static final int GREEN_COLOR = Color.parseColor("#58924D");
    private static final int GRAY_COLOR = Color.parseColor("#90908F");
    private static final int ORANGE_COLOR = Color.parseColor("#F47521");

    private static final int LIGHT_BLUE_COLOR = Color.parseColor("#5488C7");

    /**
     * Shared by every builder that calls loadBackground; it is decoded again only when missing or
     * recycled.
     */
    private static Bitmap cachedBackground;

    private WearNotifications() {
    }

    /**
     * The group summary always comes first at index 0, and accounts follow in list order. Skipped
     * transfer-only accounts leave gaps in i, but i is only a sort key, so the order still holds.
     * The returned array length is one plus the number of non-skipped accounts.
     */
    public static Notification[] buildAccountNotifications(Context context, List<Account> accounts) {
        final List<Notification> fns = new ArrayList<>(accounts.size() + 1);

        final NotificationCompat.Builder parentNotificationBuilder = new NotificationCompat.Builder(context)
                .setSmallIcon(R.drawable.launcher_icon)
                .setGroup(ACCOUNTS_GROUP)
                .setGroupSummary(true);
        parentNotificationBuilder.extend(new NotificationCompat.WearableExtender());
        fns.add(parentNotificationBuilder.build());

        for (int i = 0; i < accounts.size(); i++) {
            final Account account = accounts.get(i);
            if (account.isForCrossAccountTransferOnly)
                continue;

            final InstitutionSettings app = MfmApp.getInstitution();
            // Each account's history page is built before its card, so it can be attached as the
            // card's second page.
            final Notification histFn = WearNotifications.buildHistoryNotification(context, app, account.name, account);

            // A close-end loan has no available balance (null), and its summary leaves that line out.
            final String available = java.util.Objects.toString(account.getSecondaryBalance(), null);
            final String balance = String.valueOf(account.getDefaultBalance());

            // The arguments go by position: the description feeds the title, available becomes the
            // optional first line and balance the second line.
            fns.add(buildAccountSummaryNotification(context, account.description, available, balance, i, histFn));
        }

        return fns.toArray(new Notification[fns.size()]);
    }

    /**
     * Builds a single account card with a "Load history" action. The index i becomes both the
     * content text and the PendingIntent request code.
     */
    private static Notification buildAccountNotification(Context context, String description, String accountId, String available, String balance, int i) {
        final NotificationCompat.Builder builder = new NotificationCompat.Builder(context)
                .setSmallIcon(R.drawable.launcher_icon)
                .setContentTitle(ACCOUNTS_GROUP)
                .setContentText(String.valueOf(i));

        final NotificationCompat.BigTextStyle styleBuilder = new NotificationCompat.BigTextStyle(builder);

        String[] descriptions = description.split(",");
        String account = accountId + " " + descriptions[0];
        SpannableStringBuilder title = new SpannableStringBuilder();
        appendStyled(title, account, new ForegroundColorSpan(BLUE_COLOR));
        styleBuilder.setBigContentTitle(title);

        final SpannableStringBuilder contents = new SpannableStringBuilder();

        appendStyled(contents, available, new ForegroundColorSpan(colorForAmount(available)));
        contents.append(' ').append(context.getString(R.string.wearableAccountAvailable)).append('\n');

        appendStyled(contents, balance, new ForegroundColorSpan(colorForAmount(balance)));
        contents.append(' ').append(context.getString(R.string.wearableAccountBalance)).append('\n');
        if (descriptions.length > 1)
            contents.append(descriptions[1].replace("pmt", ""));
        styleBuilder.bigText(contents);


        final Bitmap background = loadBackground(context);

        // The request code i keeps each account's PendingIntent distinct. Matching intents with
        // the same request code would share one PendingIntent, and FLAG_UPDATE_CURRENT would
        // overwrite its account id.
        final NotificationCompat.Action action = new NotificationCompat.Action(R.drawable.wearable_action, "Load history", loadHistoryIntent(context, accountId, i));

        final NotificationCompat.WearableExtender wearableExtender = new NotificationCompat.WearableExtender()
                .addAction(action)
                .setBackground(background);
        builder.extend(wearableExtender);

        return builder.build();
    }

    /**
     * Creates an explicit broadcast to AccountActionReceiver with the account id as an extra. The
     * idx value separates PendingIntents that share this action, and FLAG_UPDATE_CURRENT replaces
     * the extras of a matching existing one.
     */
    public static PendingIntent loadHistoryIntent(Context context, String from, int idx) {
        final Intent intent = new Intent("com.cylavel.mfm.wearable.ACTION_LOAD_HISTORY")
                .setClass(context, AccountActionReceiver.class);

        intent.putExtra("com.cylavel.mfm.wearable.accountId", from);
        return PendingIntent.getBroadcast(context, idx, intent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
    }

    /**
     * The approve and cancel intents differ by action, so they stay separate PendingIntents even
     * when both use request code 0.
     */
    public static PendingIntent ccApproveIntent(Context context, String from, int idx) {
        final Intent intent = new Intent("com.cylavel.mfm.wearable.ACTION_CC_AUTH_APPROVE")
                .setClass(context, AccountActionReceiver.class);

        intent.putExtra("com.cylavel.mfm.wearable.accountId", from);
        return PendingIntent.getBroadcast(context, idx, intent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
    }

    public static PendingIntent ccCancelIntent(Context context, String from, int idx) {
        final Intent intent = new Intent("com.cylavel.mfm.wearable.ACTION_CC_AUTH_CANCEL")
                .setClass(context, AccountActionReceiver.class);

        intent.putExtra("com.cylavel.mfm.wearable.accountId", from);
        return PendingIntent.getBroadcast(context, idx, intent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
    }

    /**
     * The title is the text before the first comma. When main is null, the available line is left
     * out. A second comma part, with "pmt" removed, is added under the balance. histFn, when
     * present, becomes a second page.
     */
    private static Notification buildAccountSummaryNotification(Context context, String finalBalance, String main, String details, int i, Notification histFn) {
        final NotificationCompat.Builder builder = new NotificationCompat.Builder(context)
                .setSmallIcon(R.drawable.launcher_icon)
                .setGroup(ACCOUNTS_GROUP)
                .setSortKey(String.valueOf(i));

        final NotificationCompat.BigTextStyle styleBuilder = new NotificationCompat.BigTextStyle(builder);

        String[] descriptions = finalBalance.split(",");
        String account = descriptions[0];
        SpannableStringBuilder title = new SpannableStringBuilder();
        appendStyled(title, account, new ForegroundColorSpan(BLUE_COLOR));
        styleBuilder.setBigContentTitle(title);

        final SpannableStringBuilder contents = new SpannableStringBuilder();

        if (main != null) {
            appendStyled(contents, main, new ForegroundColorSpan(colorForAmount(main)));
            contents.append(' ').append(context.getString(R.string.wearableAccountAvailable)).append('\n');
        }

        appendStyled(contents, details, new ForegroundColorSpan(colorForAmount(details)));
        contents.append(' ').append(context.getString(R.string.wearableAccountBalance)).append('\n');
        if (descriptions.length > 1)
            contents.append(descriptions[1].replace("pmt", ""));
        styleBuilder.bigText(contents);


        final Bitmap background = loadBackground(context);

        final NotificationCompat.WearableExtender wearableExtender = new NotificationCompat.WearableExtender();
        // The same extender is applied again after addPage, so the page gets written into the
        // builder while the background it already holds is kept.
        builder.extend(wearableExtender.setBackground(background));

        if (histFn != null) {
            builder.extend(wearableExtender.addPage(histFn));
        }

        return builder.build();
    }

    /**
     * Lists up to three transactions. Each entry shows a gray date, the config.port template line,
     * the amount colored by its sign, and the running balance in light blue with a strikethrough.
     * When there are no transactions, the "no history" string is shown instead.
     */
    public static Notification buildHistoryNotification(Context context, InstitutionSettings app, String accountName, Account account) {
        final NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
        builder.setSmallIcon(R.drawable.launcher_icon);

        final NotificationCompat.BigTextStyle styleBuilder = new NotificationCompat.BigTextStyle(builder);

        SpannableStringBuilder title = new SpannableStringBuilder();
        appendStyled(title, accountName, new ForegroundColorSpan(BLUE_COLOR));
        styleBuilder.setBigContentTitle(title);

        // Only getting the pager runs on the main thread; the transactions list is then read on
        // the calling thread.
        final TransactionPager transactionPager = AndroidUtils.callOnMainThread(() -> loadAccountHistory(account));
        final int count = Math.min(transactionPager.transactions.size(), 3);

        final SpannableStringBuilder contents = new SpannableStringBuilder();
        for (int i = 0; i < count; i++) {
            final Transaction tx = transactionPager.transactions.get(i);
            appendStyled(contents, DateFormats.formatLocalDate(tx.date), new ForegroundColorSpan(GRAY_COLOR));
            contents.append('\n');

            String accountNum = account.id;
            // Keeps the last four characters of the id: "123456789" gives "6789", and shorter ids
            // stay as they are.
            if (accountNum.length() > 4)
                accountNum = accountNum.substring(accountNum.length() - 4);

            contents.append(app.config.port
                    .replace("{memo}", tx.description)
                    .replace("{date}", DateFormats.formatLocalDate(tx.date))
                    .replace("{amount}", tx.amountFormatted)
                    .replace("{account}", account.type.getCode() + app.config.message + accountNum)
                    .replace("{newline}", "\n")).append('\n');

            appendStyled(contents, tx.amount, new ForegroundColorSpan(colorForAmount(tx.amount)));
            contents.append('\n');

            appendStyled(contents, tx.runningBalanceFormatted == null ? "" : tx.runningBalanceFormatted
                    , new ForegroundColorSpan(LIGHT_BLUE_COLOR)
                    , new StrikethroughSpan());
            contents.append('\n');
            // A separator goes only between entries: with count 3 it follows entries 0 and 1, not
            // 2.
            if(i < count - 1) {
                appendStyled(contents, "------------", new ForegroundColorSpan(GRAY_COLOR), new TypefaceSpan("monospace"));
                contents.append('\n');
            }
        }

        if (count == 0)
            appendStyled(contents, context.getString(R.string.wearableNoHistory), new ForegroundColorSpan(GRAY_COLOR));

        styleBuilder.bigText(contents);
        final Bitmap background = loadBackground(context);

        final NotificationCompat.WearableExtender wearableExtender = new NotificationCompat.WearableExtender()
                .setBackground(background);

        builder.extend(wearableExtender);

        return builder.build();
    }

    /**
     * Returns the pager from AccountsService for this account id; it does not trigger a load here.
     */
    private static TransactionPager loadAccountHistory(Account account) {
        AccountsService time = ResourceUtils.injector.getInstance(AccountsService.class);
        return time.getAccountTransactionsTask(account.id);
    }

    /**
     * The amount is shown as a withdrawal, with a '-' prefix and " from" followed by the account.
     * This alert uses its own background, decoded on every call rather than cached.
     */
    public static Notification buildLargeTransactionNotification(Context context, String account, BigDecimal amount) {
        final NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
        builder.setSmallIcon(R.drawable.launcher_icon);

        final NotificationCompat.BigTextStyle styleBuilder = new NotificationCompat.BigTextStyle(builder);

        SpannableStringBuilder title = new SpannableStringBuilder();
        appendStyled(title, context.getString(R.string.wearableLargeTransaction), new ForegroundColorSpan(BLUE_COLOR));
        styleBuilder.setBigContentTitle(title);

        final SpannableStringBuilder contents = new SpannableStringBuilder();

        contents.append('-').append(MfmUtils.toCurrencyString(amount)).append(" from").append('\n');
        contents.append(account).append('\n');

        contents.append("Current balance:").append('\n');

        contents.append("$122.70 (MYFREE CHEKING)");

        styleBuilder.bigText(contents);

        final Bitmap background = BitmapFactory.decodeResource(context.getResources(), R.drawable.bg_large_transaction);
        final NotificationCompat.WearableExtender wearableExtender = new NotificationCompat.WearableExtender()
                .setBackground(background);

        builder.extend(wearableExtender);

        return builder.build();
    }

    /**
     * The available amount is always shown in orange, whatever its sign.
     */
    public static Notification buildLowBalanceNotification(Context context, String account, BigDecimal amount) {
        final NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
        builder.setSmallIcon(R.drawable.launcher_icon);

        final NotificationCompat.BigTextStyle styleBuilder = new NotificationCompat.BigTextStyle(builder);

        SpannableStringBuilder title = new SpannableStringBuilder();
        appendStyled(title, context.getString(R.string.wearableLowBalance), new ForegroundColorSpan(BLUE_COLOR));
        styleBuilder.setBigContentTitle(title);

        final SpannableStringBuilder contents = new SpannableStringBuilder();

        contents.append(account).append('\n');
        appendStyled(contents, MfmUtils.toCurrencyString(amount), new ForegroundColorSpan(ORANGE_COLOR));
        contents.append(" available").append('\n');

        appendStyled(contents, "This account has a low balance and is at rist of an overdraft", new ForegroundColorSpan(GRAY_COLOR));

        styleBuilder.bigText(contents);

        final Bitmap background = BitmapFactory.decodeResource(context.getResources(), R.drawable.bg_low_balance);
        final NotificationCompat.WearableExtender wearableExtender = new NotificationCompat.WearableExtender()
                .setBackground(background);

        builder.extend(wearableExtender);

        return builder.build();
    }

    public static Notification buildFundTransferNotification(Context context, String from, BigDecimal amount, String to) {
        final NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
        builder.setSmallIcon(R.drawable.launcher_icon);

        final NotificationCompat.BigTextStyle styleBuilder = new NotificationCompat.BigTextStyle(builder);

        SpannableStringBuilder title = new SpannableStringBuilder();
        appendStyled(title, context.getString(R.string.wearableFundTransfer), new ForegroundColorSpan(BLUE_COLOR));
        styleBuilder.setBigContentTitle(title);

        final SpannableStringBuilder contents = new SpannableStringBuilder();

        contents.append(MfmUtils.toCurrencyString(amount)).append('\n');
        contents.append("From: ").append(from).append('\n');
        contents.append("To: ").append(to);

        styleBuilder.bigText(contents);

        final Bitmap background = BitmapFactory.decodeResource(context.getResources(), R.drawable.bg_fund_transfer);
        final NotificationCompat.WearableExtender wearableExtender = new NotificationCompat.WearableExtender()
                .setBackground(background);

        builder.extend(wearableExtender);

        return builder.build();
    }

    /**
     * The title is left empty and the request text sits in blue at the top of the body. The amount
     * string goes through formatGroupedCurrency before it is shown.
     */
    public static Notification buildCcAuthNotification(Context context, String accountId, String payee, String amount) {
        final NotificationCompat.Builder builder = new NotificationCompat.Builder(context);

        builder.setSmallIcon(R.drawable.launcher_icon);
        final NotificationCompat.BigTextStyle styleBuilder = new NotificationCompat.BigTextStyle(builder);
        styleBuilder.setBigContentTitle(new SpannableStringBuilder());

        final SpannableStringBuilder contents = new SpannableStringBuilder();

        appendStyled(contents, "Please approve credit card authentification\n", new ForegroundColorSpan(BLUE_COLOR));

        contents.append("Payee: ").append(payee).append('\n');
        contents.append("Amount: ").append(MfmUtils.formatGroupedCurrency(amount));

        styleBuilder.bigText(contents);

        final Bitmap background = loadBackground(context);

        final NotificationCompat.WearableExtender wearableExtender = new NotificationCompat.WearableExtender()
                .setBackground(background);
        builder.extend(wearableExtender);

        final NotificationCompat.Action act1 = new NotificationCompat.Action(R.drawable.wearable_action, "Approve", ccApproveIntent(context, accountId, 0));
        final NotificationCompat.Action act2 = new NotificationCompat.Action(R.drawable.wearable_action, "Cancel", ccCancelIntent(context, accountId, 0));

        // A second extender carries both actions together with the background, so the background
        // stays alongside the actions.
        builder.extend(new NotificationCompat.WearableExtender().addAction(act1).addAction(act2).setBackground(background));

        return builder.build();
    }

    /**
     * Only the presence of '-' matters: "-$5.00" is orange and "$5.00" green. The argument must
     * not be null, which is why the summary checks available before calling.
     */
    private static int colorForAmount(String currency) {
        return (currency.indexOf('-') < 0) ? GREEN_COLOR : ORANGE_COLOR;
    }

    public static void cancelAllNotifications(Context context) {
        NotificationManagerCompat.from(context).cancelAll();
    }

    /**
     * Ids are array positions, so a later call reuses ids 0 to n-1 and replaces the notifications
     * posted earlier under those ids.
     */
    public static void postNotifications(Context context, Notification... fns) {
        for (int i = 0; i < fns.length; i++)
            NotificationManagerCompat.from(context).notify(i, fns[i]);
    }

    /**
     * Each span covers only the newly appended text. Example: if sb holds "ab" and "cd" is
     * appended, the span covers 2 to 4. Callers pass new span objects each time, since setSpan on
     * an object already attached moves it.
     */
    private static void appendStyled(SpannableStringBuilder sb, String text, Object... spans) {
        sb.append(text);
        for (Object span : spans)
            sb.setSpan(span, sb.length() - text.length(), sb.length(), 0);
    }

    /**
     * Decodes the shared background only when none is cached or the cached bitmap was recycled.
     */
    private static Bitmap loadBackground(Context context) {
        if (cachedBackground == null || cachedBackground.isRecycled())
            cachedBackground = BitmapFactory.decodeResource(context.getResources(), R.drawable.bg_calculator);

        return cachedBackground;
    }
}
