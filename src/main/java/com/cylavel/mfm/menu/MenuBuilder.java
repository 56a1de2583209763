/*
 * Flattens a parsed menu tree into MenuItem entries and fills a settings map with one
 * FeatureSettings per leaf item, keyed by that item's id. addMenuItems walks groups depth-first,
 * adding a header item for each group followed by its children, and hands each leaf to
 * buildMenuItem. For web nodes, buildMenuItem takes the id from a branch alias or the sanitized
 * URL; for other nodes it uses a fixed type label. It then builds the go?screen= action, records
 * web app and confirmation popup settings, and resolves the icon through the alias table or a
 * per-type default. Both the item list and the settings map are written into, so the caller must
 * pass collections that accept additions.
 */
package com.cylavel.mfm.menu;

import com.google.common.collect.ImmutableMap;
import com.cylavel.common.lang.LangUtils;
import com.cylavel.common.lang.TextUtil;
import com.cylavel.mfm.iws.SessionConfig;
import com.cylavel.mfm.user_settings.json.FeatureSettings;
import com.cylavel.mfm.user_settings.json.MenuItem;
import com.cylavel.mfm.user_settings.json.PopupSettings;
import com.cylavel.mfm.user_settings.json.WebAppSettings;
import org.apache.commons.lang3.BooleanUtils;
import org.apache.commons.lang3.StringUtils;

import java.util.List;
import java.util.Map;

public class MenuBuilder {

    /**
     * Maps icon names onto mask icon names, in the form MenuParser leaves them after swapping
     * hyphens for underscores and cutting the extension; several spellings share one target.
     * Example: a configured "main-bp.png" arrives here as "main_bp" and becomes "mask_billpay".
     * Keys match only with exact case.
     */
    private static final Map<String,String> ICON_ALIASES = new ImmutableMap.Builder<String, String>()
        //File root aliases.
        .put("about", "mask_about")
        .put("main_about", "mask_about")
        .put("and_main_about","mask_about")
        .put("main_bnk", "mask_accounts")
        .put("and_main_bnk","mask_accounts")
        .put("main_accounts", "mask_accounts")
        .put("and_main_accounts","mask_accounts")
        .put("main_switch_member_account", "mask_switch_member_account")
        .put("main_billpay", "mask_billpay")
        .put("main_bp", "mask_billpay")
        .put("and_main_bp", "mask_billpay")
        .put("main_bill_pay", "mask_billpay")
        .put("main_card_controls", "mask_card_controls")
        .put("main_check_stop_payment", "mask_check_stop_payment")
        .put("main_eft", "mask_eft")
        .put("main_enrollment", "mask_enrollment")
        .put("main_estatements", "mask_estatements")
        .put("exit", "mask_exit")
        .put("main_exit", "mask_exit")
        .put("and_main_exit", "mask_exit")
        .put("main_fico_credit_score", "mask_fico_credit_score")
        .put("main_graph", "mask_graphs")
        .put("main_graphs", "mask_graphs")
        .put("and_main_graphs", "mask_graphs")
        .put("locations", "mask_locations")
        .put("main_location", "mask_locations")
        .put("and_main_location", "mask_locations")
        .put("main_locations", "mask_locations")
        .put("main_messages", "mask_messages")
        .put("main_msg", "mask_messages")
        .put("and_main_msg", "mask_messages")
        .put("main_paypal", "mask_paypal")
        .put("main_pfm", "mask_pfm")
        .put("main_picturepay","mask_picturepay")
        .put("help","mask_question")
        .put("main_help","mask_question")
        .put("and_main_help","mask_question")
        .put("main_remote_deposit","mask_remote_deposit")
        .put("main_rdc","mask_remote_deposit")
        .put("and_main_rdc","mask_remote_deposit")
        .put("main_settings", "mask_settings")
        .put("main_alerts_enroll","mask_sms_alerts")
        .put("sms_main", "mask_sms_banking")
        .put("main_sms_enroll","mask_sms_banking")
        .put("main_sms","mask_sms_banking")
        .put("main_transfer", "mask_transfers")
        .put("and_main_transfer","mask_transfers")
        .put("main_transfers","mask_transfers")
        .put("main_personal_info", "mask_personal_info")
        .build()
        ;
    /**
     * Only static helpers; no instances.
     */
    private MenuBuilder(){

    }

