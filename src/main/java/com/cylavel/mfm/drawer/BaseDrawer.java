/*
 * Builds and maintains a side drawer's item list from a menu provider's items, and leaves the
 * header to subclasses. After injection, init finds the drawer containers, has the subclass
 * inflate a header, fits the header logo, then fills contentContainer. rebuildItems later clears
 * and refills that container, restyles items by permission and selection, and decides which
 * section headers show. itemViews links each MenuItem to its view and is shared with subclasses.
 * Static helpers pass rebuild and feature-change notices to every active activity.
 */
package com.cylavel.mfm.drawer;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.drawerlayout.widget.DrawerLayout;

import com.google.common.collect.ImmutableMap;
import com.google.inject.assistedinject.Assisted;
import com.cylavel.common.android.AndroidUtils;
import com.cylavel.common.android.AppContextHolder;
import com.cylavel.common.android.ResourceUtils;
import com.cylavel.common.android.context.ActivityContext;
import com.cylavel.common.android.context.EnhancedActivity;
import com.cylavel.mfm.BranchLocator;
import com.cylavel.mfm.InternalFeature;
import com.cylavel.mfm.UiRegionRegistry;
import com.cylavel.mfm.menu.MenuNavigator;
import com.cylavel.mfm.ui.MfmActivity;
import com.cylavel.mfm.ui.ViewListeners;
import com.cylavel.mfm.user_settings.json.MenuItem;
import com.cylavel.ofxclmobile.R;
import org.apache.commons.lang3.StringUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.annotation.PostConstruct;
import javax.inject.Inject;

public abstract class BaseDrawer {
    /**
     * Links each menu entry, section headers included, to its view. rebuildItems and
     * updateDividers look views up by the MenuItem objects the provider returns, and MainDrawer
     * walks this map to set badges. HashMap iteration has no order, so anything that depends on
     * position walks the provider's list instead.
     */
    final Map<MenuItem, View> itemViews = new HashMap<>();

    ViewGroup contentContainer;
    ViewGroup headerContainer;
    protected ViewGroup drawerPanel;

    /**
     * Fixed view ids for items whose featureName resolves to a listed feature; createItemView
     * falls back to drawerItemExit or drawerItemWeb otherwise. Guava's builder throws on a
     * repeated key, so listing a feature twice fails when the class loads.
     */
    public static final Map<InternalFeature,Integer> featureItemIds = new ImmutableMap.Builder<InternalFeature, Integer>()
        .put(InternalFeature.LOGIN, R.id.drawerItemLogin)
        .put(InternalFeature.ABOUT, R.id.drawerItemAbout)
        .put(InternalFeature.SETTINGS, R.id.drawerItemSettings)
        .put(InternalFeature.ACCOUNTS, R.id.drawerItemAccounts)
        .put(InternalFeature.TRANSFER, R.id.drawerItemTransfer)
        .put(InternalFeature.GRAPH, R.id.drawerItemGraphs)
        .put(InternalFeature.MESSAGES, R.id.drawerItemMessages)
        .put(InternalFeature.BILLPAY, R.id.drawerItemBillpay)
        .put(InternalFeature.VIDEO_CHAT, R.id.drawerItemVideoChat)
        .put(InternalFeature.RDC, R.id.drawerItemRdc)
        .put(InternalFeature.PAYPAL, R.id.drawerItemPaypal)
        .put(InternalFeature.EFT, R.id.drawerItemEft)
        .put(InternalFeature.CARD_CONTROLS, R.id.drawerItemCardControls)
        .put(InternalFeature.LOAN_TRANSFER, R.id.drawerItemTransferBalance)
        .put(InternalFeature.CREDIT_SCORE, R.id.drawerItemCreditScore)
        .put(InternalFeature.CHECK_STOP_PAYMENT, R.id.drawerItemCheckStopPayment)
        .put(InternalFeature.GLASS, R.id.drawerItemGlass)
        .put(InternalFeature.WEARABLE, R.id.drawerItemWearableDemo)
        .put(InternalFeature.ACCOUNT_SELECTOR, R.id.drawerItemSwitchMemberAccount)
        .put(InternalFeature.ANDROID_WALLET, R.id.drawerItemWallet)
        .put(InternalFeature.PERSONAL_PROFILE, R.id.personalProfile)
        .put(InternalFeature.SKIPAPAY, R.id.drawerItemSkipapay)
        .put(InternalFeature.EDOCS, R.id.drawerItemEdocs)
        .put(InternalFeature.CARDLESS_TRANSACTIONS, R.id.drawerItemCardless)
        .build();

    private final MenuNavigator menuProvider;
    private final MfmActivity activity;

    @Assisted @Inject DrawerLayout drawerLayout;

    @Inject private UiRegionRegistry viewTagger;

