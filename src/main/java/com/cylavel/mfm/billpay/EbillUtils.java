/*
 * Static helpers shared by the bill-pay screens. They mark an eBill paid with an optional filing
 * reason, report loader errors by opening BillpayErrorActivity, and word payment and transaction
 * status lines using session-provided templates. They also build the PayEBill request body and a
 * payee delete confirmation. Network calls run inside StatusDialogTask background steps, and their
 * results are used in onComplete or onSuccess.
 */
package com.cylavel.mfm.billpay;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.cylavel.common.android.AndroidUtils;
import com.cylavel.common.android.ResourceUtils;
import com.cylavel.common.android.UnaryOperation;
import com.cylavel.common.android.ViewScope;
import com.cylavel.common.android.WrapContentListView;
import com.cylavel.common.android.context.ActivityLauncher;
import com.cylavel.common.lang.JsonBuilder;
import com.cylavel.common.lang.LangUtils;
import com.cylavel.mfm.ClientMessageException;
import com.cylavel.mfm.InternalFeature;
import com.cylavel.mfm.MfmApp;
import com.cylavel.mfm.TransactionStatus;
import com.cylavel.mfm.UiRegionRegistry;
import com.cylavel.mfm.accounts.AccountsService;
import com.cylavel.mfm.accounts.json.Account;
import com.cylavel.mfm.billpay.json.BillPayAccount;
import com.cylavel.mfm.billpay.json.Ebill;
import com.cylavel.mfm.billpay.json.Payee;
import com.cylavel.mfm.billpay.json.Payment;
import com.cylavel.mfm.billpay.json.Reason;
import com.cylavel.mfm.dialog.DialogActivity;
import com.cylavel.mfm.dialog.DialogBuilder;
import com.cylavel.mfm.iws.SessionConfig;
import com.cylavel.mfm.ui.MfmActivity;
import com.cylavel.mfm.ui.StatusActivity;
import com.cylavel.mfm.ui.StatusDialogTask;
import com.cylavel.mfm.ui.ViewListeners;
import com.cylavel.mfm.util.JavaScriptAccountFormatter;
import com.cylavel.ofxclmobile.R;
import org.apache.commons.lang3.StringUtils;

import java.util.Collection;
import java.util.Date;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.annotation.Nullable;
import javax.inject.Inject;

public class EbillUtils {

    static final String EBILL_TYPE = "EBILL";

    /**
     * Intent extra key made by LangUtils.newToken when the class loads and read back through the
     * same static field.
     */
    public static final String EXTRA_PAYEE = LangUtils.newToken();

    public static final String EXTRA_PAYMENT = LangUtils.newToken();

    /**
     * Sentinel meaning no eBill is chosen; it is compared with ==, so another blank Ebill does not
     * count.
     */
    static final Ebill EMPTY_EBILL = new Ebill();

    private EbillUtils() {
    }

    /**
     * Blank values and "N/A" or "NA" in any case become null; for example "n/a" gives null, while
     * " 12 " is returned unchanged.
     */
    static String normalizeValue(@Nullable String value) {
        if (StringUtils.isBlank(value)
                || value.equalsIgnoreCase("N/A")
                || value.equalsIgnoreCase("NA")) {
            return null;
        }

        return value;
    }

    static void markEbillPaid(final Ebill ebill) {
        final EbillService ebills = ResourceUtils.injector.getInstance(EbillService.class);

        // With more than one filing reason the user picks one from a list. With zero or one, a
        // confirmation is shown and markPaid sends the single reason, or none when the list is
        // empty.
        if (ebills.settings.filingReasons.size() > 1) {
            new ReasonSelectDialog(ebills.settings.filingReasons) {
                @Override
                protected void onResult(Object result) {
                    // Anything other than a Reason result posts nothing.
                    if (result instanceof Reason) {
                        runMarkAsPaid(ebill, (Reason) result);
                    }
                }
            }.show();
        } else {
            DialogBuilder.showMessage(ResourceUtils.getText(R.string.confirmEBillPaidMessage), () -> markPaid(ebill, ebills));
        }
    }

    private static void markPaid(Ebill ebill, EbillService ebills) {
        runMarkAsPaid(ebill, ebills.settings.filingReasons.isEmpty() ? null : ebills.settings.filingReasons.get(0));
    }

    /**
     * markAsPaid runs in the task's background step; the server's message is shown as a toast only
     * when isFinished() reports true.
     */
    private static void runMarkAsPaid(final Ebill ebill, final @Nullable Reason reason) {
        new StatusDialogTask() {

            @Inject
            EbillService ebillService;
            String message;

            @Override
            protected void doInBackground() {
                message = ebillService.markAsPaid(ebill, reason);
            }

            @Override
            protected void onComplete() {
                if (isFinished()) {
                    AndroidUtils.showToast(message);
                }
            }
        }.start();
    }

