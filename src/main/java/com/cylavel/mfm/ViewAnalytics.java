/*
 * Attaches analytics listeners to views and builds the event labels from prefixes, screen titles
 * and UI regions. trackViewTree walks the view tree depth first, visiting children before their
 * parent. Each track* helper checks the view's type and installs a ViewEventTask through
 * ViewListeners under a tag object; the task's getEventName builds the result label when the
 * listener fires. The other static methods build events directly and send them through Analytics2,
 * taking SCREEN from getCurrentLabel. A static one-shot pendingLabel, set by setPendingLabel,
 * overrides the popup interaction type of the next dialog switch or button event.
 */
package com.cylavel.mfm;

import static com.cylavel.mfm.analytics.AnalyticsMetaField.ACTION;
import static com.cylavel.mfm.analytics.AnalyticsMetaField.RESULT_KEY;
import static com.cylavel.mfm.analytics.AnalyticsMetaField.SCREEN;
import static com.cylavel.mfm.analytics.AnalyticsMetaField.VALUE;
import static com.cylavel.mfm.analytics.EventType.EVENT_TYPE;

import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckedTextView;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.textfield.TextInputLayout;
import com.cylavel.common.android.ListenerEvent;
import com.cylavel.common.android.ResourceUtils;
import com.cylavel.common.lang.Logger2;
import com.cylavel.common.lang.TextUtil;
import com.cylavel.mfm.accounts.json.Account;
import com.cylavel.mfm.analytics.Analytics2;
import com.cylavel.mfm.analytics.AnalyticsMetaEvent;
import com.cylavel.mfm.analytics.AnalyticsMetaField;
import com.cylavel.mfm.analytics.EventType;
import com.cylavel.mfm.analytics.EventTypeProvider;
import com.cylavel.mfm.analytics.MetaEventModifier;
import com.cylavel.mfm.analytics.ResourceNameResolver;
import com.cylavel.mfm.analytics.ViewEventTask;
import com.cylavel.mfm.billpay.json.BillPayAccount;
import com.cylavel.mfm.billpay.json.Payee;
import com.cylavel.mfm.billpay.json.Payment;
import com.cylavel.mfm.dialog.DialogActivity;
import com.cylavel.mfm.drawer.BaseDrawer;
import com.cylavel.mfm.loan_transfer.json.AccountItem;
import com.cylavel.mfm.paypal.json.HistoryItem2;
import com.cylavel.mfm.settings.SettingsSwitch;
import com.cylavel.mfm.storage.MailItem;
import com.cylavel.mfm.ui.FloatingLabelTextInput;
import com.cylavel.mfm.ui.SelectableClearableTextInput;
import com.cylavel.mfm.ui.ViewListeners;
import com.cylavel.mfm.ui.dropdown.DatePickerTextInput;
import com.cylavel.mfm.util.MfmUtils;
import com.cylavel.ofxclmobile.R;
import org.apache.commons.lang3.StringUtils;

import java.util.Map;

