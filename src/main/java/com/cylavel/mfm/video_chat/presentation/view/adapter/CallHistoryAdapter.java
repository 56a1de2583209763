/*
 * Binds rows of past video calls, showing specialist name, skill, a relative call date, an
 * availability status and a rating label. setCallHistory replaces the rows and setRatingSettings
 * supplies the text shown for each rating value; both rebind every row. For each row,
 * onBindViewHolder formats the date, then styles the row by availability and builds the
 * accessibility text and rating label. getResourceName gives each row an analytics name made from
 * the specialist's skill and id.
 */
package com.cylavel.mfm.video_chat.presentation.view.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.view.AccessibilityDelegateCompat;
import androidx.core.view.ViewCompat;
import androidx.core.view.accessibility.AccessibilityNodeInfoCompat;

import com.google.common.base.Preconditions;
import com.cylavel.common.android.AndroidUtils;
import com.cylavel.common.android.ResourceUtils;
import com.cylavel.common.lang.CollectionUtils2;
import com.cylavel.mfm.MfmApp;
import com.cylavel.mfm.analytics.ResourceNameResolver;
import com.cylavel.mfm.ui.ClickableViewHolder;
import com.cylavel.mfm.ui.HeaderFooterAdapter;
import com.cylavel.mfm.ui.ViewListeners;
import com.cylavel.mfm.video_chat.data.model.CallHistory;
import com.cylavel.mfm.video_chat.data.model.SettingsResponseApiModel;
import com.cylavel.mfm.video_chat.data.model.SpecialistSkill;
import com.cylavel.ofxclmobile.R;

import java.util.Collection;
import java.util.concurrent.TimeUnit;

import javax.annotation.Nonnull;

import org.joda.time.LocalDateTime;

public class CallHistoryAdapter extends HeaderFooterAdapter<CallHistory> implements ResourceNameResolver {
    /**
     * Sentinel for a call with no ratings; getRatingText maps it to the not-rated label.
     */
    private static final int NO_RATING = -1;
    /**
     * Null until setRatingSettings is called; while null, every row shows the not-rated label.
     */
    private SettingsResponseApiModel.RatingSettings ratingSettings;

    public CallHistoryAdapter(Context context) {
        super(context);
    }

    @Override
    public String getResourceName(int position) {
        CallHistory specialist = getItem(position);
        // For example, skill "Tax" and id 42 give "MENU_LISTITEM_Tax_42".
        return "MENU_LISTITEM_" + specialist.specialistSkill + "_" + specialist.specialistId;
    }

