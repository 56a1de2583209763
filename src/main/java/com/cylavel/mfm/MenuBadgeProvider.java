/*
 * Works out the badge shown on a menu item as a pair of the visible text and its accessibility
 * description, or null for no badge. Items whose feature name matches no InternalFeature, or a
 * feature without its own case, use the item's static badge for both parts. Messages, bill pay,
 * live chat and Nuance messaging take a count from their own source. makeBadge turns that count
 * into the pair.
 */
package com.cylavel.mfm;

import com.cylavel.common.android.ResourceUtils;
import com.cylavel.mfm.auth.MemberScoped;
import com.cylavel.mfm.billpay.EbillService;
import com.cylavel.mfm.storage.AccountPreferences;
import com.cylavel.mfm.user_settings.json.MenuItem;
import com.cylavel.ofxclmobile.R;
import org.apache.commons.lang3.tuple.Pair;

import javax.annotation.Nullable;
import javax.inject.Inject;

@MemberScoped
public class MenuBadgeProvider {
    private final AccountPreferences accountPreferences;
    private final AccountsStore accountsStore;
    private final EbillService ebillService;
    private final NotificationManager2 notificationManager;

    @Inject
    private MenuBadgeProvider(AccountPreferences accountPreferences,
                              AccountsStore accountsStore,
                              EbillService ebillService,
                              NotificationManager2 notificationManager) {
        this.accountPreferences = accountPreferences;
        this.accountsStore = accountsStore;
        this.ebillService = ebillService;
        this.notificationManager = notificationManager;
    }

    /** Retrieve the badge text to display on a menu item. */
    @Nullable
    public Pair<String,String> getBadge(MenuItem item) {
        // An unknown feature name falls back to the item's own badge text for both parts.
        InternalFeature feature = InternalFeature.getFeatureByNameOrNull(item.featureName);
        if (feature == null) {
            return Pair.of(item.badge, item.badge);
        }

        // The messages plural is the default; only BILLPAY switches to the ebills plural.
        int pluralsKey = R.plurals.accessibilityMessagesBadgeContentDescription;
        int count;
        switch (feature) {
            case MESSAGES:
                // Without an active notification the count is 0, which gives no badge.
                count = notificationManager.hasActiveNotification() ?
                        accountPreferences.countNeedsReply() : 0;
                break;

            case BILLPAY:
                // No badge while ebills are unavailable or the unpaid list is not yet loaded.
                if (!ebillService.isEbillAvailable() || !ebillService.unpaidLoader.isLoaded()) {
                    return null;
                }
                pluralsKey = R.plurals.accessibilityEbillsBadgeContentDescription;
                count = ebillService.ebills.size();
                break;

            case LIVE_CHAT:
                if (!com.cylavel.mfm.live_chat.presentation.util.LiveChatTextHelper.isLiveChatEnabled()) {
                    return null;
                }
                // The unread count is cast to int.
                count = (int) ResourceUtils.injector.getInstance(com.cylavel.mfm.live_chat.presentation.LiveChatNotifier.class).getUnreadCount();
                break;

            case NUANCE_MESSAGING:
                if (!NuanceMessagingManager.isNuanceAvailable()) {
                    return null;
                }
                count = accountsStore.refreshCount;
                break;

            default:
                return Pair.of(item.badge, item.badge);
        }

        return makeBadge(pluralsKey, count);
    }

    /**
     * A count of 0 or less gives null. For example, 3 gives "3" plus the plural string for 3,
     * filled with count under the name count.
     */
    private static Pair<String,String> makeBadge(int accessibilityDescrPlural, int count) {
        return count > 0 ? Pair.of(String.valueOf(count), MfmApp.formatString(ResourceUtils.getPluralString(accessibilityDescrPlural, count), "count", count)) : null;
    }
}
