/*
 * Shows one row for each OTP channel type in AuthSessionState.otpChannels. LoginFlow opens this
 * screen when more than one type is offered. Tapping a type with a single channel selects it and
 * continues through OtpController. A type with several channels opens SelectOtpChannelActivity
 * with that list.
 */
package com.cylavel.mfm.login;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.cylavel.common.android.AndroidUtils;
import com.cylavel.common.android.ResourceUtils;
import com.cylavel.common.android.ViewScope;
import com.cylavel.common.android.context.ActivityLauncher;
import com.cylavel.mfm.RootActivity;
import com.cylavel.mfm.Screen;
import com.cylavel.mfm.UiRegionRegistry;
import com.cylavel.mfm.accessibility.AccessibilityAwareLayoutManager;
import com.cylavel.mfm.auth.AuthSessionState;
import com.cylavel.mfm.auth.json.OtpChannel;
import com.cylavel.mfm.auth.json.OtpChannelType;
import com.cylavel.mfm.ui.ClickableViewHolder;
import com.cylavel.mfm.ui.EmptyView;
import com.cylavel.mfm.ui.HeaderFooterAdapter;
import com.cylavel.mfm.ui.MfmActivity;
import com.cylavel.mfm.ui.ViewListeners;
import com.cylavel.mfm.util.MfmUtils;
import com.cylavel.ofxclmobile.R;

import java.util.List;

import javax.inject.Inject;

import roboguice.inject.InjectView;

public class SelectOtpChannelCategoryActivity extends MfmActivity {
    @Inject
    private OtpController otpController;
    @Inject
    private AuthSessionState authSession;

    @InjectView(R.id.recyclerView)
    private RecyclerView channelList;

    public SelectOtpChannelCategoryActivity() {
        super(UiRegionRegistry.mfaOtpChannelRegion, new Options().withoutDrawer());
    }

    @Override
    protected void updateVisibility() {
        setContentView(R.layout.otp_select_channel_activity);
        setTitle(R.string.otpSelectVerificationMethodTitle);
        setUpChannelList();
    }

    @Override
    protected void onRefreshData() {
        showLoading(otpController);
    }

    @Override
    protected void onReady() {
        otpController.cancelAll();
    }

    @Override
    protected void navigateBack() {
        // Going back from here restarts the whole app.
        RootActivity.restartApp();
    }

    /**
     * Builds the list of channel types from the keys of authSession.otpChannels; every tap goes to
     * selectClickedChannelType.
     */
    private void setUpChannelList() {

        // AccessibilityAwareLayoutManager is given both this activity and the list it lays out.
        final AccessibilityAwareLayoutManager layoutManager = new AccessibilityAwareLayoutManager(this, channelList);
        channelList.setLayoutManager(layoutManager);

        final ChannelCategoryAdapter adapter = new ChannelCategoryAdapter(this);
        // No empty view is passed; items are added only after the adapter is set.
        ViewListeners.setAdapter(channelList, (RecyclerView.Adapter) adapter, (EmptyView) null);
        // The keys come from grouping channels by type, so only types with at least one channel
        // get a row.
        adapter.addItems(authSession.otpChannels.keySet());

        ViewListeners.setOnItemClickListener(channelList, this::selectClickedChannelType);
    }

    private void selectClickedChannelType() {
        @SuppressWarnings("unchecked")
        final ChannelCategoryAdapter adapter = (ChannelCategoryAdapter) ViewListeners.unwrapAllRecyclerAdapters(channelList.getAdapter());
        final OtpChannelType channelType = (OtpChannelType) adapter.getItem(ViewScope.<Integer> getPosition());
        final List<OtpChannel> channels = authSession.otpChannels.get(channelType);
        // Email with one address continues at once. Sms with two numbers opens the address picker
        // with both, and this screen stays below it.
        if (channels.size() == 1) {
            authSession.selectedOtpChannel = channels.get(0);
            otpController.continueFlow();
        } else {
            ActivityLauncher.startWithExtra(SelectOtpChannelActivity.class, channels);
        }
    }

    /**
     * Holds OtpChannelType items. Each row shows that type's icon and label.
     */
    static class ChannelCategoryAdapter extends HeaderFooterAdapter<OtpChannelType>{

        ChannelCategoryAdapter(Context context) {
            super(context);
        }

        @Override
        public ClickableViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
            return new ChannelCategoryViewHolder(
                    ViewListeners.inflateStyledView(R.layout.otp_select_channel_item, parent, false));
        }

        @Override
        public void onBindViewHolder(ClickableViewHolder holder, int position) {
            final ChannelCategoryViewHolder viewHolder = (ChannelCategoryViewHolder) holder;
            final OtpChannelType item = getItem(position);
            viewHolder.bind(item);
        }

        protected static class ChannelCategoryViewHolder extends ClickableViewHolder {
            private final TextView label;

            ChannelCategoryViewHolder(View itemView) {
                super(itemView);
                label = (TextView) itemView.findViewById(R.id.channelItem);
            }

            void bind(OtpChannelType channelType) {
                // The icon is set first and tinted last, so the tint applies to it. Types other
                // than these three keep the layout's text.
                label.setCompoundDrawablesWithIntrinsicBounds(MfmUtils.getOtpIcon(channelType), null, null, null);
                switch (channelType) {
                    case Email:
                        label.setText(R.string.otpPinToEmailLabel);
                        break;
                    case VoiceCall:
                        label.setText(R.string.otpPinToVoiceCallLabel);
                        break;
                    case Sms:
                        label.setText(R.string.otpPinToSmsLabel);
                        break;
                }
                AndroidUtils.tintCompoundDrawables(label, ResourceUtils.getColor(com.cylavel.mfm.service.R.color.primary));
            }
        }
    }
}
