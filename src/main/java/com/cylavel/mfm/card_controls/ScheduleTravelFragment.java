/*
 * Lets a user schedule a new travel notice or edit an existing one, keeping the dates, the state
 * or country destinations, the chosen cards, the purpose, the contacts and the verification digits
 * in one working Travel that every listener writes into. onBeforeCreateView picks the UI region,
 * onViewInitialized builds the working travel and binds the inputs, and onPrepareModel renders the
 * card list. validate stays silent until the first save attempt sets submitted; after that, each
 * edit calls revalidate to refresh the error displays. Date picks come back through
 * DateSelectionListener, which finds the fragment through the current activity.
 */
package com.cylavel.mfm.card_controls;

import android.app.Activity;
import android.os.Bundle;
import android.text.Editable;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.accessibility.AccessibilityEvent;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.core.view.AccessibilityDelegateCompat;
import androidx.core.view.ViewCompat;
import androidx.core.view.accessibility.AccessibilityNodeInfoCompat;

import com.google.android.material.textfield.TextInputLayout;
import com.google.common.collect.ImmutableMap;
import com.cylavel.common.android.AndroidUtils;
import com.cylavel.common.android.PhoneNumberFormatter;
import com.cylavel.common.android.ResourceUtils;
import com.cylavel.common.android.SimpleTextWatcher;
import com.cylavel.common.android.ViewScope;
import com.cylavel.common.android.context.EnhancedActivity;
import com.cylavel.common.lang.CollectionUtils2;
import com.cylavel.common.lang.LangUtils;
import com.cylavel.common.lang.TextUtil;
import com.cylavel.common.lang.function.Consumer2;
import com.cylavel.common.system.RecordManaged;
import com.cylavel.mfm.ViewAnalytics;
import com.cylavel.mfm.CodeNamePair;
import com.cylavel.mfm.DateFormats;
import com.cylavel.mfm.MfmApp;
import com.cylavel.mfm.Screen.ParamKeys;
import com.cylavel.mfm.UiRegionRegistry;
import com.cylavel.mfm.accessibility.AccessibilityUtils;
import com.cylavel.mfm.analytics.AnalyticsMetaEvent;
import com.cylavel.mfm.analytics.AnalyticsMetaField;
import com.cylavel.mfm.analytics.Analytics2;
import com.cylavel.mfm.analytics.EventType;
import com.cylavel.mfm.card_controls.json.AuthorizedContact;
import com.cylavel.mfm.card_controls.json.AvailableFeature;
import com.cylavel.mfm.card_controls.json.Card;
import com.cylavel.mfm.card_controls.json.Destination;
import com.cylavel.mfm.card_controls.json.Travel;
import com.cylavel.mfm.how_it_works.HowItWorksActivity;
import com.cylavel.mfm.ui.FloatingLabelTextInput;
import com.cylavel.mfm.ui.MfmFragment;
import com.cylavel.mfm.ui.SelectableClearableAutoCompleteTextInput;
import com.cylavel.mfm.ui.ViewListeners;
import com.cylavel.mfm.ui.dropdown.DatePickerTextInput;
import com.cylavel.mfm.ui.dropdown.DefaultItemRenderer;
import com.cylavel.mfm.ui.dropdown.Dropdown;
import com.cylavel.mfm.util.DateRangeFormatter;
import com.cylavel.mfm.util.MfmUtils;
import com.cylavel.ofxclmobile.R;
import org.apache.commons.lang3.BooleanUtils;
import org.apache.commons.lang3.ObjectUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.text.StrSubstitutor;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

import javax.annotation.Nullable;
import javax.inject.Inject;
import javax.inject.Singleton;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.collections4.IterableUtils;

import roboguice.inject.InjectView;

public class ScheduleTravelFragment extends MfmFragment {
  /**
   * Accepts exactly ten digits, or eleven digits that begin with 1. isValidPhone applies it only
   * to digit-only text, so a number typed with dashes or parentheses passes once its digits are
   * stripped.
   */
  private static final Pattern PHONE_PATTERN = Pattern.compile("^\\d{10}$|^1\\d{10}$");
  /**
   * Help key looked up through HowItWorksActivity; it also decides whether the read-only purpose
   * help icon is shown at all.
   */
  private static final String PURPOSE_READ_ONLY_HELP_KEY="CC TRAVEL PURPOSE READ ONLY";
  private static final String PREFERRED_CONTACT_HELP_KEY = "CC TRAVEL PREFERRED CONTACT READ ONLY";
  /**
   * A generated key, so it cannot clash with other argument names. newInstance always stores true
   * under it, which makes onBeforeCreateView clear the region.
   */
  private static final String ARG_NO_REGION_FLAG = LangUtils.newUniqueKey();
  /**
   * Sentinel for the "no authorized contact" choice. It is compared by identity everywhere, so
   * only this instance, never an equal copy, means no contact.
   */
  final static AuthorizedContact EMPTY_CONTACT = new AuthorizedContact();
  /**
   * Reason code whose selection reveals the free-text reason field; choosing any other code hides
   * the field and drops the stored text.
   */
  private static final String OTHER_REASON_CODE = "OtherReason";

  public ScheduleTravelFragment() {
    super(R.layout.cc_schedule_travel_fragment);
  }

  /**
   * Stores the travel (null for a new trip) and the no-region flag in the arguments.
   * onViewInitialized later reads the same travel key to tell editing from creating.
   */
  static ScheduleTravelFragment newInstance(@Nullable Travel travel) {
    final var args = new Bundle();
    AndroidUtils.putBundleValue(args, ScheduleTravelActivity.travelExtraKey, travel);
    AndroidUtils.putBundleValue(args, ARG_NO_REGION_FLAG, true);

    final var fragment = new ScheduleTravelFragment();
    fragment.setArguments(args);
    return fragment;
  }

  @Override
  protected void onBeforeCreateView() {
    // Fragments built by newInstance carry the flag and get no region. Otherwise the region
    // follows the travel argument: no travel means the card controls tabs region, and a travel
    // means the edit travel region.
    if (BooleanUtils.isTrue((Boolean) AndroidUtils.getBundleValue(getArguments(), ARG_NO_REGION_FLAG))) {
      region = null;
      return;
    }

    final var travel = AndroidUtils.getBundleValue(getArguments(), ScheduleTravelActivity.travelExtraKey);
    if (travel==null)
      region = UiRegionRegistry.cardControlsTabsRegion;
    else
      region = UiRegionRegistry.editTravelRegion;
  }

  /**
   * The working travel that all inputs edit. onViewInitialized fills it only while it is still
   * null, so a value already held here is not replaced from the arguments.
   */
  @RecordManaged
  private Travel travel;
  /**
   * True when the arguments carried a travel. It switches the save button text, the analytics
   * event type, and whether purpose and preferred contact may appear read-only.
   */
  @RecordManaged
  private boolean existingTravel;
  /**
   * Set by the first save click. Until then validate returns true without touching any error
   * display, so a fresh form shows no errors.
   */
  @RecordManaged
  private boolean submitted;

  /**
   * Source of cards, destination lists, limits and feature switches; every visibility and
   * validation decision in this class reads from it.
   */
  @Inject private CardControlService cardControls;

  @InjectView(com.cylavel.mfm.common.R.id.scrollView) private ScrollView scrollView;
  @InjectView(R.id.startDate) private DatePickerTextInput startDate;
  @InjectView(R.id.endDate) private DatePickerTextInput endDate;

