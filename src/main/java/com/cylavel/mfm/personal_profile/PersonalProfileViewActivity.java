/*
 * Shows the stored personal profile read-only, and its edit button opens the edit screen. On first
 * creation it starts the profile load. Each refresh then sets the progress bar, body and buttons
 * from the states of the loader, updater and confirmer. Once loading has finished, it fills the
 * sections from PersonalProfileStore. It first hides the address and phone sections, then shows
 * only those whose type appears in the stored lists.
 */
package com.cylavel.mfm.personal_profile;

import android.telephony.PhoneNumberUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.cylavel.common.android.AndroidUtils;
import com.cylavel.common.android.UnaryOperation;
import com.cylavel.common.android.context.ActivityLauncher;
import com.cylavel.mfm.UiRegion;
import com.cylavel.mfm.UiRegionRegistry;
import com.cylavel.mfm.accessibility.AccessibilityUtils;
import com.cylavel.mfm.personal_profile.json.Address;
import com.cylavel.mfm.personal_profile.json.Phone;
import com.cylavel.mfm.ui.MfmActivity;
import com.cylavel.mfm.ui.ViewListeners;
import com.cylavel.ofxclmobile.R;
import org.apache.commons.lang3.StringUtils;

import javax.inject.Inject;

import roboguice.inject.InjectView;

public class PersonalProfileViewActivity extends MfmActivity {

    @Inject
    PersonalProfileStore profileStore;

    @Inject
    private PersonalProfileUpdater profileUpdater;

    @Inject
    private PersonalProfileLoader profileLoader;

    @Inject
    ProfileConfirmer profileConfirmer;


    @InjectView(R.id.personalProfileBody)
    private View personalProfileBody;

    @InjectView(R.id.primaryAddressSection)
    private View primaryAddressSection;

    @InjectView(R.id.mailingAddressSection)
    private View mailingAddressSection;

    @InjectView(R.id.mobilePhoneNumberSection)
    private View mobilePhoneNumberSection;

    @InjectView(R.id.homePhoneNumberSection)
    private View homePhoneNumberSection;

    @InjectView(R.id.workPhoneNumberSection)
    private View workPhoneNumberSection;

    @InjectView(R.id.workPhoneNumberExtSection)
    private View workPhoneNumberExtSection;

    @InjectView(R.id.primaryEmailAddressSection)
    private View primaryEmailAddressSection;


    @InjectView(R.id.primaryAddressLabel)
    private TextView primaryAddressLabel;

    @InjectView(R.id.mailingAddressLabel)
    private TextView mailingAddressLabel;

    @InjectView(R.id.mobilePhoneNumberLabel)
    private TextView mobilePhoneNumberLabel;

    @InjectView(R.id.homePhoneNumberLabel)
    private TextView homePhoneNumberLabel;

    @InjectView(R.id.workPhoneNumberLabel)
    private TextView workPhoneNumberLabel;

    @InjectView(R.id.workPhoneNumberExtLabel)
    private TextView workPhoneNumberExtLabel;

    @InjectView(R.id.primaryEmailAddressLabel)
    private TextView primaryEmailAddressLabel;

    @InjectView(R.id.progressBar)
    private View progressBar;

    @InjectView(R.id.editButton)
    private Button editButton;

    @InjectView(R.id.buttonsPanel)
    private View buttonsPanel;


    /**
     * The public constructor uses the personal profile view region. The package-private one
     * accepts any region.
     */
    public PersonalProfileViewActivity() {
        super(UiRegionRegistry.personalProfileViewRegion);
    }

    PersonalProfileViewActivity(UiRegion uiRegion) {
        super(uiRegion);
    }


    /**
     * The layout is set before the title and the click listener, because the listener is attached
     * to a view from that layout. The loader is asked to load only on the first creation, not when
     * the activity is recreated.
     */
    @Override
    protected void updateVisibility() {
        updateSecureFlag();

        setTitle(R.string.personalProfile);

        if (isFirstCreate())
            profileLoader.getOrLoad();

        ViewListeners.setOnClickListener(editButton, new Runnable() {
            @Override
            public void run() {
                ActivityLauncher.start(PersonalProfileEditActivity.class);
            }
        });
    }

    /**
     * Only sets the content view. updateVisibility calls it first so that the layout exists before
     * anything else runs.
     */
    protected void updateSecureFlag() {
        setContentView(R.layout.personal_profile_view_activity);
    }


