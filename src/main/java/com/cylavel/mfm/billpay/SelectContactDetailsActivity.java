/*
 * Lets the user pick one phone, one email and one postal address from a contact's values, then
 * returns the choices to the calling screen. On first create, the lists and the full name are read
 * from intent extras into ContactOptions and SelectedContactDetails; every later pass rebuilds the
 * views from those two objects. applySelectionGroup fills one radio group per contact type, stores
 * a default choice and collects the header substitutions. applySelection records a tap and updates
 * the other rows. The confirm button stays disabled until the end of the list has been in view,
 * and confirming sends the SelectedContactDetails back under the CONTACT_DETAILS key.
 */
package com.cylavel.mfm.billpay;

import android.content.Intent;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.core.view.ViewCompat;

import com.cylavel.common.android.AndroidUtils;
import com.cylavel.common.android.ResourceUtils;
import com.cylavel.common.android.ViewScope;
import com.cylavel.common.lang.CollectionUtils2;
import com.cylavel.common.lang.LangUtils;
import com.cylavel.common.system.RecordManaged;
import com.cylavel.mfm.MfmApp;
import com.cylavel.mfm.UiRegionRegistry;
import com.cylavel.mfm.accessibility.AccessibilityUtils;
import com.cylavel.mfm.ui.MfmActivity;
import com.cylavel.mfm.ui.ViewListeners;
import com.cylavel.ofxclmobile.R;
import org.apache.commons.lang3.StringUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import roboguice.inject.InjectView;

public class SelectContactDetailsActivity extends MfmActivity {
    /**
     * Key under which returnSelectedDetails puts the SelectedContactDetails into the result
     * intent.
     */
    private static final String PARAM_CONTACT_DETAILS = "CONTACT_DETAILS";

    public SelectContactDetailsActivity() {
        super(UiRegionRegistry.billPaySelectContactDetailsRegion);
    }

    @InjectView(R.id.contactDetailsNote)
    private TextView noteText;

    @InjectView(R.id.contactDetailsScrollView)
    private ScrollView scrollView;

    @InjectView(R.id.phoneGroup)
    private ViewGroup phoneGroup;

    @InjectView(R.id.emailGroup)
    private ViewGroup emailGroup;

    @InjectView(R.id.addressGroup)
    private ViewGroup addressGroup;

    @InjectView(R.id.confirmButton)
    private Button confirmButton;

    /**
     * Lists offered to the user, built from intent extras only on first create and reused on later
     * passes through updateVisibility.
     */
    @RecordManaged
    private ContactOptions contactOptions;

    /**
     * Current choice per contact type; applySelectionGroup fills in defaults and applySelection
     * overwrites them on each tap.
     */
    @RecordManaged
    private SelectedContactDetails selectedDetails;

    /**
     * Set once the user has seen the end of the list; no code here sets it back to false, so the
     * confirm button stays enabled after that.
     */
    @RecordManaged
    private boolean contactConfirmed;