  @InjectView(R.id.destinationTypeWrapper) private View destinationTypeWrapper;
  @InjectView(R.id.destinationTypeRadioGroup) private RadioGroup destinationTypeRadioGroup;
  @InjectView(R.id.domesticDestinationTypeRadio) private CompoundButton domesticDestinationTypeRadio;
  @InjectView(R.id.internationalDestinationTypeRadio) private CompoundButton internationalDestinationTypeRadio;
  @InjectView(R.id.destinationsLabel) private TextView destinationsLabel;
  /**
   * Shown together with the red destinations label when no destination counts; when destinations
   * are valid, the limit message is shown instead if any limit exists.
   */
  @InjectView(R.id.countriesAndStatesErrorMessage) private TextView countriesAndStatesErrorMessage;
  @InjectView(R.id.countriesAndStatesLimitMessage) private TextView countriesAndStatesLimitMessage;
  @InjectView(R.id.statesContainer) private ViewGroup statesContainer;
  @InjectView(R.id.locationStateWrapper) private ViewGroup locationStateWrapper;
  @InjectView(R.id.locationState) private SelectableClearableAutoCompleteTextInput locationState;
  @InjectView(R.id.addStateButton) private View addStateButton;
  @InjectView(R.id.countriesContainer) private ViewGroup countriesContainer;
  @InjectView(R.id.locationCountryWrapper) private ViewGroup countryInputWrapper;
  @InjectView(R.id.locationCountry) private SelectableClearableAutoCompleteTextInput countryInput;
  @InjectView(R.id.addCountryButton) private View addCountryButton;
  @InjectView(R.id.selectedCardsLabel) private TextView selectedCardsLabel;
  /**
   * Checking this box also satisfies the card requirement in validate, even when travel.cardIds is
   * empty.
   */
  @InjectView(R.id.allCardsCheckbox) private CompoundButton allCardsCheckbox;
  @InjectView(R.id.cardsLimitMessage) private TextView cardsLimitMessage;
  @InjectView(R.id.cardsPanel) private ViewGroup cardsPanel;
  @InjectView(R.id.cardsPanelError) private TextView cardsPanelError;
  @InjectView(R.id.travelPurposeLayout) private View travelPurposeLayout;
  @InjectView(R.id.travelPurposeText) private TextView travelPurposeText;
  @InjectView(R.id.hiwTravelPurpose) private View hiwTravelPurpose;
  @InjectView(R.id.travelPurposeRadioGroup) private RadioGroup travelPurposeRadioGroup;
  @InjectView(R.id.travelPurposeError) private TextView travelPurposeError;

  @InjectView(R.id.preferredContactLayout) private View preferredContactLayout;
  @InjectView(R.id.preferredContactTextLayout) private View preferredContactTextLayout;
  @InjectView(R.id.preferredContactPhone) private FloatingLabelTextInput preferredContactPhone;
  @InjectView(R.id.preferredContactPhoneText) private TextView preferredContactPhoneText;
  @InjectView(R.id.preferredContactEmail) private FloatingLabelTextInput preferredContactEmail;
  @InjectView(R.id.preferredContactEmailCaption) private TextView preferredContactEmailCaption;
  @InjectView(R.id.preferredContactEmailText) private TextView preferredContactEmailText;
  @InjectView(R.id.preferredContactNote) private FloatingLabelTextInput preferredContactNote;
  @InjectView(R.id.preferredContactNoteCaption) private TextView preferredContactNoteCaption;
  @InjectView(R.id.preferredContactNoteText) private TextView preferredContactNoteText;

  @InjectView(R.id.authorizedContactLabel) private View authorizedContactLabel;
  @InjectView(R.id.authorizedContactList) private Dropdown<AuthorizedContact> authorizedContactList;
  @InjectView(R.id.authorizedContactPhone) private FloatingLabelTextInput authorizedContactPhone;
  @InjectView(R.id.authorizedContactRelation) private FloatingLabelTextInput authorizedContactRelation;
  @InjectView(R.id.authorizedContactReasons) private Dropdown<CodeNamePair<String>> authorizedContactReasons;
  /**
   * Visible only while the chosen reason carries OTHER_REASON_CODE.
   */
  @InjectView(R.id.authorizedContactReasonOther) private FloatingLabelTextInput authorizedContactReasonOther;
  @InjectView(R.id.authorizedContactFields) private View authorizedContactFields;

  @InjectView(R.id.verificationLabel) private View verificationLabel;
  @InjectView(R.id.ssn_number) private FloatingLabelTextInput ssnNumber;
  @InjectView(R.id.cvv2_number) private FloatingLabelTextInput cvv2Number;
  @InjectView(R.id.saveTravelButton) private Button saveTravelButton;

  /**
   * True when the international radio is chosen and country destinations are active; false means
   * the domestic, state-based list. It decides which container is shown, which destinations count
   * in validation, and which are dropped from the saved copy.
   */
  @RecordManaged
  private boolean countryMode;

  /**
   * Renders each contact reason in the reasons dropdown by its display name.
   */
  @Singleton
  static class ReasonAdapter extends DefaultItemRenderer<CodeNamePair<String>> {
    @Override
    public CharSequence toText(CodeNamePair<String> arg) {
      return arg.name;
    }
  }

  @Singleton
  static class ContactAdapter extends DefaultItemRenderer<AuthorizedContact> {
    @Override
    public CharSequence toText(AuthorizedContact arg) {
      // The sentinel is shown as a fixed "no authorized contact" label; real contacts are shown as
      // first and last name joined by a space.
      if (arg == EMPTY_CONTACT)
        return ResourceUtils.getText(R.string.cardControlsNoAuthorizedContactListItem);
      return arg.firstName + " " + arg.lastName;
    }
  }

  /**
   * Builds the working travel, preselects a card, and binds dates, destination inputs, mode
   * radios, verification fields, purpose, preferred contact and authorized contact, then registers
   * the save button. The travel must exist before any binding reads it. The mode radios are set
   * silently and updateDestinationViews runs before the radio listener is attached.
   */
  @Override
  protected void onViewInitialized(View view, Bundle savedInstanceState) {
    final var originalTravel = (Travel) AndroidUtils.getBundleValue(getArguments(), ScheduleTravelActivity.travelExtraKey);
    existingTravel = (originalTravel != null);

    // Editing works on a new Travel built from the argument. A new trip starts today and ends one
    // day later, which already passes the date rule in validate.
    if (travel == null) {
      if (existingTravel)
        travel = new Travel(originalTravel);
      else {
        travel = new Travel();
        travel.beginDateUtc = org.joda.time.LocalDate.now();
        travel.endDateUtc = travel.beginDateUtc.plusDays(1);
      }
    }

    // The preselected card comes from the activity intent. If none is given and exactly one
    // travel-capable card exists, that card is used. It is added only on a fresh creation and only
    // if absent, so restoring or re-entering never duplicates an id.
    final var cards = getTravelCards();
    String presetCardId = (String) AndroidUtils.getExtra(ResourceUtils.getCurrentActivity().getIntent(), ParamKeys.preselectedCardId);
    if (StringUtils.isEmpty(presetCardId) && cards.size() == 1)
      presetCardId = cards.get(0).id;
    if (savedInstanceState == null && StringUtils.isNotEmpty(presetCardId) && !travel.cardIds.contains(presetCardId))
      travel.cardIds.add(presetCardId);

    // Each date field shows the travel's date, and a click opens the matching picker.
    startDate.setText(DateFormats.formatLocalDate(travel.beginDateUtc));
    ViewListeners.setOnClickListener(startDate, this::pickBeginDate);

    endDate.setText(DateFormats.formatLocalDate(travel.endDateUtc));
    ViewListeners.setOnClickListener(endDate, this::pickEndDate);

    // Both the limit text and its visibility depend on whether a state or country maximum is set.
    if (hasLimits())
      updateLimitMessage();
    AndroidUtils.setVisible(countriesAndStatesLimitMessage, hasLimits());

    // Suggestions come from suggestCountries. When destinationForCountryName resolves the text,
    // the country becomes a destination and the box empties. Every text change revalidates,
    // matched or not.
    countryInput.getAutoCompleteTextView().setAdapter(
        new CardNameFilterAdapter(getActivity(), this::suggestCountries, cardControls.countries));
    ViewListeners.addTextWatcher(countryInput.getAutoCompleteTextView(), new SimpleTextWatcher() {
      @Override
      public void afterTextChanged(Editable editable) {
        final var destination = cardControls.destinationForCountryName(editable.toString());
        if (destination != null) {
          addDestination(countriesContainer, destination);
          clearInput(countryInput);
        }
        revalidate();
      }
    });

    // Unlike the country watcher, this one revalidates only when the text resolves to a state.
    locationState.getAutoCompleteTextView().setAdapter(
        new CardNameFilterAdapter(getActivity(), this::suggestStates, cardControls.states));
    ViewListeners.addTextWatcher(locationState.getAutoCompleteTextView(), new SimpleTextWatcher() {
      @Override
      public void afterTextChanged(Editable editable) {
        final var destination = cardControls.destinationForStateName(editable.toString());
        if (destination != null) {
          addDestination(statesContainer, destination);
          clearInput(locationState);
          revalidate();
        }
      }
    });
    // Each add button focuses its input and opens the suggestion list straight away.
    ViewListeners.setOnClickListener(addStateButton, this::focusStateInput);
    ViewListeners.setOnClickListener(addCountryButton, this::focusCountryInput);

    // Existing destinations are sorted into the two containers. An entry that passes neither test
    // gets no row but stays in the travel.
    for (Destination destination : CollectionUtils2.filter(travel.destinations, this::isStateDestination))
      addDestinationView(statesContainer, destination);
    for (Destination destination : CollectionUtils2.filter(travel.destinations, this::isCountryDestination))
      addDestinationView(countriesContainer, destination);

    // When the domestic/international choice is shown and an existing trip opens for the first
    // time, country mode is on only if the trip has no state destinations. For example, a trip
    // with one state entry opens in domestic mode.
    final var hasDestinations = cardControls.hasInternationalOrDomesticDestination();
    AndroidUtils.setVisible(destinationTypeWrapper, hasDestinations);
    if (hasDestinations) {
      if (existingTravel && getEnhancedActivity().isFirstCreate())
        countryMode = CollectionUtils2.isNullOrEmpty(CollectionUtils2.filter(travel.destinations, this::isStateDestination));
      ViewListeners.setCheckedSilently(domesticDestinationTypeRadio, !countryMode);
      ViewListeners.setCheckedSilently(internationalDestinationTypeRadio, countryMode);
      updateDestinationViews();
      ViewListeners.setOnCheckedChangeListener(destinationTypeRadioGroup, this::onDestinationTypeChanged);
    }

    // The verification heading appears when either SSN or CVV digits are required. Both fields
    // revalidate on every edit.
    AndroidUtils.setVisible(ssnNumber, cardControls.requiresTravelSsn());
    AndroidUtils.setVisible(cvv2Number, cardControls.requiresTravelCvv());
    AndroidUtils.setVisible(verificationLabel, cardControls.requiresTravelSsn() || cardControls.requiresTravelCvv());
    ViewListeners.addTextWatcher(new SimpleTextWatcher() {
      @Override
      public void afterTextChanged(Editable s) {
        revalidate();
      }
    }, new TextInputLayout[]{ssnNumber, cvv2Number});

    // Existing trips show the save label; new trips show the submit label.
    saveTravelButton.setText(existingTravel ? R.string.cardControlsSaveTravelButton : R.string.cardControlsSubmitTravelButton);
    ViewListeners.setOnClickListener(saveTravelButton, this::onSaveClicked);

    showTravelPurpose();

    updatePreferredContact();

    bindAuthorizedContact();

    // Only the save button is passed to registerViews.
    registerViews(new View[]{saveTravelButton});
  }