public class ViewAnalytics
{
    /**
     * Public label parts shared with other screens. Prefixes are joined to an upper-case or
     * constant-name label, as in "MENU_" + "ACCOUNT_" + a type code.
     */
    public static final String MENU_PREFIX = "MENU_";
    public static final String MENU_LISTITEM_PREFIX = "MENU_LISTITEM_";
    public static final String MENU_SELECT_TRANSACTION_LABEL = "MENU_SELECT_TRANSACTION";
    public static final String MENU_CHANGE_PASSWORD_LABEL = "MENU_CHANGE_PASSWORD";
    public static final String CURRENT_PASSWORD_LABEL = "CURRENT_PASSWORD";
    public static final String NEW_PASSWORD_LABEL = "NEW_PASSWORD";
    public static final String CONFIRM_PASSWORD_LABEL = "CONFIRM_PASSWORD";
    public static final String SAVE_PASSWORD_LABEL = "SAVE_PASSWORD";
    public static final String ADV_CHANGE_PASSWORD_LABEL = "ADV_CHANGE_PASSWORD";
    public static final String CHANGE_PASSWORD_SUCCESS_LABEL = "CHANGE_PASSWORD_SUCCESS";
    public static final String CHANGE_PASSWORD_FAILED_LABEL = "CHANGE_PASSWORD_FAILED";
    /**
     * Prefixes used only by the listeners built in this class.
     */
    private static final String TEXTFIELD_PREFIX = "TEXTFIELD_";
    private static final String SWITCH_PREFIX = "SWITCH_";
    private static final String DATETIME_PREFIX = "DATETIME_";
    private static final String HARDWARE_PREFIX = "HARDWARE_";
    private static final String TAB_PREFIX = "TAB_";
    private static final String SWIPE_TO_REFRESH_PREFIX = "SWIPE_TO_REFRESH_";
    private static final String FAB_SELECT_PREFIX = "FAB_SELECT_";
    private static final String TEXTFIELD_CLEAR_PREFIX = "TEXTFIELD_CLEAR_";
    private static final String TRANSACTION_PREFIX = "TRANSACTION_";
    /**
     * Static and shared by all dialog listeners; takePendingLabel reads it and resets it to null.
     */
    private static String pendingLabel;
    public static final String ACTIONS_LABEL = "Actions";
    public static final String USER_INTERACTION_LABEL = "USER_INTERACTION";
    public static final String SEARCH_FIELD_LABEL = "SEARCH_FIELD";
    public static final String MW_REQUEST_LABEL = "MW_REQUEST";
    public static final String ADV_PREFIX = "ADV_";
    public static final String POPUP_PREFIX = "POPUP_";
    public static final String BUTTON_PREFIX = "BUTTON_";
    public static final String FAB_PREFIX = "FAB_";
    public static final String MENU_SELECT_PREFIX = "MENU_SELECT_";
    /**
     * Two %s placeholders. For example, String.format(TRANSFER_FORMAT, "CHECKING", "SAVINGS")
     * gives "CHECKING_TO_SAVINGS".
     */
    public static final String TRANSFER_FORMAT = "%s_TO_%s";
    /**
     * Same pattern with a third-party marker: "CHECKING" and "LOAN" give
     * "CHECKING_TO_3RD_PARTY_LOAN".
     */
    public static final String THIRD_PARTY_TRANSFER_FORMAT = "%s_TO_3RD_PARTY_%s";
    public static final String TRANSFER_LABEL = "TRANSFER";
    public static final String EFT_TRANSFER_LABEL = "EFT_TRANSFER";
    public static final String EFT_TRANSFER_FAILED_LABEL = "EFT_TRANSFER_FAILED";
    public static final String BILL_PAYMENT_LABEL = "BILL_PAYMENT";
    public static final String BILL_PAYMENT_FAILED_LABEL = "BILL_PAYMENT_FAILED";
    public static final String BILL_PAYMENT_EBILL_LABEL = "BILL_PAYMENT_EBILL";
    public static final String BILL_PAYMENT_EBILL_FAILED_LABEL = "BILL_PAYMENT_EBILL_FAILED";
    public static final String PAYPAL_PAYMENT_LABEL = "PAYPAL_PAYMENT";
    public static final String PAYPAL_REFUND_LABEL = "PAYPAL_REFUND";
    public static final String PAYPAL_PAYMENT_FAILED_LABEL = "PAYPAL_PAYMENT_FAILED";
    public static final String DEPOSIT_PREFIX = "DEPOSIT_";
    public static final String TRANSFER_FAILED_LABEL = "TRANSFER_FAILED";
    public static final String ACH_TRANSFER_LABEL = "ACH_TRANSFER";
    public static final String ACH_TRANSFER_FAILED_LABEL = "ACH_TRANSFER_FAILED";
    public static final String OUTGOING_ACH_PARTY_LABEL = "OUTGOING_ACH_PARTY";
    public static final String INCOMING_ACH_PARTY_LABEL = "INCOMING_ACH_PARTY";

    private static final Logger2 LOG = Logger2.Factory.getLogger();

