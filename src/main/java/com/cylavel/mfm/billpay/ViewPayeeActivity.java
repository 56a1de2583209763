/*
 * Shows one payee's details and the payments made to it, with menu actions to edit or delete the
 * payee. updateVisibility reads the payee extra, fills the detail fields through showPayee, and
 * wires up the payment history list, pull to refresh and the menu. onRefreshUi reloads the payee
 * from BillPayService so edits show up. onRefreshData filters all payments down to this payee and
 * sets the list, the empty state, the spinner and any errors. showPayee decides from the payee
 * type and payment option whether to show the address, pay account, phone, email or SMS contact.
 */
package com.cylavel.mfm.billpay;

import android.app.Activity;
import android.content.Intent;
import android.telephony.PhoneNumberUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.cylavel.common.android.AndroidUtils;
import com.cylavel.common.android.PhoneNumberFormatter;
import com.cylavel.common.android.ResourceUtils;
import com.cylavel.common.android.ViewScope;
import com.cylavel.mfm.FeatureSettingsRegistry2;
import com.cylavel.mfm.InternalFeature;
import com.cylavel.mfm.UiRegion;
import com.cylavel.mfm.UiRegionRegistry;
import com.cylavel.mfm.accessibility.AccessibilityUtils;
import com.cylavel.mfm.billpay.json.Payee;
import com.cylavel.mfm.billpay.json.Payment;
import com.cylavel.mfm.billpay.json.PaymentOption;
import com.cylavel.mfm.menu.BaseMenuHandler;
import com.cylavel.mfm.ui.EmptyView;
import com.cylavel.mfm.ui.ItemSource;
import com.cylavel.mfm.ui.MfmActivity;
import com.cylavel.mfm.ui.SectionAdapter;
import com.cylavel.mfm.ui.TransactionListAdapter;
import com.cylavel.mfm.ui.ViewListeners;
import com.cylavel.mfm.util.MfmUtils;
import com.cylavel.ofxclmobile.R;
import org.apache.commons.lang3.StringUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Map;

import javax.inject.Inject;

import roboguice.inject.InjectView;

public class ViewPayeeActivity extends MfmActivity {
    public ViewPayeeActivity() {
        super(UiRegionRegistry.billPayPayeeRegion, new Options().setAppbarRatio(AppbarRatio.WRAP_CONTENT));
    }

    @Inject
    private BillPayService billpayData;

    @Inject
    private FeatureSettingsRegistry2 accountSettings;

    @InjectView(R.id.payeeNickname)
    private TextView nicknameText;

    @InjectView(R.id.formAddr1)
    private TextView address1Text;

    @InjectView(R.id.formAddr2)
    private TextView address2Text;

    @InjectView(R.id.payeeCityAndStateAndZipCode)
    private TextView cityStateZipText;

    @InjectView(R.id.phoneWrapper)
    private View phoneWrapper;

    @InjectView(R.id.formPhone)
    private TextView phoneText;

    @InjectView(R.id.messagesFromImage)
    private ImageView messagesIcon;

    @InjectView(R.id.formPayAcct)
    private TextView payAccountText;

    @InjectView(R.id.payeeHistoryList)
    private RecyclerView historyList;

    @InjectView(R.id.emptyRoot)
    private View emptyRootView;

    @InjectView(android.R.id.empty)
    private EmptyView emptyView;

    @InjectView(R.id.refreshPayeeHistory)
    private SwipeRefreshLayout refreshLayout;

    private Payee payee;

