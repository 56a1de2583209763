/*
 * Binds the claims list built by ClaimsCenterActivity, in which header items carry a formatted
 * date string and list items carry a Claim. Header rows are plain TextViews showing the date.
 * Claim rows show a status icon and label chosen from the claim's status code, the case number,
 * the disputed total and, for processed or closed claims, a line with the credited amount. Holders
 * are recycled, so binding sets each view's visibility again rather than relying on an earlier
 * bind.
 */
package com.cylavel.mfm.claims_center;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.LayoutRes;

import com.cylavel.common.android.ResourceUtils;
import com.cylavel.mfm.MfmApp;
import com.cylavel.mfm.claims_center.json.Claim;
import com.cylavel.mfm.ui.SectionAdapter;
import com.cylavel.mfm.ui.ViewListeners;
import com.cylavel.mfm.util.MfmUtils;
import com.cylavel.ofxclmobile.R;

/**
 * SectionAdapter decides header versus list rows; this class only supplies holders and binds them.
 */
class ClaimsCenterAdapter extends SectionAdapter {
    ClaimsCenterAdapter(Context context) {
        super(context);
    }

    @Override
    // create the instance of holder for section header
    protected PlainViewHolder createHeaderHolder() {
        // The header layout's root is itself the TextView that ClaimHeaderHolder keeps.
        return new ClaimHeaderHolder(ViewListeners.inflateStyledView(R.layout.claims_center_list_item_card_header, null));
    }

    @Override
    // fill the data into viewholder section
    protected void bindPlainHolder(PlainViewHolder holder, int position) {
        // Header data is the date key string that ClaimsCenterActivity formatted.
        SectionAdapter.SectionItem req = (SectionAdapter.SectionItem) getItem(position);
        ((ClaimHeaderHolder) holder).headerText.setText((CharSequence) req.getData());
    }

    @Override
    // create the instance of holder for section item
    protected SectionItemViewHolder createListItemHolder() {
        return new ClaimCardHolder(R.layout.claims_center_list_item_card);
    }

    @Override
    // fill the data into viewholder item
    protected void bindSectionItemHolder(SectionItemViewHolder holder, int position) {
        ClaimCardHolder c = (ClaimCardHolder) holder;
        SectionAdapter.SectionItem req = (SectionAdapter.SectionItem) getItem(position);
        int maskId;
        int imageId;
        int statusText;
        Claim claim = (Claim) req.getData();
        // SUBMITTED gets the pending look and hides the credit line; PROCESSED and CLOSED show the
        // credit line and then share the success look with every other status.
        switch (claim.statusCode) {
            case SUBMITTED:
                maskId = R.drawable.mask_claim_status_pending;
                imageId = R.drawable.status_circle_pending;
                statusText = R.string.claimsCenterStatusInProgress;
                c.additionalAmount.setVisibility(View.GONE);
                break;
            case PROCESSED:
            case CLOSED:
                // Made visible explicitly because a recycled holder may have been hidden by an
                // earlier SUBMITTED bind.
                c.additionalAmount.setVisibility(View.VISIBLE);
                // Fills the named placeholders label and amount in the format string with the
                // credit label and the grouped credited amount.
                c.additionalAmount.setText(MfmApp.formatString2(
                        ResourceUtils.getString(R.string.additionalAmountFormat),
                        com.google.common.collect.ImmutableMap.of(
                                "label", ResourceUtils.getText(R.string.claimsCenterClaimDetailsCreditIssued),
                                "amount", MfmUtils.formatGroupedCurrency(claim.totalAmountCredited))));
                // The spoken description pairs a notify label with the amount; there is no break
                // after it, so PROCESSED and CLOSED fall into default.
                MfmUtils.setContentDescriptionWithValue(c.additionalAmount,
                        ResourceUtils.getText(R.string.claimsCenterClaimDetailsCreditIssuedNotify), MfmUtils.formatGroupedCurrency(claim.totalAmountCredited));
            default:
                maskId = R.drawable.mask_ok;
                imageId = R.drawable.status_circle_success;
                statusText = R.string.claimsCenterStatusProcessed;
                break;
        }
        // The mask is drawn as the image over the status circle set as background.
        c.claimStatusIcon.setImageResource(maskId);
        c.claimStatusIcon.setBackgroundResource(imageId);
        c.statusText.setText(ResourceUtils.getText(statusText));
        // The label's claimId placeholder is filled with the case id.
        c.claimNumber.setText(MfmApp.getString(R.string.claimsCenterCaseNumberLabel, "claimId", claim.caseId));
        // The disputed total is shown for every status; its content description is set to match.
        c.totalAmount.setText(MfmUtils.formatGroupedCurrency(claim.totalAmountDisputed));
        MfmUtils.setContentDescriptionWithValue(c.totalAmount,
                ResourceUtils.getText(R.string.claimsCenterClaimDetailsCreditTotalNotify),
                MfmUtils.formatGroupedCurrency(claim.totalAmountDisputed));
    }

    /**
     * Child views are looked up once here, so binding does not search the layout again.
     */
    private static class ClaimCardHolder extends SectionItemViewHolder {
        ImageView claimStatusIcon;
        TextView statusText;
        TextView claimNumber;
        TextView totalAmount;
        TextView additionalAmount;

        ClaimCardHolder(@LayoutRes int itemLayout) {
            super(itemLayout);
            claimStatusIcon = (ImageView) itemView.findViewById(R.id.claimStatusIcon);
            statusText = (TextView) itemView.findViewById(R.id.statusText);
            claimNumber = (TextView) itemView.findViewById(R.id.claimNumber);
            totalAmount = (TextView) itemView.findViewById(R.id.totalAmount);
            additionalAmount = (TextView) itemView.findViewById(R.id.additionalAmount);
        }
    }

    private static class ClaimHeaderHolder extends PlainViewHolder {
        TextView headerText;

        ClaimHeaderHolder(View itemView) {
            super(itemView);
            // The item view is cast directly, which relies on the header layout's root being a
            // TextView.
            headerText = (TextView) itemView;
        }
    }
}