    /**
     * View tree will be reviewed to track views which Analytics should be interested in.
     *
     * @param tree root of the view tree
     */
    public static void trackViewTree(View tree) {
        // A null root, or all trackers switched off, returns before any view is touched, so no
        // listeners are installed.
        if (tree == null || !isTrackingEnabled())
            return;

        if (tree instanceof ViewGroup) {
            ViewGroup vg = (ViewGroup) tree;
            // Children are handled before the parent. A container such as SettingsSwitch therefore
            // runs its own checks after its inner views have been visited.
            for (int i = 0, n = vg.getChildCount(); i < n; ++i)
                trackViewTree(vg.getChildAt(i));
        }
        // Every helper runs on every view and checks the view's type itself, so the order of these
        // calls does not filter any view out.
        trackTextInput(tree);
        trackAdapterView(tree);
        trackRecyclerView(tree);
        trackSwitch(tree);
        trackDatePicker(tree);
        trackButton(tree);
        trackViewPager(tree);
        trackSwipeRefresh(tree);
    }

    private static boolean isTrackingEnabled() {
        // Tracking is on if the global flag or either the primary or secondary tracker is enabled.
        return
            MfmApp.getServiceConfig().trackingEnabled ||
                MfmApp.getServiceConfig().primaryTracker.enabled ||
                MfmApp.getServiceConfig().secondaryTracker.enabled;
    }

    public static void trackFromPrefix(AnalyticsMetaEvent event) {
        // Prefixes the existing result with "FROM_"; for example "LOGIN" becomes "FROM_LOGIN".
        // This goes through trackEvent, so the same title and validity checks apply.
        trackEvent(event.put(RESULT_KEY, "FROM_" + (String) event.get(RESULT_KEY)));
    }

    /**
     * Event tracking.
     */
    public static void trackEvent(AnalyticsMetaEvent event) {
        // The upper-cased title of the current activity is the category and the suffix of SCREEN.
        String title = MfmUtils.currentActivityTitle().toUpperCase();

        // Nothing happens for a blank title or an event that AnalyticsMetaEvent.isValid rejects.
        if (StringUtils.isNotBlank(title) && AnalyticsMetaEvent.isValid(event)) {
            // Only events carrying VALUE are sent, with SCREEN set to "TRANSACTION_" + title, as
            // in "TRANSACTION_TRANSFERS". All others are only written to the debug log.
            if (event.contains(AnalyticsMetaField.VALUE)) {
                Analytics2.logEvent(event.put(SCREEN, TRANSACTION_PREFIX + title));
            } else {
                LOG.d("category={}, action={}, label={}, value={}", title, event.get(ACTION), event.get(
                    RESULT_KEY), event.get(VALUE));
            }
        }
    }

    public static void trackAccountSelection(Object menuItem) {
        // Programmatic selections are dropped; only selections marked as user actions by
        // ListenerEvent are logged.
        if (!ListenerEvent.isUserAction()) {
            return;
        }
        // Each matching instanceof test overwrites the result, and unmatched types keep "OTHER".
        // If a lookup throws, the exception is logged and the last assigned value is used.
        String accountType = "OTHER";
        try {
            if (menuItem instanceof String) {
                accountType = (String) menuItem;
            }
            if (menuItem instanceof BillPayAccount) {
                accountType = ((BillPayAccount) menuItem).accountTypeCode;
            }
            if (menuItem instanceof Account) {
                accountType = ((Account) menuItem).type.getCode();
            }
            if (menuItem instanceof FundAccount) {
                accountType = ((FundAccount) menuItem).type.name();
            }
            if (menuItem instanceof Payee) {
                accountType = ((Payee) menuItem).payAccountType.name();
            }
            if (menuItem instanceof AccountItem) {
                accountType = ((AccountItem) menuItem).name;
            }
        } catch (Exception ex) {
            LOG.e(ex, "Can not obtain account type from account: {}", menuItem);
        }
        // Sent at once rather than queued. RESULT_KEY is "MENU_" plus the constant-name form of
        // the account type.
        Analytics2.logEventImmediately(new AnalyticsMetaEvent(EVENT_TYPE).put(SCREEN, getCurrentLabel())
            .put(ACTION, USER_INTERACTION_LABEL)
            .put(RESULT_KEY, MENU_PREFIX + TextUtil.toConstantName(accountType)));
    }