  /**
   * The begin picker is given today alongside the current begin date, while pickEndDate passes the
   * begin date instead. Results come back through DateSelectionListener.
   */
  private void pickBeginDate() {
    DateRangeFormatter.showDatePicker(new DateSelectionListener(true), travel.beginDateUtc, org.joda.time.LocalDate.now(), null);
  }

  private void pickEndDate() {
    DateRangeFormatter.showDatePicker(new DateSelectionListener(false), travel.endDateUtc, travel.beginDateUtc, null);
  }

  /**
   * Offers country names that start with the typed token, ignoring case, and skips countries
   * already in the travel. For example, typing "ca" lists every country beginning with those
   * letters except ones already added. suggestStates below does the same for states.
   */
  private Collection suggestCountries(String token) {
    return CollectionUtils.collect(CollectionUtils2.filter(cardControls.countries, (predicate) -> matchesCountry(token, predicate)), ScheduleTravelFragment::countryName);
  }

  private boolean matchesCountry(String arg, CodeNamePair pair) {
    return StringUtils.startsWithIgnoreCase(pair.name, arg) && !CardControlHelpers.containsDestination(travel.destinations, cardControls.destinationForCountryName(pair.name));
  }

  private static String countryName(CodeNamePair arg) {
    return arg.name;
  }

  private Collection suggestStates(String token) {
    return CollectionUtils.collect(CollectionUtils2.filter(cardControls.states, (predicate) -> matchesState(token, predicate)), ScheduleTravelFragment::stateName);
  }

  private boolean matchesState(String arg, CodeNamePair pair) {
    return StringUtils.startsWithIgnoreCase(pair.name, arg) && !CardControlHelpers.containsDestination(travel.destinations, cardControls.destinationForStateName(pair.name));
  }

  private static String stateName(CodeNamePair arg) {
    return arg.name;
  }

  /**
   * Focuses the state input and opens its suggestion list at once, without waiting for typing;
   * focusCountryInput does the same for countries.
   */
  private void focusStateInput() {
    locationState.requestFocus();
    locationState.getAutoCompleteTextView().showDropDown();
  }

  private void focusCountryInput() {
    countryInput.requestFocus();
    countryInput.getAutoCompleteTextView().showDropDown();
  }

  /**
   * A state destination needs a non-empty state, a region the service recognises, and either no
   * country or the selected country. isCountryDestination needs an empty state and a known region,
   * and accepts the selected country itself only when the domestic/international choice is
   * offered.
   */
  private boolean isStateDestination(Destination destination) {
    return StringUtils.isNotEmpty(destination.state) && cardControls.findMatchingRegion(destination) != null && (StringUtils.isBlank(destination.country) || cardControls.matchesSelectedCountry(destination));
  }

  private boolean isCountryDestination(Destination destination) {
    return StringUtils.isEmpty(destination.state) && cardControls.findMatchingRegion(destination) != null && (!cardControls.matchesSelectedCountry(destination) || cardControls.hasInternationalOrDomesticDestination());
  }

  /**
   * The change listener reports the radio through ViewScope, and only the international radio
   * turns country mode on. Containers, limits, validation and the limit text then follow the new
   * mode.
   */
  private void onDestinationTypeChanged() {
    countryMode = ViewScope.getView() == internationalDestinationTypeRadio;
    updateDestinationViews();
    updateLimitMessage();
  }

  /**
   * Passes the live travel and the current mode; the task inside saveTravel trims a copy, not this
   * object.
   */
  private void onSaveClicked() {
    submitted = true;
    saveTravel(travel, ssnNumber.getEditableText().toString(), cvv2Number.getEditableText().toString(), countryMode);
  }

  /**
   * Shows only the container for the active mode, refreshes which add inputs are allowed, then
   * validates without moving focus.
   */
  private void updateDestinationViews() {
    AndroidUtils.setVisible(statesContainer, !countryMode);
    AndroidUtils.setVisible(countriesContainer, countryMode);
    updateLimits();
    validate(false);
  }

  /**
   * Cards are rendered here rather than in onViewInitialized. revalidate refreshes errors only if
   * a save was already tried.
   */
  @Override
  protected void onPrepareModel() {
    renderCards();
    revalidate();
  }

  /**
   * Returns the working travel itself, including the destinations of both modes.
   */
  Travel getTravel() {
    return travel;
  }

  private static boolean hasTravelFeature(Card card) {
    return card.hasAvailableFeature(AvailableFeature.TRAVEL);
  }

  /**
   * Only cards offering the TRAVEL feature take part: they are rendered, counted for the all-cards
   * box, and used for the single-card preset.
   */
  private List<Card> getTravelCards() {
    return CollectionUtils2.filter(cardControls.cards, (predicate) -> hasTravelFeature(predicate));
  }

  /**
   * When the new begin day is on or after the end day, the end moves to one day after the begin
   * through onEndDateSelected. For example, picking begin day 12 while the end is day 10 sets the
   * end to day 13, keeping the trip at least one day long.
   */
  private void onBeginDateSelected(Calendar date) {
    travel.beginDateUtc = DateFormats.toLocalDate(date.getTime());
    startDate.setText(DateFormats.formatLocalDate(travel.beginDateUtc));
    if (travel.beginDateUtc.isAfter(travel.endDateUtc) || travel.beginDateUtc.equals(travel.endDateUtc)) {
      final var nextDate = Calendar.getInstance();
      nextDate.setTime(travel.beginDateUtc.plusDays(1).toDate());
      onEndDateSelected(nextDate);
    }
    revalidate();
  }

  private void onEndDateSelected(Calendar date) {
    travel.endDateUtc = DateFormats.toLocalDate(date.getTime());
    endDate.setText(DateFormats.formatLocalDate(travel.endDateUtc));
    revalidate();
  }

  /**
   * Empties the text, reruns the adapter filter with an empty token so the suggestion list is
   * rebuilt, and hides the keyboard.
   */
  private static void clearInput(SelectableClearableAutoCompleteTextInput input) {
    input.setText("");
    final var filterable = (Filterable) input.getAutoCompleteTextView().getAdapter();
    filterable.getFilter().filter("");
    AndroidUtils.hideKeyboardOnTopActivity();
  }