    @Override
    protected void updateVisibility() {
        setContentView(R.layout.billpay_select_contact_details_activity);
        setTitle(R.string.titleSelectContantDetails);

        // The extras are read only on first create; later passes reuse the fields already held, so
        // the user's earlier choices are kept instead of being reset to the first items.
        if (isFirstCreate()) {
            //Init contact options and selected contact details
            contactOptions = new ContactOptions();
            contactOptions.phones = getExtra(AddPayeeActivity.EXTRA_PHONES);
            contactOptions.phoneTypes = getExtra(AddPayeeActivity.EXTRA_PHONE_LABELS);
            contactOptions.emails = getExtra(AddPayeeActivity.EXTRA_EMAILS);
            contactOptions.addresses = getExtra(AddPayeeActivity.EXTRA_ADDRESSES);
            selectedDetails = new SelectedContactDetails();
            // The full name is never offered as a choice; it is stored only so the header text can
            // address the contact by name.
            selectedDetails.contactValues.put(SelectedContactDetails.ContactType.FULL_NAME, getExtra(AddPayeeActivity.EXTRA_NAME));
        }


        //populate selection group
        final Map<String, CharSequence> subs = new HashMap<>();
        // All three calls share subs. Each group that is shown adds a key made of "contactType"
        // plus the map's current size, so the keys run contactType0, contactType1, contactType2 in
        // the order the visible groups appear here.
        applySelectionGroup(SelectedContactDetails.ContactType.PHONE, phoneGroup, contactOptions, selectedDetails, subs,
                ResourceUtils.getString(R.string.confirmContactPhoneCatogory), isFirstCreate());

        applySelectionGroup(SelectedContactDetails.ContactType.EMAIL, emailGroup, contactOptions, selectedDetails, subs,
                ResourceUtils.getString(R.string.confirmContactEmailCatogory), isFirstCreate());

        applySelectionGroup(SelectedContactDetails.ContactType.POSTAL_ADDRESS, addressGroup, contactOptions, selectedDetails, subs,
                ResourceUtils.getString(R.string.confirmContactAddressCatogory), isFirstCreate());

        //Populate differentiated label appointment
        String apointment;
        // The name variant of the appointment text is used only when a non-empty full name came
        // in; otherwise the generic text fills the same contactAppointment key.
        if (StringUtils.isNotEmpty(selectedDetails.getFullName())) {
            apointment = MfmApp.getString(R.string.confirmContactAppointmentWithName,
                    "fullName", selectedDetails.getFullName());
        } else {
            apointment = ResourceUtils.getString(R.string.confirmContactAppointmentWithoutName);
        }
        subs.put("contactAppointment", apointment);

        //populate header label
        int headerLabel = R.string.confirmContactHeaderLabelForOneContactItem;
        // subs holds one key per visible group plus contactAppointment, so its size picks the
        // header. Example: phone and email shown, address hidden gives contactType0, contactType1
        // and contactAppointment, which is size 3 and the two-item label. With one visible group,
        // or none, the one-item default stays.
        if (subs.size() == 3) {
            headerLabel = R.string.confirmContactHeaderLabelForTwoContactItems;
        } else if (subs.size() == 4) {
            headerLabel = R.string.confirmContactHeaderLabelForThreeContactItems;
        }

        // The chosen string is filled with the collected substitutions and then parsed as HTML, so
        // the resource text may carry markup.
        noteText.setText(Html.fromHtml(MfmApp.formatString2(getString(headerLabel), subs)));

        //Update layout (i.e enable confirm button after scrolled to bottom)
        scrollView.getViewTreeObserver().addOnGlobalLayoutListener(this::confirmIfLastGroupVisible);
        // Two triggers can set the confirmed flag. The layout listener checks after each layout
        // pass, which covers content short enough to need no scrolling; the scroll listener checks
        // after each scroll.
        scrollView.getViewTreeObserver().addOnScrollChangedListener(this::confirmIfScrolledToEnd);


        //setup confirm button
        ViewListeners.setOnClickListener(confirmButton, this::returnSelectedDetails);
        registerOffsetViews(confirmButton);
    }

    /**
     * Marks the details confirmed when the bottom of the scroll view's last visible child is at or
     * above the bottom of the visible area. Example: child bottom 1200, view height 800 and
     * scrollY 400 give 1200 - 1200 = 0, which counts as seen; scrollY 300 gives 100, which does
     * not. The button is set from the flag each time, so it stays enabled once the flag is true.
     */
    private void confirmIfLastGroupVisible() {

        //check if the last selection group has been visible to user
        final boolean scrolledToBottom = findLastVisibleChild(scrollView).getBottom() - (scrollView.getHeight() + scrollView.getScrollY()) <= 0;

        if (scrolledToBottom) {
            contactConfirmed = true;
        }
        confirmButton.setEnabled(contactConfirmed);
    }

    /**
     * canScrollVertically(1) is false when no further downward scrolling is possible, which marks
     * the list as read; the check stops once the flag is set.
     */
    private void confirmIfScrolledToEnd() {
        if (!contactConfirmed) {
            contactConfirmed = !scrollView.canScrollVertically(1);
            confirmButton.setEnabled(contactConfirmed);
        }
    }

    private void returnSelectedDetails () {
        //pass back the result
        final Intent extras = new Intent();
        // The result carries the whole SelectedContactDetails under this key, including the full
        // name and the chosen address object.
        AndroidUtils.putExtra2(extras, PARAM_CONTACT_DETAILS, selectedDetails);
        this.setResult(RESULT_OK, extras);
        finish();
    }

    @Override
    protected void navigateBack() {
        // A back press finishes with this fixed code instead of RESULT_OK and attaches no contact
        // details.
        finishWithResult(1005002);
    }

