/*
 * Drawer for a signed-in member. On top of the base item list, it fills the header with the user
 * id, a time-of-day greeting and an optional membership plan, adds a last sign-on line below the
 * items, and sets per-item badges. The overrides of rebuildItems and onFeatureUpdated re-run these
 * header and footer steps, which the base class does not know about. A drawer listener refreshes
 * the greeting each time the drawer starts settling.
 */
package com.cylavel.mfm.drawer;

import android.view.View;
import android.widget.TextView;

import androidx.drawerlayout.widget.DrawerLayout;

import com.cylavel.common.android.AndroidUtils;
import com.cylavel.common.android.ResourceUtils;
import com.cylavel.common.lang.DateUtils;
import com.cylavel.mfm.AccountsStore;
import com.cylavel.mfm.FeatureSettingsRegistry2;
import com.cylavel.mfm.InternalFeature;
import com.cylavel.mfm.InstitutionSettings;
import com.cylavel.mfm.MenuBadgeProvider;
import com.cylavel.mfm.MfmApp;
import com.cylavel.mfm.RootActivity;
import com.cylavel.mfm.iws.SessionConfig;
import com.cylavel.mfm.menu.MemberMenu;
import com.cylavel.mfm.storage.AccountPreferences;
import com.cylavel.mfm.ui.ViewListeners;
import com.cylavel.mfm.user_settings.json.FeatureSettings;
import com.cylavel.mfm.user_settings.json.MenuItem;
import com.cylavel.mfm.util.MfmUtils;
import com.cylavel.ofxclmobile.R;
import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.tuple.Pair;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Map;

import javax.annotation.PostConstruct;
import javax.inject.Inject;

import roboguice.inject.InjectResource;

public class MainDrawer extends BaseDrawer {
    @Inject private SessionConfig iwsService;
    @Inject private AccountPreferences accountDetails;
    @Inject private MenuBadgeProvider badgeProvider;
    @Inject private AccountsStore signOnHistory;
    @Inject private FeatureSettingsRegistry2 membershipPlanStore;

    /**
     * Format strings that MfmApp.formatString fills with named values such as dayPeriod and
     * userName.
     */
    @InjectResource(R.string.welcomeText) private String welcomeTextFormat;
    @InjectResource(R.string.signedInUsername) private String signedInUsernameFormat;

    private final InstitutionSettings session;

    @Inject
    private MainDrawer(final InstitutionSettings session, MemberMenu memberMenu) {
        super(memberMenu);
        this.session = session;
    }

    @Override
    protected View createHeaderView() {
        final View result = ViewListeners.inflateStyledView(R.layout.main_drawer_header, headerContainer, true);

        ViewListeners.setOnClickListener(result.findViewById(R.id.drawerHeaderSignOff), () -> signOff());

        final TextView userId = (TextView) result.findViewById(R.id.drawerHeaderUserId);
        final int lastCharactersToShow = session.state;
        // The format string decides whether the full id or the masked form appears. The content
        // description gets only the last lastCharactersToShow characters.
        userId.setText(MfmApp.formatString(signedInUsernameFormat,
            "userName", accountDetails.userId,
            "maskedUserId", MfmUtils.maskAllButLast(accountDetails.userId, lastCharactersToShow)));
        userId.setContentDescription(MfmApp.getString(R.string.signedInContentDescription,
            "maskedUserId", MfmUtils.lastCharacters(accountDetails.userId, lastCharactersToShow)));

        showGreeting(result);

        showMembershipPlan(result);

        return result;
    }

    /**
     * Sign-off goes through a dialog showing msgSingOff, with RootActivity::signOff passed as its
     * action.
     */
    private static void signOff() {
        MfmApp.showDialog(ResourceUtils.getString(R.string.msgSingOff),
            null,
            RootActivity::signOff,
            null);
    }

    /**
     * Relies on contentContainer and drawerLayout being set, and passes headerContainer as the
     * header since the greeting view is inflated inside it.
     */
    @PostConstruct
    private void initMainDrawer() {
        showLastSignOn();
        drawerLayout.addDrawerListener(new DrawerLayout.SimpleDrawerListener() {
            @Override public void onDrawerStateChanged(final int newState) {
                // 2: the drawer is settling
                if (newState == 2)
                    showGreeting(headerContainer);
            }
        });
    }