  /**
   * In the tabs activity the fragment is a pager page; anywhere else it is looked up by the tag
   * ScheduleTravelActivity uses.
   */
  private static ScheduleTravelFragment findInstance(EnhancedActivity activity) {
    if (activity instanceof CardControlsTabsActivity) {
      final CardControlsTabsActivity tabsActivity = (CardControlsTabsActivity) activity;
      return MfmUtils.getPageFragmentByClass(tabsActivity.pager, ScheduleTravelFragment.class);
    }
    return (ScheduleTravelFragment) activity.getSupportFragmentManager().findFragmentByTag(ScheduleTravelActivity.fragmentTag);
  }

  /**
   * Skips a destination that CardControlHelpers.containsDestination already finds, so the same
   * name typed twice yields one entry and one row. Otherwise it records the destination, adds its
   * row and refreshes the add-input limits.
   */
  private void addDestination(ViewGroup container, Destination destination) {
    if (CardControlHelpers.containsDestination(travel.destinations, destination))
      return;
    travel.destinations.add(destination);
    addDestinationView(container, destination);
    updateLimits();
  }

  /**
   * Inflates one removable row whose hint says state or country depending on the container. The
   * text and its label get different accessibility importance values. The label carries a spoken
   * description naming the destination, and touches on the text are passed to the label.
   */
  private void addDestinationView(ViewGroup container, Destination destination) {
    final var view = ViewListeners.inflateStyledView(R.layout.cc_destination_item, container, false);
    final var label = (TextInputLayout) view.findViewById(R.id.locatoinContainer);
    final var text = (TextView) view.findViewById(R.id.location);
    label.setHint(ResourceUtils.getString(container == statesContainer ? R.string.cardControlsDestinationStateLabel : R.string.cardControlsDestinationCountryLabel));
    text.setText(cardControls.describeDestination(destination));
    text.setOnTouchListener((view1, motionEvent) -> forwardTouch(label, view1, motionEvent));

    ViewCompat.setImportantForAccessibility(text,2);
    ViewCompat.setImportantForAccessibility(label,1);

    label.setContentDescription(container == statesContainer ?
        MfmApp.getString(R.string.cardControlsAccessibilityDestinationState, ImmutableMap.of("state", cardControls.describeDestination(destination))) :
        MfmApp.getString(R.string.cardControlsAccessibilityDestinationCountry, ImmutableMap.of("country", cardControls.describeDestination(destination)))
    );


    // The delete button's description names the destination, and its click removes this
    // destination and this row only.
    final var delete = view.findViewById(R.id.deleteLocation);
    delete.setContentDescription(MfmApp.getString(container == statesContainer ? R.string.cardControlsDeleteState : R.string.cardControlsDeleteCountry, "destination", cardControls.describeDestination(destination)));
    ViewListeners.setOnClickListener(delete, () -> removeDestination(destination, container, view));

    container.addView(view);
    AndroidUtils.setVisible(container, true);
  }

  /**
   * Returns true so the text view consumes the touch after handing it to the label.
   */
  private static boolean forwardTouch(TextInputLayout label, View view, MotionEvent motionEvent) {
    label.onTouchEvent(motionEvent);
    return true;
  }

  /**
   * The container hides once it has no rows left. Suggestions skip destinations still in the
   * travel, so the matching input's filter is rerun with an empty token to make the removed name
   * suggestible again.
   */
  private void removeDestination(Destination destination, ViewGroup container, View view) {
    travel.destinations.remove(destination);
    updateLimits();
    container.removeView(view);
    AndroidUtils.setVisible(container, container.getChildCount() > 0);
    revalidate();

    final var focusInput = (container == statesContainer) ? locationState : countryInput;
    ((Filterable)focusInput.getAutoCompleteTextView().getAdapter()).getFilter().filter("");
  }

  /**
   * Each add input stays visible while under its limit, and a null maximum means no limit. States
   * count every destination that has a state; countries count only stateless entries outside the
   * selected country. For example, with a two-state maximum and two state entries, the state input
   * hides until one is removed.
   */
  private void updateLimits() {
    AndroidUtils.setVisible(locationStateWrapper, (cardControls.lacksInternationalDestination() || !countryMode) && (cardControls.getMaxStates() == null || cardControls.getMaxStates() > IterableUtils.countMatches(travel.destinations, ScheduleTravelFragment::hasState)));
    AndroidUtils.setVisible(countryInputWrapper, (cardControls.lacksInternationalDestination() || countryMode) && (cardControls.getMaxCountries() == null || cardControls.getMaxCountries() > IterableUtils.countMatches(travel.destinations, this::isForeignCountry)));
  }

  private static boolean hasState(Destination destination) {
    return StringUtils.isNotEmpty(destination.state);
  }

  /**
   * A stateless destination in the selected country is not counted toward the country limit.
   */
  private boolean isForeignCountry(Destination destination) {
    return StringUtils.isEmpty(destination.state) && !((String) cardControls.getSelectedCountry().code).equals(destination.country);
  }

  private void revalidate() {
    validate(false);
  }

  /**
   * Returns true before the first save. Afterwards it checks, in order: dates, destinations,
   * cards, purpose, preferred contact, authorized contact phone, SSN and CVV. Every failing check
   * shows its error. When showDialog is true, focus or an announcement goes only to the first
   * failing check that handles it, because each such handler clears the flag.
   */
  private boolean validate(boolean showDialog) {
    if (!submitted)
      return true;

    // Bad dates stop validation at once, so no other error is refreshed until the end day falls
    // after the begin day.
    if (travel.beginDateUtc.isAfter(travel.endDateUtc) || travel.beginDateUtc.equals(travel.endDateUtc)) {
      endDate.setError(getString(R.string.cardControlsWrongTravelDates));
      return false;
    }
    endDate.setError(null);

    boolean valid = true;

    // With the mode choice, only destinations of the active mode count; without it, every
    // destination counts.
    List<Destination> filteredDest;
    if (cardControls.hasInternationalOrDomesticDestination())
      filteredDest = CollectionUtils2.filter(travel.destinations, this::matchesMode);
    else
      filteredDest = travel.destinations;
    // true when there are no states and the selected country is among the destinations
    final var onlySelectedCountry = containsCountry(filteredDest, (String) cardControls.getSelectedCountry().code);
    // Invalid when no destination counts, or when international destinations are lacking and the
    // counted entries are all stateless with one in the selected country. For example, a single
    // stateless entry for the selected country puts the "no state" error on the state input. An
    // empty list shows the red label and the error message instead.
    if (CollectionUtils2.isNullOrEmpty(filteredDest) || (cardControls.lacksInternationalDestination() && onlySelectedCountry)) {
      valid = false;
      if (onlySelectedCountry) {
        destinationsLabel.setText(R.string.cardControlsDestinationsLabel);
        destinationsLabel.setTextColor(ResourceUtils.getColor(com.cylavel.mfm.service.R.color.primary));
        AndroidUtils.setVisible(countriesAndStatesErrorMessage, false);
        AndroidUtils.setVisible(countriesAndStatesLimitMessage, hasLimits());
        locationState.setError(ResourceUtils.getString(R.string.cardControlsNoState));
        if (showDialog) {
          locationState.getAutoCompleteTextView().requestFocus();
          showDialog = false;
        }
      }
      else {
        destinationsLabel.setText(AndroidUtils.formatText(ResourceUtils.getText(R.string.cardControlsDestinationsErrorLabel)));
        destinationsLabel.setTextColor(ResourceUtils.getColor(R.color.textError));
        AndroidUtils.setVisible(countriesAndStatesErrorMessage, true);
        AndroidUtils.setVisible(countriesAndStatesLimitMessage, false);
        locationState.clearError();
        if (showDialog) {
          locationState.getAutoCompleteTextView().requestFocus();
          AccessibilityUtils.announce(countriesAndStatesErrorMessage, countriesAndStatesErrorMessage.getText());
          showDialog = false;
        }
      }
    }
    else {
      locationState.clearError();
      destinationsLabel.setText(R.string.cardControlsDestinationsLabel);
      destinationsLabel.setTextColor(ResourceUtils.getColor(com.cylavel.mfm.service.R.color.primary));
      AndroidUtils.setVisible(countriesAndStatesErrorMessage, false);
      AndroidUtils.setVisible(countriesAndStatesLimitMessage, hasLimits());
    }

    // Passes when any card id is chosen or the all-cards box is checked. With focus requested, the
    // scroll is posted to the scroll view's queue rather than run inline.
    if (CollectionUtils2.isNullOrEmpty(travel.cardIds) && !allCardsCheckbox.isChecked()) {
      valid = false;
      AndroidUtils.setVisible(cardsPanelError, true);
      if (showDialog) {
        if (AndroidUtils.isVisible((View) allCardsCheckbox))
          allCardsCheckbox.sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_FOCUSED);

        AccessibilityUtils.announce(cardsPanelError, cardsPanelError.getText());
        scrollView.post(this::scrollToCardsError);
        showDialog = false;
      }
    }
    else
      AndroidUtils.setVisible(cardsPanelError, false);

