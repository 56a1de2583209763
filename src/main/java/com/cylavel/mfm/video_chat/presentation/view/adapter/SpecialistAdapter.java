/*
 * Binds the rows of the specialist list: title, description, and an availability status with a
 * coloured icon. setSpecialists replaces the rows and rebinds them. onBindViewHolder sets the
 * texts, then tints the icon and labels the status by availability. getResourceName gives each row
 * an analytics name from the specialist's title and id. Each view holder adds a spoken click label
 * for its row once, when it is created.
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

import com.cylavel.common.android.AndroidUtils;
import com.cylavel.common.android.ResourceUtils;
import com.cylavel.common.lang.CollectionUtils2;
import com.cylavel.mfm.MfmApp;
import com.cylavel.mfm.analytics.ResourceNameResolver;
import com.cylavel.mfm.ui.ClickableViewHolder;
import com.cylavel.mfm.ui.HeaderFooterAdapter;
import com.cylavel.mfm.ui.ViewListeners;
import com.cylavel.mfm.video_chat.data.model.SpecialistSkill;
import com.cylavel.ofxclmobile.R;

import java.util.Collection;

import javax.annotation.Nonnull;

public class SpecialistAdapter extends HeaderFooterAdapter<SpecialistSkill> implements ResourceNameResolver {
    public SpecialistAdapter(Context context) {
        super(context);
    }

    @Override
    public String getResourceName(int position) {
        SpecialistSkill specialist = getItem(position);
        // For example, title "Tax" and id 7 give "MENU_LISTITEM_Tax_7".
        return "MENU_LISTITEM_" + specialist.getTitle() + "_" + specialist.getId();
    }

    @Override
    public ClickableViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
        View v = ViewListeners.inflateStyledView(R.layout.list_item_video_chat_specialist, parent, false);
        return new SpecialistViewHolder(v);
    }

    /**
     * Replaces all rows; a null or empty collection leaves the adapter empty.
     */
    public void setSpecialists(Collection<SpecialistSkill> specialists) {
        items.clear();
        if (!CollectionUtils2.isNullOrEmpty(specialists))
            items.addAll(specialists);
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(@Nonnull ClickableViewHolder holder, int position) {
        SpecialistSkill specialist = getItem(position);
        SpecialistViewHolder specialistHolder = (SpecialistViewHolder) holder;
        specialistHolder.titleView.setText(specialist.getTitle());
        specialistHolder.descriptionView.setText(specialist.getDescription());

        // A specialist with unknown availability gets no status text, tint or status description
        // in this bind.
        if (specialist.getAvailability() == null){
            return;
        }

        // Available is tinted positive and OnCall negative; every other value falls to the default
        // and shows as offline.
        switch (specialist.getAvailability()){
            case Available:
                AndroidUtils.setImageTint(specialistHolder.availabilityIconView, ResourceUtils.getColor(R.color.positiveAmount));
                specialistHolder.availabilityView.setText(R.string.videoChatListAvailabilityStatusAvailable);
                break;
            case OnCall:
                AndroidUtils.setImageTint(specialistHolder.availabilityIconView, ResourceUtils.getColor(R.color.negativeAmount));
                specialistHolder.availabilityView.setText(R.string.videoChatListAvailabilityStatusOnCall);
                break;
            default:
                AndroidUtils.setImageTint(specialistHolder.availabilityIconView, ResourceUtils.getColor(com.cylavel.mfm.service.R.color.textDisabledOnBackground));
                specialistHolder.availabilityView.setText(R.string.videoChatListAvailabilityStatusOffline);
                break;
        }
        // Built from the status text set in the switch just above, so it must come after the
        // switch.
        specialistHolder.availabilityView.setContentDescription(MfmApp.getString(R.string.videoChatStatus, "status", specialistHolder.availabilityView.getText()));
    }

    public class SpecialistViewHolder extends ClickableViewHolder {
        /**
         * Field initializers run after super(itemView), so itemView is already set when they look
         * up views.
         */
        TextView titleView = (TextView) itemView.findViewById(R.id.videoChatSpecialistTitle);
        TextView descriptionView = (TextView) itemView.findViewById(R.id.videoChatSpecialistDesc);
        ImageView availabilityIconView;
        TextView availabilityView;

        SpecialistViewHolder(View itemView) {
            super(itemView);
            availabilityIconView = (ImageView) itemView.findViewById(R.id.videoChatSpecialistAvailabilityStatusIcon);
            availabilityView = (TextView) itemView.findViewById(R.id.videoChatSpecialistAvailabilityStatus);
            // Value 2 hides the icon from screen readers, since the status text already says the
            // same thing.
            ViewCompat.setImportantForAccessibility(availabilityIconView, 2);
            // Registered once per holder, so every row gets the custom click label whatever its
            // availability, and recycling never changes it.
            ViewCompat.setAccessibilityDelegate(itemView, new AccessibilityDelegateCompat(){
                @Override
                public void onInitializeAccessibilityNodeInfo(View host, AccessibilityNodeInfoCompat info) {
                    super.onInitializeAccessibilityNodeInfo(host, info);
                    // 16 is the standard click action id; this replaces only the label screen
                    // readers announce for it.
                    info.addAction(new AccessibilityNodeInfoCompat.AccessibilityActionCompat(16, ResourceUtils.getString(R.string.videoChatAccessibilitySpecialistItem)));
                }
            });
        }
    }
}