    private void showLastSignOn() {
        final Date lastSignOnDate = signOnHistory.lastUpdated;
        if (lastSignOnDate == null)
            return;

        // The first call inflates drawer_last_signon_text into contentContainer. Later calls move
        // the existing view to the end, because rebuildItems re-adds item views after it.
        TextView lastSignOnText = (TextView) contentContainer.findViewById(R.id.lastSignOnText);
        if (lastSignOnText == null)
            ViewListeners.inflateStyledView(R.layout.drawer_last_signon_text, contentContainer);
        else {
            contentContainer.removeView(lastSignOnText);
            contentContainer.addView(lastSignOnText); // keep it as the last item
        }

        // The pattern comes from the session configuration and is applied with Locale.US, so month
        // and day names do not follow the device language.
        final String lastSignOn = new SimpleDateFormat(iwsService.dateFormat, Locale.US).format(lastSignOnDate);
        TextView lastSignOnView = (TextView) contentContainer.findViewById(R.id.lastSignOnText);
        lastSignOnView.setText(AndroidUtils.fromHtml(MfmApp.getString(R.string.lastSignOn, "date", lastSignOn)));
    }

    private void showGreeting(final View header) {
        // Hours 0–11 give morning, 12–16 afternoon, and anything else evening; for example, 16
        // gives afternoon and 17 gives evening.
        int timeOfDay = DateUtils.currentHour();
        int greetingId;
        if (timeOfDay >= 0 && timeOfDay < 12)
            greetingId = R.string.greetingMorning;
        else if (timeOfDay >= 12 && timeOfDay < 17)
            greetingId = R.string.greetingAfternoon;
        else
            greetingId = R.string.greetingEverning;

        final String dayPeriod = ResourceUtils.getString(greetingId);
        ((TextView) header.findViewById(R.id.menuHeaderWelcome)).setText(MfmApp.formatString(welcomeTextFormat, "dayPeriod", dayPeriod));
    }

    /**
     * The wrapper is shown only when settings exist, the member is eligible, plan settings are
     * present and the name is non-empty. This method never hides it.
     */
    private void showMembershipPlan(final View headerView) {
        final FeatureSettings featureSettings = membershipPlanStore.getFeatureSettingsFor(InternalFeature.MEMBERSHIP_PLAN);
        if (featureSettings != null && featureSettings.isEligible && featureSettings.membershipPlanSettings != null) {
            final String planName = featureSettings.membershipPlanSettings.membershipPlanName;
            if (StringUtils.isNotEmpty(planName)) {
                View planView = headerView.findViewById(R.id.drawerHeaderMembershipPlanWrapper);
                AndroidUtils.setVisible(planView, true);
                ((TextView) planView.findViewById(R.id.drawerHeaderMembershipPlan)).setText(planName);
            }
        }
    }

    @Override
    public void rebuildItems() {
        // After the base rebuild, the last sign-on line is moved back below the items and the plan
        // is refreshed.
        super.rebuildItems();
        showLastSignOn();
        showMembershipPlan(headerContainer);
    }

    @Override
    public void onFeatureUpdated(final InternalFeature f) {
        super.onFeatureUpdated(f);
        // Only the membership plan and the two chat features trigger work here; other features
        // change nothing.
        if (f == InternalFeature.MEMBERSHIP_PLAN)
            showMembershipPlan(headerContainer);
        else if (f == InternalFeature.LIVE_CHAT || f == InternalFeature.NUANCE_MESSAGING)
            refreshBadges();
    }

    @Override
    public void refreshBadges() {
        // Every tracked view is visited, section headers included, and views without a
        // drawerItemBadge are skipped. The left value is the badge text, and null is passed when
        // there is no badge. A non-blank right value is appended to the item's own description: a
        // description Messages with the pair (3, new) shows 3 and reads Messages new. The
        // description is rebuilt from the item on each call, so repeated refreshes do not stack.
        for (final Map.Entry<MenuItem, View> itemAndView : itemViews.entrySet()) {
            final TextView badgeTextView = (TextView) itemAndView.getValue().findViewById(R.id.drawerItemBadge);
            if (badgeTextView == null)
                continue;
            final Pair<String, String> badgePair = badgeProvider.getBadge(itemAndView.getKey());
            AndroidUtils.setTextOrHide(badgeTextView, badgePair == null ? null : badgePair.getLeft());
            String contentDescription = itemAndView.getKey().getContentDescription();
            if (badgePair != null && StringUtils.isNotBlank(badgePair.getRight())) {
                contentDescription += " " + badgePair.getRight();
            }
            itemAndView.getValue().setContentDescription(contentDescription);
        }
    }
}