    /**
     * Output order follows the tree. For a group holding ACCOUNTS and a subgroup with TRANSFER,
     * the list gets the ACCOUNTS item, then a header for the subgroup, then the TRANSFER item.
     * Group headers get no settings entry.
     */
    public static void addMenuItems(MenuGroupNode menuGroupNode, List<MenuItem> items,
            Map<String, FeatureSettings> settings, SessionConfig sessionConfig) {
        MenuNode menuNode;
        for (com.cylavel.mfm.menu.MenuNode child : menuGroupNode.children) {
            menuNode = child;
            if (menuNode instanceof MenuGroupNode) {
                MenuItem group = new MenuItem(menuNode.label);
                items.add(group);
                addMenuItems((MenuGroupNode) menuNode, items, settings, sessionConfig);
            } else {
                MenuItem item = buildMenuItem(menuNode, settings, sessionConfig);
                items.add(item);
            }
        }
    }

    /**
     * Returns null when both title and message are empty, so the item shows no popup; if only one
     * is set, the other passes through unchanged as null or empty.
     */
    private static PopupSettings buildPopup(MenuNode menuNode) {
        if ( StringUtils.isEmpty(menuNode.confirmationTitle) && StringUtils.isEmpty(menuNode.confirmationMessage) )
            return null;

        return new PopupSettings(menuNode.confirmationTitle, menuNode.confirmationMessage);
    }

    private static MenuItem buildMenuItem(MenuNode menuNode, Map<String, FeatureSettings> settings, SessionConfig sessionConfig) {
        String id;
        String actionName;

        // For web nodes the id comes from the first branch entry whose key equals the URL ignoring
        // case; if none matches or its value is blank, the URL itself is sanitized. When only
        // altUrl was configured, the URL is null and both lookups give null.
        if (menuNode instanceof WebMenuNode) {
            final WebMenuNode webNode = (WebMenuNode) menuNode;

            actionName = StringUtils.defaultIfBlank(
                    lookupAlias(sessionConfig, webNode.url),
                    sanitizeId(webNode.url));
        } else {
            // Types without a case in labelFor, such as EXIT, get an empty label.
            actionName = labelFor(menuNode.type);
        }
        id = TextUtil.toConstantName(actionName);

        // The icon here is still the raw configured name; applyDefaultIcon replaces it below.
        final MenuItem menuItem = new MenuItem(id, "go?screen=" + id, menuNode.icon, menuNode.label);
        // Exit items are tagged so menu handlers can admit them by item type, as IwsMenu.isAllowed
        // does.
        if ( menuNode.type == MenuNodeType.EXIT )
            menuItem.itemType = MenuItem.ItemType.Exit;

        // Every leaf gets a settings entry, but only web nodes carry WebAppSettings; unset
        // openInBrowser or inheritPageTitle flags (null) become false through BooleanUtils.isTrue.
        final FeatureSettings webSettings = new FeatureSettings(id);
        if (menuNode instanceof WebMenuNode) {
            final WebMenuNode webNode = (WebMenuNode) menuNode;
            webSettings.webAppSettings = new WebAppSettings(webNode.url, webNode.altUrl,
                BooleanUtils.isTrue(webNode.openInBrowser),
                webNode.screenTitle, BooleanUtils.isTrue(webNode.inheritPageTitle));
        }
        webSettings.beforeEnterPopup = buildPopup(menuNode);
        // put replaces any earlier entry, so when two leaves share an id, the later leaf's
        // settings win.
        settings.put(id, webSettings);

        applyDefaultIcon(menuItem, menuNode.type);
        return menuItem;
    }