    public static void trackHardwareKey(int keyCode) {
        // Only the menu and back keys produce events; any other key code leaves label null and
        // nothing is sent.
        String label = null;
        switch (keyCode) {
            case KeyEvent.KEYCODE_MENU: {
                label = "HARDWARE_MENU";
                break;
            }
            case KeyEvent.KEYCODE_BACK: {
                label = "HARDWARE_BACK";
                break;
            }
        }
        if (label != null) {
            Analytics2.logEvent(new AnalyticsMetaEvent(EVENT_TYPE).put(SCREEN, getCurrentLabel())
                .put(ACTION, USER_INTERACTION_LABEL)
                .put(RESULT_KEY, label));
        }
    }

    /**
     * Identity-only marker object passed to ViewListeners with most of the registrations in this
     * class.
     */
    private static final Object MENU_TAG = new Object();

    private ViewAnalytics() {
    }

    private static void trackDatePicker(View view) {
        // Only the date picker with id deliverDatePicker is tracked; other DatePickerTextInput
        // views are ignored.
        if (view instanceof DatePickerTextInput && view.getId() == R.id.deliverDatePicker) {
            ViewListeners.setOnClickListener(view,DATE_TAG,new ViewEventTask(view) {
                @Override
                protected String getEventName() {
                    return DATETIME_PREFIX + getLabel();
                }
            });
        }
    }

    private static final Object DATE_TAG = new Object();

    /**
     * When the listener fires, the unwrapped adapter is cast to ResourceNameResolver,
     * EventTypeProvider and MetaEventModifier. It must implement all three, and the name and
     * modifier are looked up by the clicked position.
     */
    private static void trackRecyclerView(View v) {

        if (v instanceof RecyclerView) {
            ViewListeners.setOnItemClickListener((RecyclerView) v,MENU_TAG,new ViewEventTask(v) {
                @Override
                protected String getEventName() {
                    return ((ResourceNameResolver) ViewListeners.unwrapRecyclerAdapter(((RecyclerView) view).getAdapter())).getResourceName(ListenerEvent.position());
                }

                @Override
                protected EventType getEventType() {
                    return ((EventTypeProvider) ViewListeners.unwrapRecyclerAdapter(((RecyclerView) view).getAdapter())).getEventType();
                }

                @Override
                protected AnalyticsMetaEvent decorate(AnalyticsMetaEvent event) {
                    return ((MetaEventModifier) ViewListeners.unwrapRecyclerAdapter(((RecyclerView) view).getAdapter())).applyModifier(ListenerEvent.position(), event);
                }

            });
        }
    }

    private static void trackAdapterView(View v) {
        if (v instanceof AdapterView<?>) {
            // A Spinner logs a selection, not a click. The name is "MENU_" plus the selected item
            // converted to a string.
            if (v instanceof Spinner) {
                ViewListeners.setOnItemSelectedListener(((AdapterView<?>) v),MENU_TAG,new ViewEventTask(v) {
                    @Override
                    public String getEventName() {
                        return MENU_PREFIX + ((AdapterView<?>)getView()).getAdapter().getItem(ListenerEvent.position());
                    }
                });
            } else if (!(ResourceUtils.currentActivity() instanceof DialogActivity)) {
                ViewListeners.setOnItemClickListener((AdapterView<?>) v,MENU_TAG,new ViewEventTask(v) {
                    private String menuLabel(String name) {
                        return MENU_PREFIX + name;
                    }

                    private String menuLabelWithIndex(String name) {
                        return MENU_PREFIX + name + "_" + ListenerEvent.position();
                    }

                    @Override
                    public String getEventName() {
                        // Account and bill-pay items are named by type code without a position.
                        // Other known items add the position, as in "MENU_PAYEE_3". Unknown items,
                        // or a failed lookup, give "MENU_LISTITEM_" plus the position.
                        try {
                            Object item = ((AdapterView<?>) getView()).getAdapter().getItem(ListenerEvent.position());
                            if (item instanceof Account) {
                                return menuLabel("ACCOUNT_" + ((Account) item).type.getCode());
                            }
                            if (item instanceof Payee) {
                                return menuLabelWithIndex("PAYEE");
                            }
                            if (item instanceof BillPayAccount) {
                                return menuLabel("ACCOUNT_" + ((BillPayAccount) item).accountTypeCode);
                            }
                            if (item instanceof Payment) {
                                return menuLabelWithIndex("PAYMENT");
                            }
                            if (item instanceof MailItem) {
                                return menuLabelWithIndex("MESSAGE");
                            }
                            if (item instanceof HistoryItem2) {
                                return menuLabelWithIndex("PAYPALHISTORY");
                            }
                            if (item instanceof com.cylavel.mfm.rdc.RdcItemRecord) {
                                return menuLabelWithIndex("RDCHISTORY");
                            }
                        } catch (Exception ex) {
                            LOG.e(ex);
                        }
                        return menuLabelWithIndex("LISTITEM");
                    }
                });
            }
        } else if (v instanceof CheckedTextView && v.getId() == android.R.id.text1) {
            ViewListeners.setOnClickListener(v,MENU_TAG,new ViewEventTask(v) {
                @Override
                protected String getEventName() {
                    return MENU_PREFIX + getLabel();
                }

                @Override
                public CharSequence getLabel() {
                    return ((TextView) getView()).getText();
                }
            });
        }
    }