    // A purpose is required only when the service offers purposes; this check never moves focus.
    if (cardControls.hasTravelPurpose() && StringUtils.isEmpty(travel.purpose)) {
      valid = false;
      AndroidUtils.setVisible(travelPurposeError, true);
    }
    else
      AndroidUtils.setVisible(travelPurposeError, false);

    // Checked only when the editable contact fields are shown, the same condition
    // updatePreferredContact uses. The phone is required; the email may be empty but must be well
    // formed when given.
    if (cardControls.hasPreferredContact() && (!existingTravel || cardControls.isPreferredContactEditable())) {
      String phoneNumber = preferredContactPhone.getEditableText().toString().trim();
      if (StringUtils.isBlank(phoneNumber) || !TextUtil.isPhoneNumber(phoneNumber)) {
        preferredContactPhone.setError(getString(R.string.cardControlsPreferredAndAuthorizedContactContactNumberError));
        if (showDialog) {
          preferredContactPhone.getEditText().requestFocus();
          showDialog = false;
        }
        valid = false;
      }
      else
        preferredContactPhone.clearError();
      String email = preferredContactEmail.getEditableText().toString().trim();
      if (StringUtils.isNotBlank(email) && !TextUtil.isEmail(email)) {
        preferredContactEmail.setError(getString(R.string.cardControlsPreferredContactContactEmailAddressError));
        if (showDialog) {
          preferredContactEmail.getEditText().requestFocus();
          showDialog = false;
        }
        valid = false;
      }
      else
        preferredContactEmail.clearError();
    }

    // The authorized contact phone is checked only for a real contact, never for the sentinel or
    // an empty selection.
    if (cardControls.hasAuthorizedContact() && authorizedContactList.getSelectedItem() != null && authorizedContactList.getSelectedItem() != EMPTY_CONTACT) {
      String phone = authorizedContactPhone.getEditableText().toString().trim();
      if (StringUtils.isBlank(phone) || !TextUtil.isPhoneNumber(phone)) {
        authorizedContactPhone.setError(getString(R.string.cardControlsPreferredAndAuthorizedContactContactNumberError));
        if (showDialog) {
          authorizedContactPhone.getEditText().requestFocus();
          showDialog = false;
        }
        valid = false;
      }
      else
        authorizedContactPhone.clearError();
    }

    // The SSN field must hold four digits.
    if (cardControls.requiresTravelSsn()) {
      if (!CardControlHelpers.isFourDigits(ssnNumber.getEditableText())) {
        ssnNumber.setError(ResourceUtils.getString(R.string.cardControlsSsnValidationError));
        if (showDialog) {
          ssnNumber.requestFocus();
          showDialog = false;
        }
        valid = false;
      }
      else
        ssnNumber.clearError();
    }

    // The CVV must be three or four digits. With exactly one card chosen, the message names that
    // card's last four digits; otherwise a general message is used. This is the last check, so
    // returning false here gives the same result as clearing valid.
    if (cardControls.requiresTravelCvv()) {
      if (!CardControlHelpers.isThreeOrFourDigits(cvv2Number.getEditableText())) {
        if (travel.cardIds.size() == 1) {
          final var card = cardControls.findCard(travel.cardIds.get(0));
          cvv2Number.setError(StrSubstitutor.replace(ResourceUtils.getString(R.string.cardControlsCvv2SingleCardTravelErrorMessage), ImmutableMap.of("last4Digits", StringUtils.right(card.number, 4))));
        }
        else
          cvv2Number.setError(ResourceUtils.getString(R.string.cardControlsCvv2MultiCardTravelErrorMessage));

        if (showDialog)
          cvv2Number.requestFocus();

        return false;
      }
      else
        cvv2Number.clearError();
    }