    private static String labelFor(MenuNodeType type) {
        switch(type) {
            case LOGIN                  : return "Login";
            case QUICK_BALANCE          : return "Quick Balance";
            case ABOUT                  : return "About";
            case SETTINGS               : return "Settings";
            case ACCOUNTS               : return "Accounts";
            case TRANSFER               : return "Transfer";
            case GRAPHS                 : return "Graph";
            case MESSAGES               : return "Messages";
            case BILLPAY                : return "BP root";
            case RDC                    : return "RDC root";
            case PAYPAL                 : return "PayPal root";
            case EFT                    : return "EFT Landing";
            case CARD_CONTROLS          : return "Card Controls root";
            case WALLET                 : return "Wallet Navigation";
            case TRANSFER_BALANCE       : return "Loan Transfer Root";
            case CREDIT_SCORE           : return "Credit score";
            case CHECK_STOP_PAYMENT     : return "Check Stop Payment";
            case GLASS                  : return "Glass";
            case WEARABLE_DEMO          : return "Wearable Demo";
            case SWITCH_MEMBER_ACCOUNT  : return "Account Selector";
            case LAYEREDSECURITY_LOCKOUT: return "LayeredSecurity Lockout";
            case CLAIMS_CENTER          : return "Claims Center";
            case PERSONAL_CONTACT_INFO  : return "Personal Contact Info";
            default                     : return "";
        }
    }

    /**
     * Alias lookup runs first; a type default then fills an icon that is still null or empty.
     * Example: ACCOUNTS with "main_bnk" becomes "mask_accounts" by alias, ACCOUNTS with no icon
     * gets the same name by default, and a non-empty name with no alias is kept as given.
     */
    private static void applyDefaultIcon(MenuItem menuItem, MenuNodeType type) {
        if (ICON_ALIASES.containsKey(menuItem.icon))
            menuItem.icon = ICON_ALIASES.get(menuItem.icon);

        // The null check on type is needed because switching on a null enum throws
        // NullPointerException. Types with no case below, such as QUICK_BALANCE, keep whatever
        // empty value they had.
        if (!StringUtils.isNotEmpty(menuItem.icon) && type != null) {
            switch (type) {
                case LOGIN:
                    menuItem.icon = "mask_login_username";
                    break;
                case ABOUT:
                    menuItem.icon = "mask_about";
                    break;
                case SETTINGS:
                    menuItem.icon = "mask_settings";
                    break;
                case ACCOUNTS:
                    menuItem.icon = "mask_accounts";
                    break;
                case TRANSFER:
                    menuItem.icon = "mask_transfers";
                    break;
                case GRAPHS:
                    menuItem.icon = "mask_graphs";
                    break;
                case MESSAGES:
                    menuItem.icon = "mask_messages";
                    break;
                case BILLPAY:
                    menuItem.icon = "mask_billpay";
                    break;
                case RDC:
                    menuItem.icon = "mask_remote_deposit";
                    break;
                case PAYPAL:
                    menuItem.icon = "mask_paypal";
                    break;
                case EFT:
                    menuItem.icon = "mask_eft";
                    break;
                case CARD_CONTROLS:
                case WALLET:
                case CLAIMS_CENTER:
                    menuItem.icon = "mask_card_controls";
                    break;
                case TRANSFER_BALANCE:
                    menuItem.icon = "mask_loan";
                    break;
                case CREDIT_SCORE:
                    menuItem.icon = "mask_fico_credit_score";
                    break;
                case CHECK_STOP_PAYMENT:
                    menuItem.icon = "mask_check_stop_payment";
                    break;
                case SWITCH_MEMBER_ACCOUNT:
                    menuItem.icon = "mask_switch_member_account";
                    break;
                case WEB:
                    menuItem.icon = "mask_locations";
                    break;
                case EXIT:
                    menuItem.icon = "mask_exit";
                    break;
            }
        }
    }

    /**
     * Scans branches in order and returns the first match. Entries with a null key are skipped,
     * and a null alias never matches because equalsIgnoreCase(null) is false.
     */
    private static String lookupAlias(SessionConfig sessionConfig, String alias) {
        for (SessionConfig.AccountConfig.BranchInfo aliasEntry : sessionConfig.accountConfig.branches) {
            if (aliasEntry.key != null && aliasEntry.key.equalsIgnoreCase(alias))
                return aliasEntry.value;
        }
        return null;
    }
    /**
     * Each run of one or more characters outside ASCII letters and digits becomes a single
     * underscore, so "Bill Pay/Home" gives "Bill_Pay_Home"; null stays null.
     */
    private static String sanitizeId(String id){
        return id==null ? null : LangUtils.compilePattern("[^a-zA-Z0-9]+").matcher(id).replaceAll("_");
    }
}