    @Override
    public ClickableViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
        View v = ViewListeners.inflateStyledView(R.layout.list_item_video_chat_call_history, parent, false);
        return new CallHistoryViewHolder(v);
    }

    /**
     * Replaces all rows; a null or empty collection leaves the list empty.
     */
    public void setCallHistory(Collection<CallHistory> items) {
        this.items.clear();
        if (!CollectionUtils2.isNullOrEmpty(items))
            this.items.addAll(items);
        notifyDataSetChanged();
    }

    public void setRatingSettings(SettingsResponseApiModel.RatingSettings ratingSettings) {
        this.ratingSettings = ratingSettings;
        // Rebinds existing rows so their rating labels use the new messages.
        notifyDataSetChanged();
    }

    /**
     * Picks one of three formats by comparing the call with midnight at the start of today.
     */
    private String formatCallDate(LocalDateTime date) {
        Preconditions.checkNotNull(date);
        LocalDateTime today = new LocalDateTime();
        // start of the current day
        long todayUtcMillis = today.toDate().getTime() - today.getMillisOfDay();
        long callDateUtcMillis = date.toDate().getTime();

        // A call later than today's midnight uses the Today template; at 14:00, a call at 09:00
        // the same day lands here.
        if (callDateUtcMillis > todayUtcMillis) {
            return date.toString(ResourceUtils.getString(R.string.videoChatCallHistoryDateTimeTemplate_Today));
        }
        // A call in the 24 hours before today's midnight, such as 20:00 yesterday, shows only the
        // fixed Yesterday text. A call exactly on either midnight gets the Earlier format.
        if ((callDateUtcMillis < todayUtcMillis)
                && (callDateUtcMillis > todayUtcMillis - TimeUnit.DAYS.toMillis(1))) {
            return ResourceUtils.getString(R.string.videoChatCallHistoryDateTimeTemplate_Yesterday);
        }
        return date.toString(ResourceUtils.getString(R.string.videoChatCallHistoryDateTimeTemplate_Earlier));
    }

    @Override
    public void onBindViewHolder(@Nonnull ClickableViewHolder holder, int position) {
        CallHistory callHistory = getItem(position);
        SpecialistSkill.Availability availability = callHistory.specialistAvailability;

        // Any availability other than Available, including null, removes the row's foreground.
        if (SpecialistSkill.Availability.Available != availability) {
            holder.itemView.setForeground(null);
        }

        CallHistoryViewHolder callHistoryHolder = (CallHistoryViewHolder) holder;
        callHistoryHolder.specialistNameView.setText(callHistory.specialistName);
        callHistoryHolder.specialistSkillView.setText(callHistory.specialistSkill);
        // The stored call date is converted to a LocalDateTime before formatting.
        callHistoryHolder.callDateView.setText(formatCallDate(LocalDateTime.fromDateFields(callHistory.callDateUtc)));

        // With unknown availability, the status, accessibility text and rating steps are all
        // skipped.
        if (callHistory.specialistAvailability == null){
            return;
        }

        String status;
        switch (callHistory.specialistAvailability){
            case Available:
                AndroidUtils.setImageTint(callHistoryHolder.availabilityIconView, ResourceUtils.getColor(R.color.positiveAmount));
                callHistoryHolder.itemView.setClickable(true);
                // Adds a custom label for the click action (16 is the standard click action id)
                // that screen readers announce; this is done only for available specialists.
                ViewCompat.setAccessibilityDelegate(callHistoryHolder.itemView, new AccessibilityDelegateCompat(){
                    @Override
                    public void onInitializeAccessibilityNodeInfo(View host, AccessibilityNodeInfoCompat info) {
                        super.onInitializeAccessibilityNodeInfo(host, info);
                        info.addAction(new AccessibilityNodeInfoCompat.AccessibilityActionCompat(16, ResourceUtils.getString(R.string.videoChatAccessibilitySpecialistItem)));
                    }
                });
                status = ResourceUtils.getString(R.string.videoChatListAvailabilityStatusAvailable);
                break;
            case OnCall:
                AndroidUtils.setImageTint(callHistoryHolder.availabilityIconView, ResourceUtils.getColor(R.color.negativeAmount));
                callHistoryHolder.itemView.setClickable(false);
                // Not clickable, but still focusable, so screen readers can reach the row and read
                // its status.
                callHistoryHolder.itemView.setFocusable(true);
                status = ResourceUtils.getString(R.string.videoChatListAvailabilityStatusOnCall);
                break;
            default:
                AndroidUtils.setImageTint(callHistoryHolder.availabilityIconView, ResourceUtils.getColor(com.cylavel.mfm.service.R.color.textDisabledOnBackground));
                callHistoryHolder.itemView.setClickable(false);
                callHistoryHolder.itemView.setFocusable(true);
                status = ResourceUtils.getString(R.string.videoChatListAvailabilityStatusOffline);
                break;
        }
        // Reads back the date text formatted above and combines it with the status word into a
        // single spoken description.
        String accessibleLastCallText = MfmApp.getString(R.string.videoChatLastCall, "lastCall", callHistoryHolder.callDateView.getText(), "status", status);
        callHistoryHolder.callDateView.setContentDescription(accessibleLastCallText);

        int rating = NO_RATING;
        // Only the first entry in the ratings list is shown.
        if (CollectionUtils2.isNotEmpty(callHistory.ratings)) {
            rating = callHistory.ratings.get(0).rating;
        }
        AndroidUtils.setTextOrHide(callHistoryHolder.ratingView, getRatingText(rating));
    }

    /**
     * Returns the message of the first rating entry whose value equals the rating; if no entry
     * matches, or there is no rating, it returns the not-rated label.
     */
    private String getRatingText(int rating) {
        if (rating != NO_RATING && ratingSettings != null && CollectionUtils2.isNotEmpty(ratingSettings.ratingMessages)) {
            for (SettingsResponseApiModel.RatingMessage ratingMessage : ratingSettings.ratingMessages) {
                if (ratingMessage.rating == rating){
                    return ratingMessage.message;
                }
            }
        }

        return ResourceUtils.getString(R.string.videoChatCallsHistoryNoRatedLabel);
    }

    public class CallHistoryViewHolder extends ClickableViewHolder {
        /**
         * Field initializers run after super(itemView), so itemView is already set here.
         */
        TextView specialistNameView = (TextView) itemView.findViewById(R.id.videoChatCallsSpecialistName);
        TextView specialistSkillView = (TextView) itemView.findViewById(R.id.videoChatCallsSpecialistSkill);
        ImageView availabilityIconView;
        TextView callDateView;
        TextView ratingView;

        CallHistoryViewHolder(View itemView) {
            super(itemView);
            availabilityIconView = (ImageView) itemView.findViewById(R.id.videoChatCallsSpecialistAvailabilityStatusIcon);
            // Value 2 hides the icon from screen readers; the status is spoken through the date's
            // content description instead.
            ViewCompat.setImportantForAccessibility(availabilityIconView, 2);
            callDateView = (TextView) itemView.findViewById(R.id.videoChatCallsCallDate);
            ratingView = (TextView) itemView.findViewById(R.id.videoChatCallsCallRating);
        }
    }
}