    private static void trackTextInput(View v) {
        // The focus listener goes on the inner EditText, but the task is built for the layout, so
        // the label comes from the layout. A name is produced on gaining focus, and also on losing
        // focus if the field holds non-blank text.
        if (v instanceof SelectableClearableTextInput) {
            ViewListeners.setOnFocusChangeListener(((TextInputLayout) v).getEditText(), MENU_TAG, new ViewEventTask(v) {
                @Override
                protected String getEventName() {
                    return ListenerEvent.hasFocus() || StringUtils.isNotBlank(((TextInputLayout) getView()).getEditText().getText()) ?
                        TEXTFIELD_PREFIX + getLabel() : null;
                }
            });
            // Skips the remaining checks for this layout. Its inner EditText is still visited
            // separately by the tree walk.
            return;
        } else if (v instanceof FloatingLabelTextInput) {
            ViewListeners.setOnFocusChangeListener(((TextInputLayout) v).getEditText(), MENU_TAG, new ViewEventTask(v) {
                @Override
                protected String getEventName() {
                    // Unlike the clearable input, a floating-label input produces a name only when
                    // it gains focus.
                    return ListenerEvent.hasFocus() ?
                        TEXTFIELD_PREFIX + getLabel() : null;
                }
            });
        }

        if (v instanceof EditText) {
            ViewListeners.setOnFocusChangeListener(v,MENU_TAG,new ViewEventTask(v) {
                @Override
                protected String getEventName() {
                    // A plain EditText likewise reports only focus gains, as "TEXTFIELD_" plus its
                    // label.
                    return ListenerEvent.hasFocus() ?
                        TEXTFIELD_PREFIX + getLabel() : null;
                }
            });
        }
    }