    @Override
    protected void onRefreshData() {
        // Shows the load error if there is one. The progress bar stays visible while any of the
        // loader, updater or confirmer is pending.
        showRequestError(profileLoader, R.string.personalProfileLoadingError);

        boolean pending = UnaryOperation.anyPending(profileLoader, profileUpdater, profileConfirmer);
        AndroidUtils.setVisible(progressBar, pending);

        // The body appears once loading has finished. The buttons also need nothing to be pending,
        // so editing cannot start during an update or confirmation.
        AndroidUtils.setVisible(personalProfileBody, profileLoader.isFinished());

        AndroidUtils.setVisible(buttonsPanel, profileLoader.isFinished() && !pending);

        // The store is filled only after the load, so sections are populated only once the loader
        // has finished. performBack reads the store's lists directly and would fail on the null
        // lists before that.
        if (!profileLoader.isFinished())
            return;

        performBack();

        // Sections are refreshed even while an operation is pending. Only updateAccountSelector
        // waits until nothing is pending.
        if (pending)
            return;

        updateAccountSelector();
    }


    /**
     * Hides every address section and the mobile, home and work phone sections first. A type that
     * is no longer in the store then stays hidden after a refresh. The work extension section is
     * not reset here; its visibility comes only from setTextAndVisibility below. The email label
     * and section are set from the stored email.
     */
    protected void performBack() {
        AndroidUtils.setVisible(primaryAddressSection, false);
        AndroidUtils.setVisible(mailingAddressSection, false);
        AndroidUtils.setVisible(mobilePhoneNumberSection, false);
        AndroidUtils.setVisible(homePhoneNumberSection, false);
        AndroidUtils.setVisible(workPhoneNumberSection, false);

        AndroidUtils.setTextAndVisibility(primaryEmailAddressLabel, profileStore.getEmail(), primaryEmailAddressSection);

        // Only the Primary and Mailing address types are shown, and any other type is ignored.
        // When both the display name and the zip are non-blank, the label's content description is
        // built by AccessibilityUtils.pronounceSubstring from the display name and the zip.
        for (Address address : profileStore.getAddresses()) {
            switch (address.type) {
                case "Primary":
                    AndroidUtils.setVisible(primaryAddressSection, true);
                    AndroidUtils.setTextAndVisibility(primaryAddressLabel, address.displayName, primaryAddressSection);
                    if (StringUtils.isNotBlank(address.displayName) && StringUtils.isNotBlank(address.zip)) {
                        primaryAddressLabel.setContentDescription(AccessibilityUtils.pronounceSubstring(address.displayName, address.zip));
                    }
                    break;

                case "Mailing":
                    AndroidUtils.setVisible(mailingAddressSection, true);
                    AndroidUtils.setTextAndVisibility(mailingAddressLabel, address.displayName, mailingAddressSection);
                    if (StringUtils.isNotBlank(address.displayName) && StringUtils.isNotBlank(address.zip)) {
                        mailingAddressLabel.setContentDescription(AccessibilityUtils.pronounceSubstring(address.displayName, address.zip));
                    }
                    break;
            }
        }

        // Mobile, Home and Work numbers are formatted with PhoneNumberUtils.formatNumber using the
        // US region. For example, 5551234567 displays as (555) 123-4567. A Work entry also fills
        // the extension label and its section from phone.extension. Any other phone type is
        // ignored.
        for (Phone phone : profileStore.getPhones()) {
            switch (phone.type) {
                case "Mobile":
                    AndroidUtils.setVisible(mobilePhoneNumberSection, true);
                    AndroidUtils.setTextAndVisibility(mobilePhoneNumberLabel, PhoneNumberUtils.formatNumber(phone.number, "US"), mobilePhoneNumberSection);
                    break;

                case "Home":
                    AndroidUtils.setVisible(homePhoneNumberSection, true);
                    AndroidUtils.setTextAndVisibility(homePhoneNumberLabel, PhoneNumberUtils.formatNumber(phone.number, "US"), homePhoneNumberSection);
                    break;

                case "Work":
                    AndroidUtils.setVisible(workPhoneNumberSection, true);
                    AndroidUtils.setTextAndVisibility(workPhoneNumberLabel, PhoneNumberUtils.formatNumber(phone.number, "US"), workPhoneNumberSection);
                    AndroidUtils.setTextAndVisibility(workPhoneNumberExtLabel, phone.extension, workPhoneNumberExtSection);
                    break;
            }
        }
    }

    /**
     * Empty hook that onRefreshData calls only when loading has finished and nothing is pending.
     */
    protected void updateAccountSelector() {

    }
}