    @Override
    protected void updateVisibility() {
        inflateContent(R.layout.view_payee_activity, 0, R.layout.view_payee_activity_appbar_collapsing);

        // A region passed as an extra replaces the constructor's default region, but only on first
        // create; getRegion later decides which payment details screen opens.
        if (isFirstCreate()) {
            final UiRegion region = getExtra(REGION_EXTRA_KEY);
            if (region != null) {
                setRegion(region);
            }
        }

        // The payee is read from the extras on every pass; onRefreshUi may swap it for the stored
        // copy.
        payee = getExtra(EbillUtils.EXTRA_PAYEE);

        showPayee();

        //When user clicks payment history entry, open a billpay entry activity
        historyList.setLayoutManager(new LinearLayoutManager(this));
        // The history adapter is the one from BillPayHistoryFragment, and emptyView is handed to
        // it for the empty state.
        ViewListeners.setAdapter(historyList, new BillPayHistoryFragment.PaymentHistoryAdapter(
                        ResourceUtils.currentActivity()), emptyView);
        ViewListeners.setOnItemClickListener(historyList, this::openClickedPayment);
        addRecyclerBottomSpace(historyList);

        //Reload payments on pull to refresh
        ViewListeners.setOnRefreshListener(refreshLayout, this::reloadPayments);

        inflateMenu(R.menu.view_payee_activity_actions);
    }

    private void openClickedPayment() {
        // The clicked position comes from ViewScope, and entries that are null or carry no data
        // are ignored.
        final ItemSource adapter = (ItemSource) historyList.getAdapter();
        final SectionAdapter.SectionItem item = (SectionAdapter.SectionItem) adapter.getItem(ViewScope.getPosition());
        if (item != null && item.getData() != null) {
            final TransactionListAdapter.TransactionRow row = (TransactionListAdapter.TransactionRow) item.getData();
            final Intent extras = new Intent();
            AndroidUtils.putExtra2(extras, EbillUtils.EXTRA_PAYMENT, row.getViewType());
            // Pay-a-person payments open their own details region and other payments the bill pay
            // details region, with request code 2.
            BaseMenuHandler.openRegionForResult(getRegion().feature == InternalFeature.PAYAPERSON ?
                            UiRegionRegistry.billpayPaymentDetailsRegion : UiRegionRegistry.billPayPaymentDetailsRegion,
                    extras, 2);
        }
    }

    private void reloadPayments() {
        // Pull to refresh reloads only the payments; the payees loader is not reloaded here,
        // though its state still drives the spinner.
        billpayData.getPaymentsLoader().reload();
    }

    @Override
    protected void onMenuReady(final Menu menu) {
        // Delete is removed from the menu when the bill pay settings forbid deleting payees; Edit
        // stays in every case.
        if (!accountSettings.getBillpaySettings().canDeletePayee) {
            menu.removeItem(R.id.actionDeletePayee);
        }
    }

    @Override
    protected boolean onMenuItemClicked(MenuItem item) {
        if (item.getItemId() == R.id.actionDeletePayee) {
            // When the delete dialog completes, finishWithResultOk closes the current activity
            // with RESULT_OK. As a static method, it reaches the screen through
            // ResourceUtils.currentActivity rather than through this instance.
            new EbillUtils.DeletePayeeDialog(payee, ViewPayeeActivity::finishWithResultOk).show();
            return true;
        }
        if (item.getItemId() == R.id.actionEditPayee) {
            final Intent extras = new Intent();
            AndroidUtils.putExtra2(extras, EbillUtils.EXTRA_PAYEE, payee);
            BaseMenuHandler.openRegion(UiRegionRegistry.billPayEditRegion, extras);
            return true;
        }
        return false;
    }

    static private void finishWithResultOk() {
        ResourceUtils.currentActivity().finishWithResult(Activity.RESULT_OK);
    }

    @Override
    protected void onRefreshUi() {
        // Back from the edit screen, the payee is shown as saved.
        payee = billpayData.findPayee(payee.localId, payee.globalId);
        // findPayee looks the payee up by both its local and global id, and showPayee then redraws
        // every detail field.
        showPayee();
    }