    private static void trackSwitch(View v) {
        CompoundButton button;
        // For a SettingsSwitch the inner toggle gets the listener, while the task is built for the
        // whole row, so the label comes from the row.
        if (v instanceof SettingsSwitch) {
            button = (CompoundButton) v.findViewById(R.id.settingsSwitchToggle);
        } else {
            button = null;
        }
        if (v instanceof CompoundButton) {
            // The toggle itself is skipped when the walk reaches it as a child, so the row and the
            // toggle are not both tracked.
            if (v.getId() == R.id.settingsSwitchToggle) {
                return;
            }
            button = (CompoundButton) v;
        }
        if (button != null) {
            // In a dialog, the view label is "ADV_" plus dialog.updateSecureFlag(), or
            // dialog.performBack() when that is null. The interaction type is "POPUP_" plus the
            // pending label, if one was set, or else the activity title.
            if (ResourceUtils.currentActivity() instanceof DialogActivity) {
                final DialogActivity dialog = (DialogActivity) ResourceUtils.currentActivity();
                ViewListeners.setOnCheckedChangeListener(button,MENU_TAG,new ViewEventTask(v) {
                    @Override
                    protected String getViewLabel() {
                        CharSequence secureFlag = dialog.updateSecureFlag();
                        return ADV_PREFIX + (secureFlag == null ? dialog.performBack() : secureFlag);
                    }

                    @Override
                    protected String getInteractionType() {
                        String pl = takePendingLabel();
                        return POPUP_PREFIX + (pl == null ? MfmUtils.currentActivityTitle() : pl);
                    }

                    @Override
                    protected String getEventName() {
                        // The checked state is appended. For example, label "ALERTS" turned on
                        // gives "SWITCH_ALERTS_ON", and turned off gives "SWITCH_ALERTS_OFF".
                        return SWITCH_PREFIX + getLabel() + (ListenerEvent.isChecked() ? "_ON" : "_OFF");
                    }
                });
            } else {
                ViewListeners.setOnCheckedChangeListener(button,MENU_TAG, new ViewEventTask(v) {
                    @Override
                    protected String getEventName() {
                        return SWITCH_PREFIX + getLabel() + (ListenerEvent.isChecked() ? "_ON" : "_OFF");
                    }
                });
            }
        }
    }

    /**
     * The value stays set until the next dialog switch or button event consumes it; a later call
     * overwrites an unused one.
     */
    public static void setPendingLabel(String pl) {
        pendingLabel = pl;
    }

    /**
     * Read-and-clear, so one pending label applies to exactly one event.
     */
    private static String takePendingLabel() {
        String s = pendingLabel;
        pendingLabel = null;
        return s;
    }

    /**
     * Separate tag used only for dialog buttons.
     */
    private static final Object BUTTON_TAG = new Object();

    private static void trackButton(View v) {
        boolean isButton = v instanceof Button;

        // Dialog buttons are checked first, so they never reach the generic BUTTON_ branch below.
        if (isButton && ResourceUtils.currentActivity() instanceof DialogActivity) {
            final DialogActivity dialog = (DialogActivity) ResourceUtils.currentActivity();
            ViewListeners.setOnClickListener(v,BUTTON_TAG, new ViewEventTask(v) {
                @Override
                protected String getViewLabel() {
                    CharSequence secureLabel = dialog.updateSecureFlag();
                    return ADV_PREFIX + (secureLabel == null ? dialog.performBack() : secureLabel);
                }

                @Override
                protected String getInteractionType() {
                    String pl = takePendingLabel();
                    return POPUP_PREFIX + (pl == null ? MfmUtils.currentActivityTitle() : pl);
                }

                @Override
                protected CharSequence getLabel() {
                    CharSequence label = ((TextView) getView()).getText();
                    // A button whose text equals the menuCancel string is reported as "NO", which
                    // gives "BUTTON_NO".
                    return ResourceUtils.getString(R.string.menuCancel).contentEquals(label) ? "NO" : label;
                }

                @Override
                protected String getEventName() {
                    return BUTTON_PREFIX + getLabel();
                }
            });
        } else if (v instanceof LinearLayout && BaseDrawer.featureItemIds.containsValue(v.getId())) {
            String label = null;
            for (Map.Entry<InternalFeature, Integer> item : BaseDrawer.featureItemIds.entrySet()) {
                if (item.getValue().equals(v.getId())) {
                    label = MENU_SELECT_PREFIX + item.getKey().name();
                    break;
                }
            }
            if (label == null) {
                return;
            }
            final String featureLabel = label;
            ViewListeners.setOnClickListener(v,MENU_TAG,new ViewEventTask(v) {
                @Override
                protected String getEventName() {
                    return featureLabel;
                }
            });
        } else if (v instanceof FloatingActionButton) {
            // A labeled button listens on its parent container
            ViewListeners.setOnClickListener(v.getId() == R.id.labeledFloatingActionButton ? (View) v.getParent() : v,MENU_TAG, new ViewEventTask(v) {
                @Override
                protected String getEventName() {
                    // The task is built for the button itself, so this id test matches the one
                    // used to pick the listener target. A labelled button gives "FAB_SELECT_" +
                    // label, and any other gives "FAB_" + label.
                    return view.getId() == R.id.labeledFloatingActionButton ?
                        FAB_SELECT_PREFIX + getLabel() : FAB_PREFIX + getLabel();
                }
            });
        } else if (v instanceof ImageButton && v.getParent() != null && v.getParent().getParent() instanceof SelectableClearableTextInput){
            ViewListeners.setOnClickListener(v,MENU_TAG,new ViewEventTask((View) v.getParent().getParent()) {
                @Override
                protected String getEventName() {
                    return TEXTFIELD_CLEAR_PREFIX + getLabel();
                }
            });
        } else if (isButton || v instanceof ImageButton || v.getId() == R.id.loadMoreButtonContent) {
            ViewListeners.setOnClickListener(v,MENU_TAG,new ViewEventTask(v) {
                @Override
                protected String getEventName() {
                    return BUTTON_PREFIX + getLabel();
                }
            });
        } else if (v instanceof TextView && v.getTag(R.id.analyticsLabel) != null) {
            ViewListeners.setOnClickListener(v,MENU_TAG,new ViewEventTask(v) {
                @Override
                protected String getEventName() {
                    return (String) getLabel();
                }
            });
        }
    }