    /**
     * Builds one radio group for a contact type. It gathers the display strings, stores a default
     * selection, shows the group only when there is a real choice, and adds one radio row per
     * item, tagged with the value applySelection will store.
     */
    static private void applySelectionGroup(
            final SelectedContactDetails.ContactType type,
            final ViewGroup group,
            final ContactOptions options,
            final SelectedContactDetails details,
            final Map<String, CharSequence> subs,
            final CharSequence description, boolean first) {

        //prepare items
        final List<String> items = new ArrayList<>();

        // Addresses contribute their formatted text for display, while the address objects stay in
        // options.addresses at the same index.
        switch (type) {
            case PHONE:
                for (String item : options.phones) {
                    items.add(item);
                }
                break;
            case EMAIL:
                for (String item : options.emails) {
                    items.add(item);
                }
                break;
            case POSTAL_ADDRESS:
                for (AddPayeeActivity.ContactAddress item : options.addresses) {
                    items.add(item.formattedAddress);
                }
                break;
        }

        // Defaults are stored before the visibility check. A type with exactly one item therefore
        // still has that item selected and returned, even though its group is hidden; with no
        // items, the stored value is null.
        if (type == SelectedContactDetails.ContactType.POSTAL_ADDRESS && details.selectedAddress == null) {
            //set selected address
            details.selectedAddress = CollectionUtils2.isNotEmpty(options.addresses) ?
                    options.addresses.get(0) : null;
        } else if (details.contactValues.get(type) == null) {
            //set selected item to the first by default
            details.contactValues.put(type, CollectionUtils2.isNotEmpty(items) ?
                    items.get(0) : null);
        }

        //Show/hide the whole group
        AndroidUtils.setVisible(group, items.size() > 1);
        // A group with zero or one item is hidden and adds no substitution key, so it does not
        // count toward the header label.
        if (!AndroidUtils.isVisible(group)) {
            return;
        }

        // The suffix is the number of keys already in the map, which equals the count of groups
        // shown before this one.
        subs.put("contactType" + subs.size(), description);

        // One listener instance is shared by every row of this group; it takes the group so it can
        // update the sibling rows.
        final Runnable onCheckChanged = () -> applySelection(type, details, group);

        //Add view to group
        ViewGroup itemView;
        RadioButton checkBox;
        int i = 0;
        for (final String item : items) {
            //create item
            itemView = (ViewGroup) ViewListeners.inflateStyledView(R.layout.billpay_select_contact_details_item, null);
            // The row layout is read by position: child 0 of the row is a container whose child 0
            // is the radio button and, for phones, whose child 1 is the type label.
            final ViewGroup contentView = (ViewGroup) itemView.getChildAt(0);
            checkBox = (RadioButton) contentView.getChildAt(0);
            // i indexes the items and the parallel options lists together, so options.addresses
            // and options.phoneTypes must be in the same order and at least as long as the item
            // list. The tag set next holds what applySelection stores: the ContactAddress object
            // for addresses and the display string otherwise.
            final AddPayeeActivity.ContactAddress address = type == SelectedContactDetails.ContactType.POSTAL_ADDRESS ? options.addresses.get(i) : null;
            //set content
            checkBox.setTag(R.id.contactItem, type == SelectedContactDetails.ContactType.POSTAL_ADDRESS ? address : item);
            checkBox.setText(item);
            if (type == SelectedContactDetails.ContactType.PHONE) {
                //apply label
                final TextView labelText = (TextView) contentView.getChildAt(1);
                labelText.setText(MfmApp.getString(R.string.confirmContactPhoneTypeLabel,
                        "phoneTypeLabel", options.phoneTypes.get(i)));
                AndroidUtils.setVisible(labelText, true);

                //apply accessibility description
                ViewCompat.setImportantForAccessibility(labelText, 2);
                // The label above was hidden from accessibility (2 is
                // IMPORTANT_FOR_ACCESSIBILITY_NO), so the radio button's description carries both
                // the phone type and the number for screen readers.
                checkBox.setContentDescription(MfmApp.getString(R.string.confirmContactPhoneAccessibilityLabel,
                        "phoneType", options.phoneTypes.get(i), "phoneNumber", AccessibilityUtils.speakPhoneNumbers((CharSequence) item)));
            } else {
                // Email and address rows have no label; their description wraps the item text in a
                // string specific to the type.
                checkBox.setContentDescription(MfmApp.getString(type == SelectedContactDetails.ContactType.EMAIL ?
                                R.string.confirmContactEmailAccessibilityLabel : R.string.confirmContactAddressAccessibilityLabel,
                        "contactItem", item));
            }

            //set selection if matches
            if ((first && i == 0) ||
                    (type != SelectedContactDetails.ContactType.POSTAL_ADDRESS && StringUtils.equals(item, details.contactValues.get(type)))
                    || (type == SelectedContactDetails.ContactType.POSTAL_ADDRESS && LangUtils.equalsNullSafe(address, details.selectedAddress))) {
                // A row starts checked when it is the first row on first create, or when its value
                // matches the stored selection. Phone and email compare strings, and addresses
                // compare the ContactAddress objects. On first create the stored default is the
                // first item, so both tests pick the same row.
                ViewListeners.setCheckedSilently(checkBox, true);
            }
            ViewListeners.setOnCheckedChangeListener(checkBox, onCheckChanged);
            group.addView(itemView);
            i++;
        }
    }

