/*
 * Shows the detail rows of one account in a RecyclerView. newInstance stores the account in the
 * arguments bundle, onViewReady creates the adapter, and onPrepareModel re-reads the account from
 * AccountsService by id and turns its display details into rows. Each row's label is the detail's
 * own label or, when that is empty, a string resource named after the detail code. The fragment is
 * also the adapter's MaskToggleListener. It keeps the unmasked detail codes in expandedGroups,
 * which survives configuration changes but is emptied on any other stop.
 */
package com.cylavel.mfm.accounts;

import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.cylavel.common.android.AndroidUtils;
import com.cylavel.common.android.ResourceUtils;
import com.cylavel.common.lang.CollectionUtils2;
import com.cylavel.common.lang.LangUtils;
import com.cylavel.common.system.RecordManaged;
import com.cylavel.mfm.MfmApp;
import com.cylavel.mfm.UiRegionRegistry;
import com.cylavel.mfm.accessibility.AccessibilityAwareLayoutManager;
import com.cylavel.mfm.accounts.json.Account;
import com.cylavel.mfm.accounts.json.DisplayDetails;
import com.cylavel.mfm.accounts.json.LoanDetails;
import com.cylavel.mfm.ui.EmptyView;
import com.cylavel.mfm.ui.MfmActivity;
import com.cylavel.mfm.ui.MfmFragment;
import com.cylavel.mfm.ui.ViewListeners;
import com.cylavel.ofxclmobile.R;
import org.apache.commons.lang3.StringUtils;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.inject.Inject;

import roboguice.inject.InjectView;

public class AccountDetailsFragment extends MfmFragment implements AccountDetailsAdapter.MaskToggleListener {

    /**
     * The bundle key comes from LangUtils.newToken once, when the class initialises, and
     * newInstance and onPrepareModel both use this same constant.
     */
    private static final String ARG_ACCOUNT_KEY = LangUtils.newToken();

    @Inject
    private AccountsService accountStore;

    @InjectView(R.id.details_container)
    private RecyclerView detailsRecycler;

    private AccountDetailsAdapter detailsAdapter;

    /**
     * Holds the codes of details the user has unmasked; onToggle changes it and isUnmasked answers
     * the adapter from it.
     */
    @RecordManaged
    private Set<String> expandedGroups = new HashSet<>();

    public AccountDetailsFragment() {
        super(R.layout.account_details_fragment, UiRegionRegistry.accountRootSecondaryRegion);
    }

    public static AccountDetailsFragment newInstance(Account a) {
        AccountDetailsFragment frag = new AccountDetailsFragment();
        Bundle args = new Bundle();
        AndroidUtils.putBundleValue(args, ARG_ACCOUNT_KEY, a);
        frag.setArguments(args);
        return frag;
    }

    @Override
    protected void onViewReady(View hostContent) {
        detailsAdapter = new AccountDetailsAdapter(this);
        detailsRecycler.setLayoutManager(
            new AccessibilityAwareLayoutManager(getActivity(), detailsRecycler));
        ViewListeners.setAdapter(detailsRecycler, detailsAdapter, (EmptyView) null);
        ((MfmActivity) getActivity()).addRecyclerBottomSpace(detailsRecycler);
    }

    @Override
    protected void onPrepareModel() {
        // Only the bundled account's id is used, and the rows come from the store's current copy.
        // If the store returns null, buildDisplayDetails yields an empty map and no rows are
        // shown. This relies on detailsAdapter, which onViewReady creates.
        Account initAcc = (Account) AndroidUtils.getBundleValue(getArguments(), ARG_ACCOUNT_KEY);
        Account refreshedAcc = accountStore.getAccount(initAcc.id);
        detailsAdapter.clearItems();
        detailsAdapter.setItems(buildDetailItems(refreshedAcc));
    }

    static Map<String, String> buildDisplayDetails(Account a) {
        if (a == null || CollectionUtils2.isNullOrEmpty(a.displayDetails)) {
            return Collections.emptyMap();
        }
        // LinkedHashMap keeps the order of a.displayDetails; a repeated code overwrites the
        // earlier label but keeps its first position.
        final Map<String, String> displayDetails = new LinkedHashMap<>();
        final String codeResourceMask = ResourceUtils.getString(R.string.resourceNameForAccountDetails);
        for (DisplayDetails dd : a.displayDetails) {
            if (StringUtils.isEmpty(dd.label)) {
                try {
                    // Fills the mask's "code" parameter with dd.code to get a resource name. If no
                    // such string exists, NotFoundException is swallowed and the code gets no
                    // entry, so no row is built for it.
                    String resourceName = MfmApp.formatString(codeResourceMask, "code", dd.code);
                    String value = ResourceUtils.getString(ResourceUtils.getStringId(resourceName));
                    displayDetails.put(dd.code, value);
                }
                catch (Resources.NotFoundException ignored) {
                }
            }
            else {
                displayDetails.put(dd.code, dd.label);
            }
        }
        return displayDetails;
    }

    private List<AccountDetailsAdapter.DisplayItem> buildDetailItems(Account a) {
        Map<String, String> displayDetails = buildDisplayDetails(a);
        if (!CollectionUtils2.isNotEmpty(displayDetails)) {
            return Collections.emptyList();
        }

        // Walks the account's list again rather than the map, so each entry becomes an item, but
        // only entries whose code reached the map are added.
        List<AccountDetailsAdapter.DisplayItem> detailsItems = new ArrayList<>(a.displayDetails.size());
        for (DisplayDetails details : a.displayDetails) {
            //Initialize item itself
            AccountDetailsAdapter.DisplayItem item = new AccountDetailsAdapter.DisplayItem()
                .setDetails(details);

            //Set label
            if (displayDetails.containsKey(item.details.code)) {
                item.label = displayDetails.get(item.details.code);
                detailsItems.add(item);

            }

            //Set "Positive" color if needed
            if (details.code.equals("OverdueAmount")) {
                LoanDetails ld = a.loanDetails;
                if (ld != null && ld.overdueAmount != null && ld.overdueAmount.compareTo(BigDecimal.ZERO) > 0) {
                    item.setColor(ResourceUtils.getColor(R.color.positiveOverdueAmountColor));
                }
            }
        }

        return detailsItems;
    }

    @Override
    protected void onScopedStop() {
        // During a configuration change such as rotation the unmasked codes are kept; on any other
        // stop they are cleared, so values start masked again.
        if (!getActivity().isChangingConfigurations()) {
            clearExpanded();
        }
    }

    void clearExpanded() {
        expandedGroups.clear();
    }

    @Override
    public boolean isUnmasked(String code) {
        return expandedGroups.contains(code);
    }

    @Override
    public void onToggle(String code, boolean expand) {
        if (expand) {
            expandedGroups.add(code);
        }
        else {
            expandedGroups.remove(code);
        }
    }
}