    BaseDrawer(final MenuNavigator menuProvider) {
        this.menuProvider = menuProvider;
        // The activity is captured once here, and isItemSelected always compares against this
        // activity's region title.
        activity = (MfmActivity) ResourceUtils.currentActivity();
    }

    /**
     * Runs after field injection, because drawerLayout and viewTagger are not yet set inside the
     * constructor.
     */
    @PostConstruct
    private void init() {
        contentContainer = (ViewGroup) drawerLayout.findViewById(R.id.drawerContent);
        headerContainer = (ViewGroup) drawerLayout.findViewById(R.id.drawerHeader);
        drawerPanel = (ViewGroup) drawerLayout.findViewById(R.id.drawer);

        final View view = createHeaderView();

        // center the logo in the space left next to the sign-off button when it does not fit
        final int width = AppContextHolder.getScreenWidth(activity) - AndroidUtils.dpToPx(64);
        final View logoView = view.findViewById(R.id.menuHeaderLogo);
        AndroidUtils.measureView(logoView);
        final View signOffView = view.findViewById(R.id.drawerHeaderSignOff);
        int occupiedWidth = 0;
        if (signOffView.getVisibility() == View.VISIBLE) {
            AndroidUtils.measureView(signOffView);
            occupiedWidth += signOffView.getMeasuredWidth();
            final ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) signOffView.getLayoutParams();
            occupiedWidth += lp.rightMargin;
        }

        // Example, with 900 px left after the 64 dp margin, a 150 px sign-off button and 32 dp as
        // 80 px: 750 px are free and the threshold is 670. A 700 px logo gets (750 - 700) / 2 = 25
        // px on each side. An 800 px logo gets 0, since it already fills the space. A 600 px logo
        // is left untouched.
        if (logoView.getMeasuredWidth() > (width - occupiedWidth) - AndroidUtils.dpToPx(32)) {
            final int padding =
                logoView.getMeasuredWidth() >= (width - occupiedWidth) ?
                    0 :
                    ((width - occupiedWidth) - logoView.getMeasuredWidth()) / 2;
            logoView.setPadding(padding, 0, padding, 0);
        }

        addItems(menuProvider.getItems());