    /**
     * Records the tapped row as the selection for its type, then sets every other row in the group
     * to match. This gives single-choice behaviour across radio buttons that sit in separate item
     * layouts.
     */
    static private void applySelection(final SelectedContactDetails.ContactType type, final SelectedContactDetails details, final ViewGroup group) {
        // Only a check event changes the selection; an uncheck event returns without touching the
        // details or the views.
        if (!ViewScope.isChecked()) {
            return;
        }

        //apply selection
        final Object selectedItem;
        // The tag read here was set in applySelectionGroup, so its type depends on the group: a
        // ContactAddress for addresses and a String otherwise.
        if (type == SelectedContactDetails.ContactType.POSTAL_ADDRESS) {
            selectedItem = ViewScope.getView().getTag(R.id.contactItem);
            details.selectedAddress = (AddPayeeActivity.ContactAddress) selectedItem;
        } else {
            selectedItem = ViewScope.getView().getTag(R.id.contactItem);
            details.contactValues.put(type, (String) selectedItem);
        }


        // Child 0 of the group is skipped, and only children from index 1 on are unpacked as item
        // rows. Each row is checked exactly when its tag equals the selected item, so the tapped
        // row stays checked and the rest are cleared.
        for (int i = 1; i < group.getChildCount(); i++) {
            final ViewGroup itemView = (ViewGroup) group.getChildAt(i);
            final ViewGroup contentView = (ViewGroup) itemView.getChildAt(0);
            final RadioButton checkBox = (RadioButton) contentView.getChildAt(0);
            ViewListeners.setCheckedSilently(checkBox, LangUtils.equalsNullSafe(selectedItem, checkBox.getTag(R.id.contactItem)));
        }
    }

    /**
     * Walks the children from last to first and returns the first visible one, or null when none
     * is visible.
     */
    static private View findLastVisibleChild(final ViewGroup group) {
        for (int i = group.getChildCount() - 1; i >= 0; i--) {
            final View child = group.getChildAt(i);
            if (AndroidUtils.isVisible(child)) {
                return child;
            }
        }
        return null;
    }

    /**
     * phones and phoneTypes are parallel lists, read by the same index when the rows are built.
     */
    static private class ContactOptions {
        private List<String> phones;
        private List<CharSequence> phoneTypes;
        private List<String> emails;
        private List<AddPayeeActivity.ContactAddress> addresses;
    }

    static class SelectedContactDetails {
        /**
         * Holds the chosen phone and email strings and the full name; the chosen address is kept
         * separately as an object.
         */
        private Map<ContactType, String> contactValues = new HashMap<>();
        AddPayeeActivity.ContactAddress selectedAddress;

        String getFullName() {
            return contactValues.get(ContactType.FULL_NAME);
        }

        String getPhone() {
            return contactValues.get(ContactType.PHONE);
        }

        String getEmail() {
            return contactValues.get(ContactType.EMAIL);
        }

        /**
         * FULL_NAME is never shown as a group; it only keys the name read from the extras.
         */
        enum ContactType {
            PHONE,
            EMAIL,
            FULL_NAME,
            POSTAL_ADDRESS,
        }

    }
}