    /**
     * A count of 0 hides the panel, 1 shows the panel without a number, and 2 or more shows the
     * number too; the text is set in every case.
     */
    static void updateEbillCount(ViewGroup ebillPanel, TextView ebillCount, int val) {
        AndroidUtils.setVisible(ebillPanel, val > 0);
        AndroidUtils.setVisible(ebillCount, val > 1);
        ebillCount.setText(String.valueOf(val));
    }

    static boolean showErrorIfAny(UnaryOperation operation) {
        return showErrorWithMessage(operation, null);
    }

    /**
     * Returns false and does nothing when the operation has no error. Otherwise it clears the
     * error so it is not reported again, builds the title from the error or altMessage, and
     * returns true.
     */
    static boolean showErrorWithMessage(UnaryOperation operation, @Nullable CharSequence altMessage) {
        final Throwable error = operation.getLastError();
        if (error != null) {
            operation.clearError();

            ActivityLauncher launcher = ActivityLauncher.create()
                    .withNamedExtra(
                            StatusActivity.EXTRA_TITLE,
                            MfmApp.getErrorMessage(error, altMessage));


            // A ClientMessageException opens the failed region with retry disabled, clears the
            // activities above it and finishes this one. Any other error opens the recoverable
            // region with retry allowed and waits for a result under request code 274.
            if (error instanceof ClientMessageException) {
                launcher.withNamedExtra(MfmActivity.REGION_EXTRA_KEY, MfmApp.getCurrentActivity().getRegion().feature == InternalFeature.PAYAPERSON ? UiRegionRegistry.payPersonFailedRegion : UiRegionRegistry.billPayFailedRegion)
                        .withNamedExtra(BillpayErrorActivity.canRetryKey, false)
                        .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                        .launchForResultAndFinishTo(BillpayErrorActivity.class);
            } else {
                launcher.withNamedExtra(MfmActivity.REGION_EXTRA_KEY, MfmApp.getCurrentActivity().getRegion().feature == InternalFeature.PAYAPERSON ? UiRegionRegistry.payPersonRecoverableErrorRegion : UiRegionRegistry.billPayRecoverableErrorRegion)
                        .withNamedExtra(BillpayErrorActivity.canRetryKey, true)
                        .launchForResultTo(BillpayErrorActivity.class,
                                274);
            }

            return true;
        }
        return false;
    }

    /**
     * PENDING and PROCESSED use the session-configurable wording; other listed statuses use fixed
     * strings, and anything else falls to the unknown message.
     */
    static String describePaymentStatus(SessionConfig iws, Payment.Status status, String date) {
        switch (status) {
            case PENDING:
                return willProcessMessage(iws, date);
            case PROCESSED:
                return processedMessage(iws, date);
            case NOFUNDS:
                return MfmApp.getString(R.string.msgNoFundsOn, "date", date);
            case FAILED:
                return MfmApp.getString(R.string.msgFailedOn, "date", date);
            case CANCELED:
                return ResourceUtils.getString(R.string.msgCanceled);
            default:
                return ResourceUtils.getString(R.string.msgPmtUnknown);
        }
    }

    static CharSequence describeTransactionStatus(SessionConfig iws, TransactionStatus status, @Nullable String date) {
        // A blank date returns null, and only SUCCESS and PENDING produce text.
        if (StringUtils.isBlank(date)) {
            return null;
        }

        switch (status) {
            case SUCCESS:
                return processedMessage(iws, date);
            case PENDING:
                return willProcessMessage(iws, date);
            default:
                return null;
        }
    }

    /**
     * LITERAL so "%@" is matched as plain characters.
     */
    private static final Pattern PLACEHOLDER_PATTERN = Pattern.compile("%@", Pattern.LITERAL);

    private static String processedMessage(SessionConfig iws, String date) {

        String processedMsg = iws.session.url.processedText;
        if (StringUtils.isBlank(processedMsg)) {
            return MfmApp.getString(R.string.msgProcessedOn, "date", date);
        }

        // With template "Sent %@." and date D the result is "Sent D."; a template without the
        // placeholder gets a space and the date appended. quoteReplacement keeps any $ or \ in the
        // date literal.
        return PLACEHOLDER_PATTERN.matcher(processedMsg).find() ? PLACEHOLDER_PATTERN.matcher(processedMsg).replaceAll(Matcher.quoteReplacement(date))
                : processedMsg + " " + date;

    }