    @Override
    protected void onRefreshData() {
        // The adapter is unwrapped from any wrappers placed around it before its items are
        // replaced.
        final BillPayHistoryFragment.PaymentHistoryAdapter adapter = (BillPayHistoryFragment.PaymentHistoryAdapter) ViewListeners.unwrapAllRecyclerAdapters(historyList.getAdapter());
        adapter.clearItems();

        final Collection<Payment> items = new ArrayList<>();
        for (Payment item : billpayData.getPayments()) {
            // Null payments are skipped. A payment belongs here when its payee's local and global
            // ids match this payee as isEqualById compares them.
            if (item != null && payee.isEqualById(item.payee.localId, item.payee.globalId)) {
                items.add(item);
            }
        }
        adapter.updateItems(items);

        final boolean loaded = billpayData.getPaymentsLoader().isLoaded();
        // The empty page appears only after payments have loaded; while they are still loading,
        // both the empty page and the list are hidden.
        final boolean empty = adapter.isItemsEmpty() && loaded;

        // Display the full-page empty view when no payment history exists for this payee
        AndroidUtils.setVisible(emptyRootView, empty);

        // Display the RecyclerView (and any accompanying empty view) when payment
        // history exists for this payee
        AndroidUtils.setVisible(historyList, !adapter.isItemsEmpty() && loaded);

        // Apply the empty state
        MfmUtils.setEmptyState(historyList, emptyView, empty);

        // Set the refresh indicator
        final boolean refreshing = billpayData.getPayeesLoader().isLoading()
                || billpayData.getPaymentsLoader().isLoading();
        // The spinner stays on while either the payees loader or the payments loader is busy.
        refreshLayout.setRefreshing(refreshing);

        // Show any data loader errors
        showRequestError(billpayData.getPayeesLoader(), R.string.msgBpRefreshFailed);
        // Both loaders report a failure with the same message.
        showRequestError(billpayData.getPaymentsLoader(), R.string.msgBpRefreshFailed);
    }

    @Override
    public void onLaunchParams(Map<String, Object> launchParams) {
        // The payee is exposed to the launch parameters under "payee", wrapped in
        // BillpayPayeeJsBean.
        launchParams.put("payee", new BillpayPayeeJsBean(payee));
    }

    private void showPayee() {
        // The title uses the nickname for FI payees and the name for all others, upper-cased.
        setTitle(StringUtils.upperCase(payee.payeeType == Payee.PayeeType.FI ? payee.nickname : payee.name));

        // The nickname line appears only when the useOrccNickName setting is on and the payee is
        // not FI; otherwise a null text hides the view.
        final boolean addAccLabelOnSecondLine = accountSettings.getBillpaySettings().useOrccNickName &&
                payee.payeeType != Payee.PayeeType.FI;

        AndroidUtils.setTextOrHide(nicknameText, addAccLabelOnSecondLine ?
                EbillUtils.normalizeValue(payee.nickname) : null);

        boolean showAddress = true;
        String address1, address2;

        // Individual payees show their contact according to the payment option. Direct deposit
        // shows the pay account and the phone, email shows the email, and SMS shows the phone for
        // texting. Any other option leaves showAddress true and falls through to the address
        // layout.
        if (payee.payeeType == Payee.PayeeType.INDIVIDUAL) {
            if (payee.paymentOption == PaymentOption.DIRECTDEPOSIT) {
                AndroidUtils.setTextOrHide(payAccountText, EbillUtils.normalizeValue(payee.secondLineDisplayName));
                showAddress = false;

                //Populate phone
                showPhone();
                AndroidUtils.setVisible(address1Text, false);
                AndroidUtils.setVisible(address2Text, false);
                AndroidUtils.setVisible(cityStateZipText, false);
            } else if (payee.paymentOption == PaymentOption.EMAIL) {
                showAddress = false;
                this.showEmail();
                AndroidUtils.setVisible(address1Text, false);
                AndroidUtils.setVisible(address2Text, false);
                AndroidUtils.setVisible(cityStateZipText, false);
                AndroidUtils.setVisible(payAccountText, false);
            } else if (payee.paymentOption == PaymentOption.SMS) {
                this.showSmsPhone();
                showAddress = false;
                AndroidUtils.setVisible(address1Text, false);
                AndroidUtils.setVisible(address2Text, false);
                AndroidUtils.setVisible(cityStateZipText, false);
                AndroidUtils.setVisible(payAccountText, false);
            }
        } else if (payee.payeeType == Payee.PayeeType.FI) {
            // FI payees show only the pay account; the address and phone rows are hidden.
            showAddress = false;

            AndroidUtils.setTextOrHide(payAccountText, EbillUtils.normalizeValue(payee.secondLineDisplayName));

            AndroidUtils.setVisible(address1Text, false);
            AndroidUtils.setVisible(address2Text, false);
            AndroidUtils.setVisible(cityStateZipText, false);

            AndroidUtils.setVisible(phoneWrapper, false);
        }

        //Populate address
        if (showAddress) {
            // Reached by payees that are neither FI nor an individual with one of the three
            // handled payment options.
            AndroidUtils.setTextOrHide(payAccountText, EbillUtils.normalizeValue(payee.secondLineDisplayName));

            address1 = EbillUtils.normalizeValue(payee.address1);
            AndroidUtils.setVisible(address1Text, address1 != null);
            address1Text.setText(address1);

            address2 = EbillUtils.normalizeValue(payee.address2);
            AndroidUtils.setVisible(address2Text, address2 != null);
            address2Text.setText(address2);

            String city = EbillUtils.normalizeValue(payee.city);
            String state = EbillUtils.normalizeValue(payee.state);
            String zip = EbillUtils.normalizeValue(payee.zipCode);

            // When city, state and zip are all null, the line is hidden; otherwise it is built
            // from the parts that are present. For example, "Springfield", "IL" and "62701" give
            // "Springfield, IL 62701".
            if (city == null && state == null && zip == null) {
                cityStateZipText.setVisibility(View.GONE);
            } else {
                String cityAndStateAndZip = "";
                if (city != null) {
                    cityAndStateAndZip += city;
                }
                if (state != null) {
                    cityAndStateAndZip += ", " + state;
                }
                if (zip != null) {
                    cityAndStateAndZip += " " + zip;
                }
                cityStateZipText.setText(cityAndStateAndZip);
            }

            //Populate phone
            showPhone();
        }
    }