    private static void trackViewPager(View v) {
        if (v instanceof ViewPager) {
            ViewListeners.setOnPageChangeListener((ViewPager) v,MENU_TAG,new ViewEventTask(v) {
                @Override
                protected String getEventName() {
                    return TAB_PREFIX + getLabel();
                }

                @Override
                protected CharSequence getLabel() {
                    // The tab title comes from the adapter's getPageTitle for the current index; a
                    // negative index falls back to the default label.
                    int pos = ((ViewPager) getView()).getCurrentItem();
                    return pos >= 0 ? ((ViewPager) getView()).getAdapter().getPageTitle(pos) : super.getLabel();
                }
            });
        }
    }

    private static void trackSwipeRefresh(View v) {
        if (v instanceof SwipeRefreshLayout) {
            ViewListeners.setOnRefreshListener((SwipeRefreshLayout) v,MENU_TAG,new ViewEventTask(v) {
                @Override
                protected String getEventName() {
                    // Fired on pull-to-refresh, as "SWIPE_TO_REFRESH_" + label.
                    return SWIPE_TO_REFRESH_PREFIX + getLabel();
                }
            });
        }
    }

    public static void setAnalyticsLabel(View v, String label) {
        // Stores the label under the analyticsLabel key. Tagged TextViews are tracked by
        // trackButton when the tree is next walked.
        v.setTag(R.id.analyticsLabel, label);
    }

    public static String getRegionLabel(View view) {
        // When the session manager finds no region, the label is "ADV_" plus the constant-name
        // form of the current activity title.
        UiRegion region = AppState.sessionManager.findRegionForView(view);
        return ADV_PREFIX + (region == null ? TextUtil.toConstantName(MfmUtils.currentActivityTitle()) : region.name);

    }

    /**
     * Asks getRegionLabel with no view, so the result is either a region found for a null view or
     * the activity-title fallback.
     */
    public static String getCurrentLabel() {
        return getRegionLabel(null);
    }

    public static void sendEvent(AnalyticsMetaEvent event) {
        // Any SCREEN already on the event is overwritten with the current label before the event
        // is sent at once.
        Analytics2.logEventImmediately(event.put(SCREEN, getCurrentLabel()));
    }

    public static void trackInteraction(String label) {
        // The action is always USER_INTERACTION and the given label is the result, as in
        // trackInteraction("SEARCH_FIELD").
        sendEvent(new AnalyticsMetaEvent(EVENT_TYPE)
            .put(ACTION, USER_INTERACTION_LABEL)
            .put(RESULT_KEY, label));
    }

    public static String getRegionLabelFor(UiRegion region) {
        // Unlike getRegionLabel, a null region gives null rather than a label built from the
        // activity title.
        return region == null ? null : ADV_PREFIX + region.name;
    }
}