    private static String willProcessMessage(SessionConfig iws, String date) {
        // Same placeholder rules as processedMessage, falling back to the bundled will-process
        // string when the session text is blank.
        String willProcessMsg = iws.session.url.willProcessText;
        if (StringUtils.isBlank(willProcessMsg)) {
            return MfmApp.getString(R.string.msgWillProcessOn, "date", date);
        }

        return PLACEHOLDER_PATTERN.matcher(willProcessMsg).find() ? PLACEHOLDER_PATTERN.matcher(willProcessMsg).replaceAll(Matcher.quoteReplacement(date))
                : willProcessMsg + " " + date;

    }

    /**
     * The payment date is sent as midnight UTC of the Date's local calendar day, and the memo is
     * trimmed, becoming null when blank.
     */
    static JsonBuilder buildPaymentLog(BillPayAccount account, Payee payee, Ebill ebill, String amount, Date date, @Nullable String memo) {
        JsonBuilder pmtParms = BillPayService.payeeToParams(payee);

        return new JsonBuilder()
                .putObject("Payee", pmtParms)
                .putString("Amount", amount)
                .putString("BillId", ebill.billId)
                .putString("PaymentDate", org.joda.time.LocalDate.fromDateFields(date).toDateTimeAtStartOfDay(org.joda.time.DateTimeZone.UTC).toString())
                .putString("BpKey", account.bpKey)
                .putStringValue("Memo", StringUtils.stripToNull(memo));
    }

    /**
     * Uses the matching institution account's formatted title when one exists, otherwise bpName; a
     * null account gives null.
     */
    public static CharSequence getAccountLabel(BillPayAccount account) {
        if (account != null) {
            Account fiAccount = ResourceUtils.injector.getInstance(AccountsService.class).getAccount(account.id);
            return fiAccount == null ? account.bpName : JavaScriptAccountFormatter.formatTitle(fiAccount);
        }

        return null;
    }

    /**
     * Selecting a row stores the chosen Reason under DialogActivity.RESULT_KEY in the current
     * activity and finishes that activity.
     */
    private static class ReasonSelectDialog extends DialogBuilder {
        final Collection<Reason> reasons;

        ReasonSelectDialog(Collection<Reason> reasons) {
            this.reasons = reasons;

            setNoContentPadding();
            addCancelButton();
        }

        @Override
        protected void addMessageView(ViewGroup dialog) {
            final View content = ViewListeners.inflateStyledView(R.layout.select_reason_dialog, null);

            WrapContentListView listView = (WrapContentListView) content.findViewById(R.id.listView);

            final ArrayAdapter<Reason> adapter = new ArrayAdapter<Reason>(ResourceUtils.getCurrentActivity(), 0) {
                @Override
                public View getView(int position, View convertView, ViewGroup parent) {
                    TextView item;

                    if (convertView == null) {
                        // A recycled row is reused as the TextView itself.
                        item = (TextView) ViewListeners.inflateStyledView(R.layout.list_item_reason, parent, false);
                    } else {
                        item = (TextView) convertView;
                    }

                    item.setText(getItem(position).description);

                    return item;
                }
            };
            adapter.addAll(reasons);

            ViewListeners.setAdapter(listView, adapter);

            ViewListeners.setOnItemClickListener(listView, () -> onReasonSelected(adapter));

            dialog.addView(content);
        }

        private static void onReasonSelected(ArrayAdapter<Reason> adapter) {
            ResourceUtils.getCurrentActivity().
                    putScopedObject(DialogActivity.RESULT_KEY, adapter.getItem(ViewScope.getPosition()))
                    .finish();
        }
    }

    static class DeletePayeeDialog extends DialogBuilder {
        final Payee payee;
        final Runnable onDeleted;

        DeletePayeeDialog(Payee payee, Runnable onDeleted) {
            this.payee = payee;
            this.onDeleted = onDeleted;

            // The account is shown in parentheses only when normalizeValue keeps it, so "N/A"
            // gives a message with no suffix.
            String ba = normalizeValue(payee.secondLineDisplayName);
            setMessage(MfmApp.getString(R.string.msgDeletePayee, "payeeName", payee.displayName, "payAcct", ba == null ? "" : " (" + ba + ")"));

            addCancelButton();
            addOkButton();
        }

        @Override
        protected void onResult(Object result) {
            // Only the OK result, matched by identity with OK_LABEL, deletes the payee.
            if (result == OK_LABEL) {
                final BillPayService payeeManager = ResourceUtils.injector.getInstance(BillPayService.class);
                new StatusDialogTask() {
                    @Override
                    protected void doInBackground() {
                        payeeManager.deletePayee(payee);
                    }

                    // Runs only after a successful delete: it reloads payments, shows a toast,
                    // then runs the caller's callback.
                    @Override
                    protected void onSuccess() {
                        payeeManager.getPaymentsLoader().getOrLoad();
                        AndroidUtils.showToast(MfmApp.getString(R.string.toastPayeeDelSuccess, "payee", payee.displayName));
                        onDeleted.run();
                    }
                }.start();
            }
        }
    }
}