    private void showPhone() {
        // A null from normalizeValue hides the whole phone row; otherwise the number is shown,
        // given a spoken description and made tappable.
        String phone = EbillUtils.normalizeValue(payee.phone);
        AndroidUtils.setVisible(phoneWrapper, phone != null);
        if (phone != null) {
            // When formatNumber returns null for the "US" region, defaultString keeps the
            // unformatted number.
            phone = StringUtils.defaultString(PhoneNumberUtils.formatNumber(phone, "US"), phone);
            phoneText.setText(phone);
            phoneText.setContentDescription(AccessibilityUtils.speakPhoneNumbers((CharSequence) phone));
            // Tapping the row places a call to the formatted number.
            MfmUtils.setPhoneCallClickListener(phoneWrapper, phone);
        }
    }

    /**
     * Email payees reuse the phone row. Its icon becomes the messages mask tinted for the primary
     * surface, its text holds the email address, and tapping it opens email instead of a call.
     */
    private void showEmail() {
        //add messages mask
        this.messagesIcon.setImageDrawable(ResourceUtils.getDrawable(R.drawable.mask_messages));
        AndroidUtils.setImageTint(messagesIcon, ResourceUtils.getColor(R.color.iconPrimaryOnPrimary));


        String email = EbillUtils.normalizeValue(payee.email);

        AndroidUtils.setVisible(phoneWrapper, email != null);
        if (email != null) {
            phoneText.setText(email);
            phoneText.setContentDescription(AccessibilityUtils.speakPhoneNumbers((CharSequence) email));
            MfmUtils.setEmailClickListener(phoneWrapper, email);
        }
    }

    /**
     * Works like showEmail, but the phone row shows the number as formatted by
     * PhoneNumberFormatter, and a tap starts an SMS to the unformatted number.
     */
    private void showSmsPhone() {
        //add messages mask
        this.messagesIcon.setImageDrawable(ResourceUtils.getDrawable(R.drawable.mask_messages));
        AndroidUtils.setImageTint(messagesIcon, ResourceUtils.getColor(R.color.iconPrimaryOnPrimary));


        String phone = EbillUtils.normalizeValue(payee.phone);

        AndroidUtils.setVisible(phoneWrapper, phone != null);
        if (phone != null) {
            phoneText.setText(PhoneNumberFormatter.formatPhone(phone).toString());
            phoneText.setContentDescription(AccessibilityUtils.speakPhoneNumbers((CharSequence) phone));
            MfmUtils.setSmsClickListener(phoneWrapper, phone);
        }
    }
}
