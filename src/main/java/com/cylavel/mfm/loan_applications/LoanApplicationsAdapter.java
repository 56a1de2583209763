/*
 * Binds a list of LoanApplication objects to recycler cards, all of a single item type. Each card
 * shows the description, amount and status text, with an icon from
 * LoanApplicationDetailsActivity.getStatusDisplay. Each card also gets one combined spoken
 * description, and a tap opens the details region with that application. setApplications replaces
 * the backing list that getItemCount and binding read.
 */
package com.cylavel.mfm.loan_applications;

import com.cylavel.mfm.UiRegionRegistry;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.util.Pair;
import androidx.core.util.Preconditions;

import com.cylavel.common.android.AndroidUtils;
import com.cylavel.common.android.RecyclerAdapter;
import com.cylavel.common.android.ResourceUtils;
import com.cylavel.common.lang.MessageArgs;
import com.cylavel.mfm.MfmApp;
import com.cylavel.mfm.Screen;
import com.cylavel.mfm.UiRegionRegistry;
import com.cylavel.mfm.menu.BaseMenuHandler;
import com.cylavel.mfm.ui.ViewListeners;
import com.cylavel.ofxclmobile.R;

import java.util.ArrayList;
import java.util.List;

public class LoanApplicationsAdapter extends RecyclerAdapter {
    /**
     * The only view type: getItemViewType returns it for every position, getItemIds reports it,
     * and createLoanApplicationViewHolder rejects any other value.
     */
    static final int LOAN_APPLICATION_ITEM_TYPE = 6;

    /**
     * Starts empty, so getItemCount returns 0 before setApplications is called.
     */
    private List<LoanApplication> applications = new ArrayList<>();

    @Override
    protected ViewHolder onCreateViewHolder(final ViewGroup parent, final int viewType) {
        return createLoanApplicationViewHolder(parent, viewType);
    }

    @Override
    protected void onBindViewHolder(final ViewHolder viewHolder, final int position) {
        bindLoanApplicationViewHolder((LoanApplicationViewHolder) viewHolder, position);
    }

    @Override
    public final int getItemCount() {
        return applications.size();
    }

    protected LoanApplicationViewHolder createLoanApplicationViewHolder(final ViewGroup parent, final int viewType) {
        // Guards the cast in onBindViewHolder, since every holder created here is a
        // LoanApplicationViewHolder.
        Preconditions.checkArgument(viewType == LOAN_APPLICATION_ITEM_TYPE, (Object) "This class supports only LOAN_APPLICATION_ITEM_TYPE item type");
        return new LoanApplicationViewHolder(ViewListeners.inflateStyledView(R.layout.loan_applications_card, parent, false), viewType);
    }

    protected void bindLoanApplicationViewHolder(final LoanApplicationViewHolder holder, final int position) {
        // The position indexes the current list directly, so it must be below getItemCount().
        final LoanApplication application = applications.get(position);

        holder.descriptionView.setText(application.description);
        holder.amountView.setText(application.loanAmountFormatted);

        final CharSequence statusText;
        final Pair<Integer, Integer> display = LoanApplicationDetailsActivity.getStatusDisplay(application.status);
        if (display != null) {
            statusText = ResourceUtils.getText(display.first);
        } else {
            statusText = application.status.name();
        }
        holder.statusView.setText(statusText);
        // A status with no display entry gets the pending icon, while its text falls back to the
        // constant name.
        holder.statusIcon.setImageDrawable(ResourceUtils.getDrawable(display != null ? display.second : R.drawable.mask_loan_application_status_pending));

        // The whole card is read as one phrase built from the description, the amount and the
        // status text.
        holder.itemView.setContentDescription(MfmApp.getString(R.string.loanApplicationStatusCardAccessibilityText,
                MessageArgs.of("loanApplicationDescription", application.description,
                        "loanApplicationAmount", application.loanAmountFormatted,
                        "loanApplicationStatus", statusText)));
        // The lambda captures the application bound now, not the position, so a tap opens that
        // object.
        ViewListeners.setOnClickListener(holder.itemView, () -> openDetails(application));
    }

    private static void openDetails(final LoanApplication application) {
        final Intent intent = new Intent();
        AndroidUtils.putExtra(intent, LoanApplicationDetailsActivity.LOAN_APPLICATION_EXTRA, application);
        // Opens the same region that LoanApplicationDetailsActivity registers; that screen reads
        // the application back from LOAN_APPLICATION_EXTRA.
        BaseMenuHandler.openRegion(UiRegionRegistry.loanApplicationRegion, intent);
    }

    public void setApplications(final List<LoanApplication> applications) {
        // Stores the given list reference as is; a null list would make getItemCount throw
        // NullPointerException.
        this.applications = applications;
    }

    @Override
    public int getItemViewType(final int position) {
        return LOAN_APPLICATION_ITEM_TYPE;
    }

    @Override
    protected int[] getItemIds() {
        return new int[]{LOAN_APPLICATION_ITEM_TYPE};
    }

    /**
     * Looks up the four card views once per inflated card, so binding does not repeat the
     * findViewById calls.
     */
    static class LoanApplicationViewHolder extends ViewHolder {

        final TextView descriptionView;
        final TextView amountView;
        final TextView statusView;
        final ImageView statusIcon;

        LoanApplicationViewHolder(final View view, final int viewType) {
            super(view, viewType);
            descriptionView = (TextView) view.findViewById(R.id.loanApplicationDetailsDescription);
            amountView = (TextView) view.findViewById(R.id.loanApplicationDetailsAmount);
            statusView = (TextView) view.findViewById(R.id.loanApplicationStatusText);
            statusIcon = (ImageView) view.findViewById(R.id.loanApplicationStatusIcon);
        }
    }
}