        // rebuildItems removes the views addItems just added, adds them again, then applies
        // labels, visibility and dividers.
        rebuildItems();
    }
    protected abstract View createHeaderView();

    public boolean isDrawerOpen() {
        return drawerLayout.isDrawerOpen(drawerPanel);
    }

    public void closeDrawer() {
        drawerLayout.closeDrawer(drawerPanel);
    }

    /**
     * Each activity is pushed for its call and popped in finally, so the stack is restored even if
     * rebuildDrawer throws. Every active activity must be an MfmActivity, or the cast throws
     * ClassCastException.
     */
    public static void refreshAllActivities() {
        for (final EnhancedActivity enhancedActivity : ActivityContext.getActiveActivities()) {
            ResourceUtils.pushActivity(enhancedActivity);
            try {
                ((MfmActivity) enhancedActivity).rebuildDrawer();
            } finally {
                ResourceUtils.popActivity();
            }
        }
    }

    public static void notifyFeatureChanged(final InternalFeature f) {
        for (final EnhancedActivity enhancedActivity : ActivityContext.getActiveActivities()) {
            ResourceUtils.pushActivity(enhancedActivity);
            try {
                ((MfmActivity) enhancedActivity).onDrawerFeatureUpdated(f);
            } finally {
                ResourceUtils.popActivity();
            }
        }
    }

    /**
     * Empty hooks; MainDrawer overrides both to update its header and badges.
     */
    public void onFeatureUpdated(final InternalFeature f) {
    }

    public void refreshBadges() {
    }

    /**
     * Only views tracked in itemViews are removed. Other children of contentContainer, such as
     * MainDrawer's last sign-on line, stay in place and end up before the re-added items.
     */
    public void rebuildItems() {
        for (final View v : itemViews.values())
            contentContainer.removeView(v);
        itemViews.clear();
        addItems(menuProvider.getItems());

        for (final Map.Entry<MenuItem, View> e : itemViews.entrySet()) {
            final MenuItem item = e.getKey();
            final View view = e.getValue();

            BranchLocator.resolveFeatureName(item);

            final TextView title = (TextView) view.findViewById(R.id.drawerItemTitle);
            // Views with no drawerItemTitle child, such as plain divider lines, are not restyled.
            // Items the provider does not allow keep their earlier text, icon and colours.
            if (title != null && menuProvider.isAllowed(item, item.target)) {
                final ImageView iconView = (ImageView) view.findViewById(R.id.drawerItemIcon);
                title.setText(item.label);
                view.setContentDescription(item.getContentDescription());
                iconView.setImageResource(resolveIcon(item));

                final boolean selected = isItemSelected(item);
                title.setTextColor(ResourceUtils.getColor(selected ? R.color.drawerSelectedText : R.color.drawerText));
                AndroidUtils.setImageTint(iconView, ResourceUtils.getColor(selected ? R.color.drawerSelectedIcon : R.color.drawerIcon));
            }
            // Regular items show only when allowed, and Exit items always show. Section headers
            // and any other type are hidden here, and updateDividers decides on headers.
            AndroidUtils.setVisible(view, (item.itemType == MenuItem.ItemType.Regular && menuProvider.isAllowed(item, item.target))
                || item.itemType == MenuItem.ItemType.Exit);
        }

        updateDividers();
    }

    /**
     * An item with no featureName is never selected; the match with the region title ignores case.
     */
    private boolean isItemSelected(MenuItem item) {
        return item.featureName != null && item.featureName.equalsIgnoreCase(activity.getRegionTitle());
    }

    /**
     * A header with an empty label becomes a full-width line of dividerThickness height. A
     * labelled header is inflated from drawer_group_header and uses its lower-cased label as
     * content description. Other items get their feature name resolved first, because
     * createItemView needs it to pick the view id.
     */
    private void addItems(final List<MenuItem> items) {
        for (final MenuItem i : items) {
            if (i.itemType == MenuItem.ItemType.SectionHeader) {
                final View divider;
                if (StringUtils.isEmpty(i.label)) {
                    divider = new View(activity);
                    divider.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                            AppContextHolder.appContext.getResources().getDimensionPixelSize(com.cylavel.mfm.service.R.dimen.dividerThickness)));
                    divider.setBackgroundColor(ResourceUtils.getColor(com.cylavel.mfm.service.R.color.dividerOnBackground));
                } else {
                    divider = ViewListeners.inflateStyledView(R.layout.drawer_group_header, contentContainer, false);
                    ((TextView) divider).setText(i.label);
                    divider.setContentDescription(i.label.toLowerCase());
                }
                itemViews.put(i, divider);
                contentContainer.addView(divider);
            } else {
                BranchLocator.resolveFeatureName(i);

                final View view = createItemView(i);
                contentContainer.addView(view);
                viewTagger.bindViewRegion(view, UiRegionRegistry.mainMenuRegion);
            }
        }
    }

    // Shows a section header only when an item after it is visible, hiding that item's divider
    private void updateDividers() {
        // Example for [header A, hidden X, visible Y, header B, hidden Z]: A is hidden, X is
        // skipped, Y loses its drawerItemDivider and A is shown again. B is hidden and stays
        // hidden, since no visible item follows it. Every non-header item must be in itemViews, or
        // the lookup yields null.
        MenuItem prevDivider = null;
        boolean removeCandidate = false;
        for (final MenuItem item : menuProvider.getItems()) {
            if (item.itemType == MenuItem.ItemType.SectionHeader) {
                prevDivider = item;
                AndroidUtils.setVisible(itemViews.get(item), false);
                removeCandidate = true;
            } else {
                final View view = itemViews.get(item);
                if (view.getVisibility() == View.VISIBLE && prevDivider != null && removeCandidate) {
                    view.findViewById(R.id.drawerItemDivider).setVisibility(View.GONE);
                    AndroidUtils.setVisible(itemViews.get(prevDivider), true);
                    prevDivider = null;
                    removeCandidate = false;
                }
            }
        }
    }

    /**
     * Inflated without a parent, because addItems attaches it. The id comes from the feature
     * mapping first, then drawerItemExit for Exit items, otherwise drawerItemWeb.
     */
    private View createItemView(final MenuItem item) {
        final View view = ViewListeners.inflateView(R.layout.drawer_item, (ViewGroup) null);

        itemViews.put(item, view);

        final Integer idResource = featureItemIds.get(InternalFeature.getFeatureByNameOrNull(item.featureName));
        if (idResource != null)
            view.setId(idResource);
        else if (item.itemType == MenuItem.ItemType.Exit)
            view.setId(R.id.drawerItemExit);
        else
            view.setId(R.id.drawerItemWeb);

        final TextView title = (TextView) view.findViewById(R.id.drawerItemTitle);
        title.setText(item.label);
        title.setContentDescription(item.getContentDescription());
        ((ImageView) view.findViewById(R.id.drawerItemIcon)).setImageResource(resolveIcon(item));

        ViewListeners.applyStyle(view);
        ViewListeners.setOnClickListener(view, () -> onItemClicked(item));

        return view;
    }

    private void onItemClicked(final MenuItem item) {
        closeDrawer();
        final boolean selected = isItemSelected(item);
        menuProvider.setItemEnabled(item, selected);
    }

    /**
     * Exit items fall back to mask_exit when the icon name gives no positive drawable id. Every
     * other type gets the looked-up id unchanged, even 0 or less.
     */
    private int resolveIcon(final MenuItem item) {
        final int resource = ResourceUtils.getDrawableId(item.icon);
        if (resource <= 0 && item.itemType == MenuItem.ItemType.Exit)
            return R.drawable.mask_exit;
        else
            return resource;
    }
}