    return valid;
  }

  /**
   * Country mode keeps stateless entries and domestic mode keeps entries with a state.
   */
  private boolean matchesMode(Destination destination) {
    final String state = destination.state;
    return countryMode ? StringUtils.isEmpty(state) : StringUtils.isNotEmpty(state);
  }

  /**
   * Scrolls to the bottom edge of the card error, measured within the scroll view, so the whole
   * error comes into view.
   */
  private void scrollToCardsError() {
    scrollView.smoothScrollTo(0, AndroidUtils.getRectInGroup(scrollView, cardsPanelError).bottom);
  }

  /**
   * Validates with focus handling, then saves a copy of the travel in the background. The trip is
   * trimmed to the destinations of the chosen mode, or loses its home-country entries without a
   * state when there is no mode choice. The on-screen travel keeps every destination, so switching modes
   * does not lose entries.
   */
  private void saveTravel(final Travel travel, @Nullable final String ssn, @Nullable String cvv2, final boolean countryMode) {
    // validate(true) moves focus to the first failing field, and nothing is sent while the form is
    // invalid.
    if (!validate(true))
      return;

    // The background step builds a new Travel from the working one, trims it, and saves it with
    // the SSN and CVV text. The listener key and the analytics subtype are set before start.
    new CardAuthorizationTask() {
      @Override
      protected void doInBackground() {
        final var toSave = new Travel(travel);
        if (cardService.hasInternationalOrDomesticDestination())
          CollectionUtils2.removeIf(toSave.destinations, (predicate) -> matchesStateFilter(countryMode, predicate));
        else
          CollectionUtils2.removeIf(toSave.destinations, this::isNoStateForSelectedCountry);
        cardService.saveTravel(toSave, ssn, cvv2);
      }

      // True removes state-level destinations and false removes country-level ones. The flag is the
      // countryMode captured at save time, so a true value removes destinations that have a state.
      // This is the reverse of matchesMode.
      private static boolean matchesStateFilter(boolean arg1, Destination predicate) {
        return arg1 ? StringUtils.isNotEmpty(predicate.state) : StringUtils.isEmpty(predicate.state);
      }

      private boolean isNoStateForSelectedCountry(Destination predicate) {
        return cardService.matchesSelectedCountry(predicate) && StringUtils.isEmpty(predicate.state);
      }

      // Logs the schedule or modify event with the full on-screen destination list, not the
      // trimmed copy. It then shows the travels tab in the tabs activity or finishes the activity
      // with RESULT_OK, and shows a toast only when the success text is non-empty.
      @Override
      protected void onSuccess() {
        Analytics2.logEventImmediately(new AnalyticsMetaEvent(existingTravel ? EventType.CARD_TRAVEL_MODIFY : EventType.CARD_TRAVEL_SCHEDULE)
            .put(AnalyticsMetaField.SCREEN, ViewAnalytics.getCurrentLabel())
            .put(AnalyticsMetaField.ACTION, "MW_REQUEST")
            .put(AnalyticsMetaField.DESTINATIONS, CardControlService.toDisplayStrings(travel.destinations))
            .put(AnalyticsMetaField.RESULT_ALIAS, "success")
            .put(AnalyticsMetaField.RESULT_KEY, "CARD_TRAVEL_SCHEDULE_SUCCESS")
        );

        EnhancedActivity activity = ResourceUtils.getCurrentActivity();
        if (activity instanceof CardControlsTabsActivity)
          (((CardControlsTabsActivity) activity)).showTab(TravelsFragment.class);
        else
          activity.finishWithResult(Activity.RESULT_OK);

        final CharSequence message = ResourceUtils.getString(R.string.cardControlScheduledTravelSuccessfully);
        if (StringUtils.isNotEmpty(message))
          AndroidUtils.showToast(message);
      }

      // Logs the same event with a failed result before the task's default failure handling runs.
      @Override
      protected void onFailure() {
        Analytics2.logEventImmediately(new AnalyticsMetaEvent(existingTravel ? EventType.CARD_TRAVEL_MODIFY : EventType.CARD_TRAVEL_SCHEDULE)
            .put(AnalyticsMetaField.SCREEN, ViewAnalytics.getCurrentLabel())
            .put(AnalyticsMetaField.ACTION, "MW_REQUEST")
            .put(AnalyticsMetaField.DESTINATIONS, CardControlService.toDisplayStrings(travel.destinations))
            .put(AnalyticsMetaField.RESULT_ALIAS, "failed")
            .put(AnalyticsMetaField.RESULT_KEY, "CARD_TRAVEL_SCHEDULE_FAILED")
        );

        super.onFailure();
      }
    }.setListenerKey(MfmApp.getCurrentActivity().getRegionCode()).setAnalyticsWithSubtype(ViewAnalytics.getCurrentLabel(), "MW_REQUEST", "SCHEDULE_TRAVEL").start();
  }

  /**
   * The section is visible whenever the feature is on, but nothing is bound if there are no
   * purposes. An existing trip whose purpose is locked shows read-only text, plus a help icon only
   * if help exists for the key; otherwise radios are built.
   */
  private void showTravelPurpose() {
    AndroidUtils.setVisible(travelPurposeLayout, cardControls.hasTravelPurpose());
    if (!cardControls.hasTravelPurpose() || CollectionUtils2.isNullOrEmpty(cardControls.getPurposes()))
      return;

    AndroidUtils.setVisible(travelPurposeText, existingTravel && !cardControls.isPurposeEditable());
    AndroidUtils.setVisible(travelPurposeRadioGroup, (!existingTravel || cardControls.isPurposeEditable()));
    AndroidUtils.setVisible(hiwTravelPurpose, (existingTravel && !cardControls.isPurposeEditable() && HowItWorksActivity.hasHelpFor(PURPOSE_READ_ONLY_HELP_KEY, null)));

    if (existingTravel && !cardControls.isPurposeEditable())
      bindPurposeReadOnly();
    else
      buildPurposeRadios();
  }

  /**
   * Shows the name of the first purpose whose code equals the travel's purpose; with no match, the
   * text keeps its earlier content. The whole layout becomes a help button, and the delegate adds
   * a labelled click action so accessibility services announce it as getting help.
   */
  private void bindPurposeReadOnly() {
    for (CodeNamePair pair : cardControls.getPurposes()) {
      if (LangUtils.areEqual(travel.purpose, pair.code)) {
        travelPurposeText.setText(pair.name);
        break;
      }
    }
    ViewListeners.setOnClickListener(travelPurposeLayout, ScheduleTravelFragment::openPurposeHelp);
    MfmUtils.setContentDescriptionText(travelPurposeLayout, (CharSequence) MfmApp.getString(R.string.accessibilityCCHowItWorks, "value",
        getString(R.string.cardControlsTravelPurposeLabel) + ": " + travelPurposeText.getText()));
    ViewCompat.setAccessibilityDelegate(travelPurposeLayout, new AccessibilityDelegateCompat() {
      @Override
      public void onInitializeAccessibilityNodeInfo(View host, AccessibilityNodeInfoCompat info) {
        super.onInitializeAccessibilityNodeInfo(host, info);
        info.addAction(new AccessibilityNodeInfoCompat.AccessibilityActionCompat(AccessibilityNodeInfoCompat.ACTION_CLICK, getString(R.string.accessibilityGetHelpInstructions)));
      }
    });
  }

  private static void openPurposeHelp() {
    HowItWorksActivity.showHelpForAny(PURPOSE_READ_ONLY_HELP_KEY, null);
  }

  /**
   * Clears the group first, so rebuilding never doubles the buttons. Each radio is tagged with its
   * purpose code, checked silently when it matches the travel, and calls selectPurpose on change.
   * The group's own listener revalidates.
   */
  private void buildPurposeRadios() {
    travelPurposeRadioGroup.removeAllViews();
    for(CodeNamePair pair : cardControls.getPurposes()) {
      final RadioButton button = (RadioButton) ViewListeners.inflateStyledView(R.layout.cc_travel_purpose_radiobutton, null);
      button.setText(pair.name);
      AndroidUtils.setTag(button, pair.code);
      ViewListeners.setCheckedSilently(button, LangUtils.areEqual(travel.purpose, pair.code));
      ViewListeners.setOnCheckedChangeListener(button, ()->selectPurpose(pair));
      travelPurposeRadioGroup.addView(button);
    }

    ViewListeners.setOnCheckedChangeListener(travelPurposeRadioGroup, this::revalidate);
  }

  /**
   * Stores the code, then rechecks every radio silently by comparing its tag with that code, so
   * only radios tagged with it stay checked and no listener fires again.
   */
  private void selectPurpose(CodeNamePair code) {
    travel.purpose = (String) code.code;
    for (View view: AndroidUtils.getChildViews(travelPurposeRadioGroup)) {
      RadioButton radio = (RadioButton)view;
      ViewListeners.setCheckedSilently(radio, LangUtils.areEqual(travel.purpose, AndroidUtils.getTag(radio)));
    }
  }

  /**
   * The editable and read-only layouts are shown under opposite conditions, so at most one is
   * visible. Binding is skipped when the contact options are null, even though a layout may still
   * be visible.
   */
  private void updatePreferredContact() {
    AndroidUtils.setVisible(preferredContactLayout, cardControls.hasPreferredContact() && (!existingTravel || cardControls.isPreferredContactEditable()));
    AndroidUtils.setVisible(preferredContactTextLayout, cardControls.hasPreferredContact() && existingTravel && !cardControls.isPreferredContactEditable());
    if (!cardControls.hasPreferredContact() || cardControls.getPreferredContactOptions() == null)
      return;

    if (existingTravel && !cardControls.isPreferredContactEditable())
      bindPreferredContactReadOnly();
    else
      bindPreferredContactEditable();
  }

  /**
   * Shows the stored phone formatted when it is valid, and shows the email and note with their
   * captions only when non-empty. The spoken description reads label, number hint and phone, then
   * the optional email and note parts, all wrapped in the help text. Tapping opens help.
   */
  private void bindPreferredContactReadOnly() {
    showPhone(preferredContactPhoneText, travel.preferredContact.phone);
    preferredContactEmailText.setText(travel.preferredContact.email);
    preferredContactNoteText.setText(travel.preferredContact.note);
    final boolean hasEmail = StringUtils.isNotEmpty(travel.preferredContact.email);
    final boolean hasNote = StringUtils.isNotEmpty(travel.preferredContact.note);
    AndroidUtils.setVisible(preferredContactEmailCaption, hasEmail);
    AndroidUtils.setVisible(preferredContactEmailText, hasEmail);
    AndroidUtils.setVisible(preferredContactNoteCaption, hasNote);
    AndroidUtils.setVisible(preferredContactNoteText, hasNote);
    ViewListeners.setOnClickListener(preferredContactTextLayout, ScheduleTravelFragment::openPreferredContactHelp);

    StringBuilder contentDescription = new StringBuilder();
    contentDescription.append(getString(R.string.cardControlsPreferredContactLabel)).append(". ");
    contentDescription.append(getString(R.string.cardControlsPreferredContactContactNumberHint)).append(": ");
    contentDescription.append(travel.preferredContact.phone);
    if (hasEmail)
      contentDescription.append(getString(R.string.cardControlsPreferredContactEmailAddressHint)).append(": ").append(travel.preferredContact.email);
    if (hasNote)
      contentDescription.append(getString(R.string.cardControlsPreferredContactNoteHint)).append(": ").append(travel.preferredContact.note);
    MfmUtils.setContentDescriptionText(preferredContactTextLayout, (CharSequence) MfmApp.getString(R.string.accessibilityCCHowItWorks, "value", contentDescription.toString()));
    ViewCompat.setAccessibilityDelegate(preferredContactTextLayout, new AccessibilityDelegateCompat() {
      @Override
      public void onInitializeAccessibilityNodeInfo(View host, AccessibilityNodeInfoCompat info) {
        super.onInitializeAccessibilityNodeInfo(host, info);
        info.addAction(new AccessibilityNodeInfoCompat.AccessibilityActionCompat(AccessibilityNodeInfoCompat.ACTION_CLICK, getString(R.string.accessibilityGetHelpInstructions)));
      }
    });
  }

  private static void openPreferredContactHelp() {
    HowItWorksActivity.showHelpForAny(PREFERRED_CONTACT_HELP_KEY, null);
  }

  /**
   * An existing trip keeps its stored phone and email and shows its note; a new trip starts from
   * the service's phone and email. applyPhone writes the formatted phone back into the travel. The
   * phone and email watchers store trimmed text and revalidate, while the note is stored untrimmed
   * and does not revalidate.
   */
  private void bindPreferredContactEditable() {
    if (existingTravel)
      preferredContactNote.setText(travel.preferredContact.note);
    else {
      travel.preferredContact.phone = cardControls.getPreferredContactOptions().phone;
      travel.preferredContact.email = cardControls.getPreferredContactOptions().email;
    }
    travel.preferredContact.phone = applyPhone(preferredContactPhone, travel.preferredContact.phone);
    ViewListeners.addTextWatcher(preferredContactPhone.getEditText(), PhoneNumberFormatter.US_PHONE_WATCHER);
    preferredContactEmail.setText(travel.preferredContact.email);
    ViewListeners.addTextWatcher(preferredContactPhone.getEditText(), new SimpleTextWatcher() {
      @Override
      public void afterTextChanged(Editable s) {
        travel.preferredContact.phone = s.toString().trim();
        revalidate();
      }
    });
    ViewListeners.addTextWatcher(preferredContactEmail.getEditText(), new SimpleTextWatcher() {
      @Override
      public void afterTextChanged(Editable s) {
        travel.preferredContact.email = s.toString().trim();
        revalidate();
      }
    });
    ViewListeners.addTextWatcher(preferredContactNote.getEditText(), new SimpleTextWatcher() {
      @Override
      public void afterTextChanged(Editable s) {
        travel.preferredContact.note = s.toString();
      }
    });
  }

  /**
   * The label and dropdown are visible whenever the feature is on, but binding stops if there are
   * no options. The list starts with the sentinel so the user can pick no contact.
   */
  private void bindAuthorizedContact() {
    AndroidUtils.setVisible(authorizedContactLabel, cardControls.hasAuthorizedContact());
    AndroidUtils.setVisible(authorizedContactList, cardControls.hasAuthorizedContact());
    if (!cardControls.hasAuthorizedContact() || CollectionUtils2.isNullOrEmpty(cardControls.getAuthorizedContactOptions()))
      return;

    List<AuthorizedContact> contacts = new ArrayList<AuthorizedContact>();
    contacts.add(EMPTY_CONTACT);
    contacts.addAll(cardControls.getAuthorizedContactOptions());

    authorizedContactList.setItems(contacts);
    authorizedContactList.equivalence = AuthorizedContact.EQUIVALENCE;
    authorizedContactList.setAdjusterClass(ContactAdapter.class);

    authorizedContactReasons.setItems(cardControls.getContactReasons());
    authorizedContactReasons.setAdjusterClass(ReasonAdapter.class);
    authorizedContactReasons.equivalence = CodeNamePair.EQUIVALENCE;

    // A stored contact is selected through the equivalence set above and its fields are filled in.
    // The free-text reason appears only for the other reason code.
    if (travel.authorizedContact != null) {
      authorizedContactList.setSelectedItem(travel.authorizedContact);
      AndroidUtils.setVisible(authorizedContactFields, true);
      travel.authorizedContact.phone = applyPhone(authorizedContactPhone, travel.authorizedContact.phone);
      authorizedContactRelation.setText(travel.authorizedContact.relationToCardHolder);

      final var reasonPair = findPair(cardControls.getContactReasons(), travel.authorizedContact.contactReason);
      authorizedContactReasons.setSelectedItem(reasonPair);
      if (reasonPair != null && LangUtils.areEqual(OTHER_REASON_CODE, reasonPair.code)) {
        authorizedContactReasonOther.setText(travel.authorizedContact.contactReasonText);
        AndroidUtils.setVisible(authorizedContactReasonOther, true);
      }
    }
    else
      authorizedContactList.setSelectedItem(EMPTY_CONTACT);
    authorizedContactList.setOnSelectionChangedListener(this::onAuthorizedContactSelected);
    authorizedContactReasons.setOnSelectionChangedListener(this::onContactReasonSelected);
    ViewListeners.addTextWatcher(authorizedContactPhone.getEditText(), PhoneNumberFormatter.US_PHONE_WATCHER);

    // These watchers write only while a contact is selected, since choosing the sentinel sets
    // travel.authorizedContact to null.
    ViewListeners.addTextWatcher(authorizedContactPhone.getEditText(), new SimpleTextWatcher() {
      @Override
      public void afterTextChanged(Editable s) {
        if (travel.authorizedContact != null) {
          travel.authorizedContact.phone = s.toString().trim();
          revalidate();
        }
      }
    });
    ViewListeners.addTextWatcher(authorizedContactRelation.getEditText(), new SimpleTextWatcher() {
      @Override
      public void afterTextChanged(Editable s) {
        if (travel.authorizedContact != null)
          travel.authorizedContact.relationToCardHolder = s.toString().trim();
      }
    });
    ViewListeners.addTextWatcher(authorizedContactReasonOther.getEditText(), new SimpleTextWatcher() {
      @Override
      public void afterTextChanged(Editable s) {
        if (travel.authorizedContact != null)
          travel.authorizedContact.contactReasonText = s.toString().trim();
      }
    });
  }

  /**
   * The sentinel clears and hides every contact field and drops the contact from the travel. A
   * real choice stores a new AuthorizedContact built from the option, so later edits go to that
   * object rather than the list item, then fills phone, relation and reason.
   */
  private void onAuthorizedContactSelected(AuthorizedContact contact) {
    if (contact == EMPTY_CONTACT) {
      AndroidUtils.setVisible(authorizedContactFields, false);
      authorizedContactPhone.setText(null);
      authorizedContactPhone.clearError();
      authorizedContactRelation.setText(null);
      authorizedContactReasons.setSelectedItem(null);
      authorizedContactReasonOther.setText(null);
      travel.authorizedContact = null;
      return;
    }

    travel.authorizedContact = new AuthorizedContact(contact);
    AndroidUtils.setVisible(authorizedContactFields, true);
    travel.authorizedContact.phone = applyPhone(authorizedContactPhone, travel.authorizedContact.phone);
    authorizedContactRelation.setText(travel.authorizedContact.relationToCardHolder);
    final var reasonPair = findPair(cardControls.getContactReasons(), travel.authorizedContact.contactReason);
    authorizedContactReasons.setSelectedItem(reasonPair);
    if (reasonPair != null && LangUtils.areEqual(OTHER_REASON_CODE, reasonPair.code)) {
      authorizedContactReasonOther.setText(travel.authorizedContact.contactReasonText);
      AndroidUtils.setVisible(authorizedContactReasonOther, true);
    }
    else {
      authorizedContactReasonOther.setText(null);
      AndroidUtils.setVisible(authorizedContactReasonOther, false);
    }
  }

  /**
   * Requires a selected contact. A null reason clears both reason fields. Any reason other than
   * the other code clears the stored free text and hides the field without emptying it.
   */
  private void onContactReasonSelected(CodeNamePair pair) {
    if (pair == null) {
      AndroidUtils.setVisible(authorizedContactReasonOther, false);
      travel.authorizedContact.contactReason = null;
      travel.authorizedContact.contactReasonText = null;
      return;
    }

    travel.authorizedContact.contactReason = (String) pair.code;
    final boolean isOtherReason = LangUtils.areEqual(OTHER_REASON_CODE, pair.code);
    AndroidUtils.setVisible(authorizedContactReasonOther,  isOtherReason);
    if (!isOtherReason)
      travel.authorizedContact.contactReasonText = null;
  }

  /**
   * Builds one card row with its logo, type name and masked last four digits. Its checkbox is
   * recorded in cardButtonMap for select-all and checked from travel.cardIds. Cards that are not
   * enabled get a desaturated logo and secondary text colour.
   */
  private View createCardView(Card card, Map<Card, CompoundButton> cardButtonMap) {
    final View view = ViewListeners.inflateStyledView(R.layout.cc_item_card, null);
    final var icon = (ImageView) view.findViewById(R.id.cardTypeLogo);
    icon.setImageResource(CardControlHelpers.cardLogoResource(card.cardType));
    final var name = (TextView) view.findViewById(R.id.cardDisplayName);
    name.setText(card.cardTypeName);
    final var cardNumber = (TextView) view.findViewById(R.id.cardNumber);
    cardNumber.setText(StrSubstitutor.replace(ResourceUtils.getString(R.string.cardControlsCardMask), ImmutableMap.of("last4Digits", StringUtils.right(card.number, 4))));
    final var select = (CompoundButton) view.findViewById(R.id.addTravelForCardButton);
    cardButtonMap.put(card, select);
    select.setChecked(travel.cardIds.contains(card.id));
    if (!card.isCardEnabled()) {
      AndroidUtils.setSaturation(icon, ResourceUtils.getFloat(R.dimen.cardControlsCardLogoAlpha));
      name.setTextColor(ResourceUtils.getColor(R.color.textSecondaryOnBackground));
    }
    ViewListeners.setOnCheckedChangeListener(select, () -> onCardChecked(card, select));
    select.setContentDescription(name.getText().toString().concat(",").concat(cardNumber.getText().toString()));

    return view;
  }

  /**
   * ViewScope reports the new check state. A check beyond getMaxCards is undone silently with a
   * toast: with a maximum of two and two ids held, checking a third reverts it. Unchecking removes
   * the id. Either way the all-cards box and validation are refreshed.
   */
  private void onCardChecked(Card card, CompoundButton select) {
    if (ViewScope.isChecked()) {
      if (cardControls.getMaxCards() != null && travel.cardIds.size() >= cardControls.getMaxCards()) {
        ViewListeners.setCheckedSilently(select, false);
        AndroidUtils.showToast((CharSequence) MfmApp.getString(R.string.cardControlsLimitCardsMessage, ImmutableMap.of("maxCards", cardControls.getMaxCards())));
      }
      else {
        travel.cardIds.add(card.id);
      }
    }
    else
      travel.cardIds.remove(card.id);

    updateCardsTask.run();
  }

  /**
   * The all-cards box is checked only when the number of chosen ids equals the number of travel
   * cards, for example three of three.
   */
  private final Runnable updateCardsTask = new Runnable() {
    @Override
    public void run() {
      ViewListeners.setCheckedSilently(allCardsCheckbox, travel.cardIds.size() == getTravelCards().size());
      revalidate();
    }
  };

  /**
   * Returns the first option whose code equals the given code, or null for a null list, a null
   * code or no match.
   */
  private static CodeNamePair<String> findPair(List<CodeNamePair<String>> options, String code) {
    if (options != null && code != null) {
      for (CodeNamePair<String> pair: options)
        if (LangUtils.areEqual(pair.code, code))
          return pair;
    }
    return null;
  }

  private static boolean isValidPhone(String phoneNumber) {
    return phoneNumber != null && PHONE_PATTERN.matcher(phoneNumber).matches();
  }

  /**
   * Strips the number to its digits. A valid result is written to the field, formatted by running
   * the US phone watcher directly on the field text, and that formatted text is returned.
   * Otherwise the field is emptied and given an error (a required message when blank, an
   * invalid-number message otherwise), and the original number is returned unchanged.
   */
  private static String applyPhone(FloatingLabelTextInput field, String phoneNumber) {
    String nonDigits = TextUtil.digitsOnly((CharSequence) phoneNumber);
    if (ScheduleTravelFragment.isValidPhone(nonDigits)) {
      field.clearError();
      field.setText(nonDigits);
      PhoneNumberFormatter.US_PHONE_WATCHER.afterTextChanged(field.getEditableText());
      return field.getEditableText().toString();
    }
    else {
      field.setText("");
      field.setError(StringUtils.isBlank(phoneNumber) ?
          ResourceUtils.getString(R.string.cardControlsPreferredAndAuthorizedContactContactNumberError) :
          MfmApp.getString(R.string.cardControlsPhoneNumberIsNotValidError, "phoneNumber", phoneNumber));
      return phoneNumber;
    }
  }

  /**
   * The read-only counterpart: formatted text for valid numbers, the raw value otherwise.
   */
  private static void showPhone(TextView label, String phoneNumber) {
    String nonDigits = TextUtil.digitsOnly((CharSequence) phoneNumber);
    label.setText(ScheduleTravelFragment.isValidPhone(nonDigits) ? PhoneNumberFormatter.format(nonDigits) : phoneNumber);
  }

  /**
   * Any destination with a state makes the answer false at once. Otherwise it is true when some
   * entry's country equals the code. For example, two stateless entries, one with the code and one
   * without, give true; adding a single state entry makes it false.
   */
  private static boolean containsCountry(List<Destination> destinations, String code) {
    boolean hasSelectedCountry = false;
    for (Destination destination : destinations) {
      if (StringUtils.isNotEmpty(destination.state))
        return false;
      if (destination.country.equals(code))
        hasSelectedCountry = true;
    }
    return hasSelectedCountry;
  }

  /**
   * A null maximum means that dimension has no limit.
   */
  private boolean hasLimits() {
    return cardControls.getMaxStates() != null || cardControls.getMaxCountries() != null;
  }

  /**
   * Without the mode choice, the message depends on which maximum is set; with it, the message
   * follows the mode. A missing maximum is filled in as an empty string.
   */
  private void updateLimitMessage() {
    CharSequence message;
    if (!cardControls.hasInternationalOrDomesticDestination()) {
      if (cardControls.getMaxCountries() == null)
        message = ResourceUtils.getString(R.string.cardControlsLimitStatesWithMultipleCountriesMessage);
      else
      if (cardControls.getMaxStates() == null)
        message = ResourceUtils.getString(R.string.cardControlsLimitCountriesWithMultipleStatesMessage);
      else
        message = ResourceUtils.getString(R.string.cardControlsLimitCountriesAndStatesMessage);
    }
    else
    if (!countryMode)
      message = ResourceUtils.getString(R.string.cardControlsLimitStatesMessage);
    else
      message = ResourceUtils.getString(R.string.cardControlsLimitCountriesMessage);

    countriesAndStatesLimitMessage.setText(MfmApp.formatString(message, ImmutableMap.of(
        "maxStates", ObjectUtils.defaultIfNull(cardControls.getMaxStates(), ""),
        "maxCountries", ObjectUtils.defaultIfNull(cardControls.getMaxCountries(), "")))
    );
  }

  /**
   * Rebuilds the card panel from scratch on every call, with a divider margin above each card
   * after the first. The all-cards box shows only for more than one card when all fit under the
   * maximum; the limit message shows when they do not. A lone card is checked and disabled so it
   * cannot be deselected.
   */
  private void renderCards() {
    cardsPanel.removeAllViews();
    final List<Card> cards = getTravelCards();

    Map<Card, CompoundButton> cardButtonMap = new HashMap<>();
    for (int i = 0; i < cards.size(); i++) {
      View view = createCardView(cards.get(i), cardButtonMap);
      LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
      if (i > 0)
        params.topMargin = getResources().getDimensionPixelSize(R.dimen.divider);
      cardsPanel.addView(view, params);
    }

    AndroidUtils.setVisible(allCardsCheckbox, (cards.size() > 1 && (cardControls.getMaxCards() == null || cards.size() <= cardControls.getMaxCards())));
    AndroidUtils.setVisible(cardsLimitMessage, cardControls.getMaxCards() != null && cards.size() > cardControls.getMaxCards());
    cardsLimitMessage.setText(MfmApp.getString(R.string.cardControlsLimitCardsMessage, ImmutableMap.of("maxCards", ObjectUtils.defaultIfNull(cardControls.getMaxCards(), ""))));
    selectedCardsLabel.setText((cards.size() > 1 ? R.string.cardControlsSelectedCardsLabel : R.string.cardControlsSelectedCardLabel));

    if (cards.size() > 1) {
      allCardsCheckbox.setChecked(travel.cardIds.size() == cards.size());
      ViewListeners.setOnCheckedChangeListener(allCardsCheckbox, () -> selectAllCards(cards, cardButtonMap));
    }
    else if (CollectionUtils.isNotEmpty(cardButtonMap.values())) {
      final var only = cardButtonMap.get(cards.get(0));
      only.setEnabled(false);
      only.setChecked(true);
    }
  }

  /**
   * Clears the ids, then adds every card when the box is checked, setting each card box silently
   * to match. The box only shows when all travel cards fit under getMaxCards, so this cannot pass
   * the limit.
   */
  private void selectAllCards(List<Card> cards, Map<Card, CompoundButton> cardCheckMap) {
    travel.cardIds.clear();
    for (Card card : cards) {
      if (ViewScope.isChecked())
        travel.cardIds.add(card.id);
      ViewListeners.setCheckedSilently(cardCheckMap.get(card), ViewScope.isChecked());
    }

    updateCardsTask.run();
  }

  /**
   * Holds only which date it sets, never the fragment itself; the fragment is found again when the
   * date is applied.
   */
  static class DateSelectionListener implements com.cylavel.common.lang.Functions.Consumer2 {
    @Override
    public void accept(Object arg) {
      onDateSelected((Calendar) arg);
    }

    DateSelectionListener(boolean begin) {
      this.isBegin = begin;
    }

    /**
     * Waits until the activity state is ready, then finds the current fragment through
     * findInstance and skips the update if none is found.
     */
    public void onDateSelected(Calendar date) {
      EnhancedActivity activity = ResourceUtils.getCurrentActivity();
      activity.getState().runWhenReady(() -> applyDate(activity, date));
    }

    private void applyDate(EnhancedActivity activity, Calendar date) {
      final var fragment = ScheduleTravelFragment.findInstance(activity);
      if (fragment != null) {
        if (isBegin)
          fragment.onBeginDateSelected(date);
        else
          fragment.onEndDateSelected(date);
      }
    }

    /**
     * True routes the picked date to the begin date, false to the end date.
     */
    final boolean isBegin;
  }
}
