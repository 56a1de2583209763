/*
 * Lets the user pick one address from the OTP channels of a single type, given as the extra list.
 * The list comes from LoginFlow or from SelectOtpChannelCategoryActivity. Each channel becomes a
 * radio row. A click stores that channel in AuthSessionState.selectedOtpChannel, updates every
 * row's check state and enables Continue, which hands over to OtpController.continueFlow.
 */
package com.cylavel.mfm.login;

import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.TextView;

import com.cylavel.common.android.AndroidUtils;
import com.cylavel.common.android.ResourceUtils;
import com.cylavel.common.android.ViewScope;
import com.cylavel.common.lang.LangUtils;
import com.cylavel.common.system.RecordManaged;
import com.cylavel.mfm.MfmApp;
import com.cylavel.mfm.Screen;
import com.cylavel.mfm.UiRegionRegistry;
import com.cylavel.mfm.auth.AuthSessionState;
import com.cylavel.mfm.auth.json.OtpChannel;
import com.cylavel.mfm.auth.json.OtpChannelType;
import com.cylavel.mfm.ui.MfmActivity;
import com.cylavel.mfm.ui.ViewListeners;
import com.cylavel.mfm.util.MfmUtils;
import com.cylavel.ofxclmobile.R;

import java.util.List;

import javax.inject.Inject;

import roboguice.inject.InjectView;

public class SelectOtpChannelActivity extends MfmActivity {

    @Inject
    private OtpController otpController;
    @Inject
    private AuthSessionState authSession;
    @InjectView(R.id.otpChannelAddressesLayout)
    private ViewGroup addressesLayout;
    @InjectView(R.id.otpChannelAddressMessage)
    private TextView addressMessage;
    @InjectView(R.id.continueButton)
    private Button continueButton;

    @RecordManaged
    private List<OtpChannel> channels;
    @RecordManaged
    private OtpChannel selectedChannel;
    @RecordManaged
    private OtpChannelType channelType;

    public SelectOtpChannelActivity() {
        super(UiRegionRegistry.mfaOtpChannelAddressRegion, new Options().withoutDrawer());
    }

    @Override
    protected void updateVisibility() {
        setContentView(R.layout.otp_select_channel_address_activity);
        // The extra must be a non-empty list of OtpChannel. The first entry's type sets the title,
        // message and row labels for all rows.
        channels = (List<OtpChannel>) getExtra();
        channelType = channels.get(0).channel;
        // Sms and VoiceCall get the phone-number title; every other type gets the email title.
        setTitle(channelType == OtpChannelType.Sms || channelType == OtpChannelType.VoiceCall
                ? R.string.otpSelectPhoneNumberTitle
                : R.string.otpSelectEmailAddressTitle);
        buildChannelList();
    }

    @Override
    protected void onRefreshData() {
        showLoading(otpController);
    }

    @Override
    protected void onReady() {
        otpController.cancelAll();
    }

    private void buildChannelList() {
        // A type other than these three leaves the message text as the layout set it.
        switch (channelType) {
            case Email:
                addressMessage.setText(R.string.otpSelectEmailAddressMessage);
                break;
            case VoiceCall:
                addressMessage.setText(R.string.otpSelectVoicePhoneMessage);
                break;
            case Sms:
                addressMessage.setText(R.string.otpSelectSmsPhoneMessage);
                break;
        }
        addressMessage.setCompoundDrawablesWithIntrinsicBounds(MfmUtils.getOtpIcon(channelType), null, null, null);
        // Tinting runs after the icon is set, so it applies to that icon.
        AndroidUtils.tintCompoundDrawables(addressMessage, ResourceUtils.getColor(R.color.iconDisabledOnBackground));

        // Old rows are removed so a rebuild does not add the same channels twice.
        addressesLayout.removeAllViews();
        for (OtpChannel channel : channels) {
            View addressView = ViewListeners.inflateStyledView(R.layout.otp_select_channel_address_item, null);
            addressesLayout.addView(addressView);
            // The channel is stored as the row's tag; selectClickedChannel reads it back to know
            // which row was clicked.
            AndroidUtils.setTag(addressView, channel);

            RadioButton radioButton = (RadioButton) addressView.findViewById(R.id.channelAddressRadio);
            int labelId;
            switch (channelType) {
                case Email:
                    labelId = R.string.otpRadioButtonEmailText;
                    break;
                case VoiceCall:
                    labelId = R.string.otpRadioButtonVoiceCallText;
                    break;
                case Sms:
                    labelId = R.string.otpRadioButtonSmsText;
                    break;
                default:
                    labelId = 0;
                    break;
            }
            // For other types labelId stays 0 and the radio keeps its layout text. Otherwise the
            // "address" placeholder is filled with channel.address.
            if (labelId > 0) {
                radioButton.setText(MfmApp.getString(labelId, "address", channel.address));
            }
            // A channel already selected before a rebuild is shown as checked again.
            if (selectedChannel != null) {
                radioButton.setChecked(LangUtils.equalsNullSafe(selectedChannel.id, channel.id));
            }
            // The handler takes no argument; it finds the clicked view through
            // ViewScope.getView().
            ViewListeners.setOnClickListener((View) radioButton, this::selectClickedChannel);
        }

        ViewListeners.setOnClickListener(continueButton, this::continueFlow);
        // Continue stays disabled until a channel is selected.
        continueButton.setEnabled(selectedChannel != null);
    }

    /**
     * The selection is stored locally and in authSession. LoginFlow passes authSession's value to
     * OtpPinEntryActivity when the server next asks for Pin.
     */
    private void selectClickedChannel() {
        selectedChannel = (OtpChannel) AndroidUtils.getTag(ViewScope.getView());
        authSession.selectedOtpChannel = selectedChannel;
        continueButton.setEnabled(true);
        // A row stays checked only if its channel id equals the selected channel's id, so earlier
        // choices are cleared.
        for(View addressView : AndroidUtils.getChildViews(addressesLayout)) {
            final RadioButton radioButton = (RadioButton) addressView.findViewById(R.id.channelAddressRadio);
            radioButton.setChecked(LangUtils.equalsNullSafe(selectedChannel.id, ((OtpChannel) AndroidUtils.getTag(addressView)).id));
        }
    }

    private void continueFlow() {
        otpController.continueFlow();
    }
}
