/*
 * Holds one member's card control data and performs the card and travel requests that change it.
 * settingsTask fetches settings and fills the card, state and country lists plus the settings
 * object. travelsTask fetches travels and waits on settings before it finishes. The backing lists
 * are exposed to callers only through unmodifiable views. Each mutating request posts JSON, parses
 * the reply, and applies the result on the main thread, waiting for it to finish. Enabling or
 * disabling a card marks the data dirty, and refreshIfDirty then reloads settings. The settings
 * accessors read the last loaded settings.
 */
package com.cylavel.mfm.card_controls;

import com.google.common.collect.ImmutableMap;
import com.cylavel.common.android.AndroidUtils;
import com.cylavel.common.android.ResourceLoader;
import com.cylavel.common.android.ResultFuture;
import com.cylavel.common.android.UnaryOperation;
import com.cylavel.common.android.context.ActivityContext;
import com.cylavel.common.lang.CollectionUtils2;
import com.cylavel.common.lang.Logger2;
import com.cylavel.mfm.CodeNamePair;
import com.cylavel.mfm.MfmBaseRequest;
import com.cylavel.mfm.MwApiClient;
import com.cylavel.mfm.MwResponse;
import com.cylavel.mfm.ServiceStatus;
import com.cylavel.mfm.auth.MemberScoped;
import com.cylavel.mfm.card_controls.json.ActivationKind;
import com.cylavel.mfm.card_controls.json.AuthorizedContact;
import com.cylavel.mfm.card_controls.json.AvailableFeature;
import com.cylavel.mfm.card_controls.json.BillingAddress;
import com.cylavel.mfm.card_controls.json.Card;
import com.cylavel.mfm.card_controls.json.CardActivationData;
import com.cylavel.mfm.card_controls.json.CardResponse;
import com.cylavel.mfm.card_controls.json.CardType;
import com.cylavel.mfm.card_controls.json.Destination;
import com.cylavel.mfm.card_controls.json.DestinationTravelFeature;
import com.cylavel.mfm.card_controls.json.PinChangeMode;
import com.cylavel.mfm.card_controls.json.PreferredContact;
import com.cylavel.mfm.card_controls.json.SetPinData;
import com.cylavel.mfm.card_controls.json.Settings;
import com.cylavel.mfm.card_controls.json.SettingsResponse;
import com.cylavel.mfm.card_controls.json.Travel;
import com.cylavel.mfm.card_controls.json.TravelFeatures;
import com.cylavel.mfm.card_controls.json.TravelResponse;
import com.cylavel.mfm.card_controls.json.Validation;
import org.apache.commons.lang3.BooleanUtils;
import org.apache.commons.lang3.StringUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.inject.Inject;

/**
 * Loads and caches card control data and performs card and travel operations.
 */
@MemberScoped
public class CardControlService extends MfmBaseRequest {
   static final int NO_CARDS_ERROR_CODE = 40301;
   private static final Logger2 log = Logger2.LogFactory.create();

   /**
    * Initial value of selectedCountry, and the code searched for among the loaded countries. The
    * static block sets both its code and its name.
    */
   public static final CodeNamePair<String> DEFAULT_COUNTRY = new CodeNamePair<>();

   static {
      DEFAULT_COUNTRY.code = "USA";
      DEFAULT_COUNTRY.name = "USA";
   }

   /**
    * Backing list for cards; it is replaced wholesale by replaceCards or edited per card by
    * updateCard and removeCard.
    */
   protected final List<Card> cardList = new ArrayList<>();

   /**
    * A read-only view over cardList, so it shows later changes to that list without being
    * modifiable by callers.
    */
   public final List<Card> cards = Collections.unmodifiableList(cardList);

   protected final List<Travel> travelList = new ArrayList<>();

   final List<Travel> travels = Collections.unmodifiableList(travelList);

   protected final List<CodeNamePair<String>> stateList = new ArrayList<>();

   final List<CodeNamePair<String>> states = Collections.unmodifiableList(stateList);

   protected final List<CodeNamePair<String>> countryList = new ArrayList<>();

   final List<CodeNamePair<String>> countries = Collections.unmodifiableList(countryList);

   /**
    * Starts as DEFAULT_COUNTRY and is replaced after each settings load by the loaded country
    * whose code matches it ignoring case. If no loaded country matches, it keeps its previous
    * value.
    */
   @Nonnull
   CodeNamePair<String> selectedCountry = DEFAULT_COUNTRY;

   /**
    * Set after a card is enabled or disabled; cleared whenever the card list is replaced.
    */
   boolean cardsDirty;

   protected boolean activationAvailable;
   /**
    * Set when settings loading fails with MemberHasNoCardsException, and cleared only by
    * clearMemberHasNoCards.
    */
   protected boolean memberHasNoCards;

   /**
    * Last loaded settings; null before the first load and after a no-cards result.
    */
   private Settings settings;

   @Inject
   protected CardControlService() {
      super("CardControlService");
   }

   /**
    * Posts to the Visa/MLC Enroll or Deenroll endpoint. It returns true only for an "Info"
    * severity. Any exception, including one from a null severity, is logged and yields false.
    */
   private boolean setVisaEnrollment(String cardId, boolean enroll) {
      try {
         MwResponse rs = requestAs(
               postJson(null, "Visa/MLC/" + (enroll ? "Enroll" : "Deenroll"), toJsonObject(ImmutableMap.of("CardId", cardId))),
               MwResponse.class
         );
         if (rs.messageSeverity.equals("Info")) {
            log.info((enroll ? "Enroll" : "Deenroll") + " " + cardId);
            return true;
         } else {
            log.e(rs.message + (StringUtils.isBlank(rs.details) ? "" : " " + rs.details));
         }
      } catch (Exception ex) {
         log.e(ex);
      }

      return false;
   }

   void refreshIfDirty() {
      if (cardsDirty) {
         // Blocks on the settings loader, which replaces the card list and so clears the flag.
         getSettingsTaskForUpdate().getOrLoad();
      }
   }

   public boolean isActivationAvailable() {
      return activationAvailable;
   }

   /**
    * Needs travel settings to be present and at least one card offering the TRAVEL feature.
    */
   boolean hasTravelCard() {
      if (hasTravels()) {
         for (Card card : cardList) {
            if (card.hasAvailableFeature(AvailableFeature.TRAVEL)) {
               return true;
            }
         }
      }
      return false;
   }

   /**
    * id must not be null. The cast is unchecked, so a wrong T fails only where the caller uses the
    * result.
    */
   @Nullable
   <T extends Card> T findCard(String id) {
      for (Card card : cardList) {
         if (id.equals(card.id)) {
            return (T) card;
         }
      }

      return null;
   }

   void updateCard(Card update) {
      Card card = findCard(update.id);
      if (card != null) {
         // Replaces the card at its existing index so list order is kept; an unknown id is
         // ignored.
         cardList.set(cardList.indexOf(card), update);
      }
   }

   void removeCard(String id) {
      Card card = findCard(id);
      if (card != null) {
         cardList.remove(card);
      }
   }

   @Nonnull
   CodeNamePair<String> getSelectedCountry() {
      return selectedCountry;
   }

   /**
    * A null destination country matches neither comparison, so it gives false.
    */
   public boolean matchesSelectedCountry(Destination d) {
      return getSelectedCountry().code.equals(d.country)
             || getSelectedCountry().code.equalsIgnoreCase(d.country);
   }

   /**
    * Search order is states, then countries, then the selected country. States are tried only when
    * the destination has a state, matching either the code exactly or the name ignoring case. For
    * example, a destination with state "TX" returns the loaded state entry with code "TX" even if
    * its country also matches. The result is null when nothing matches.
    */
   @Nullable
   CodeNamePair<String> findMatchingRegion(Destination d) {
      if (d.state != null) {
         for (CodeNamePair<String> s : states) {
            if (s.code.equals(d.state)
                || s.name.equalsIgnoreCase(d.state)) {
               return s;
            }
         }
      }

      for (CodeNamePair<String> c : countries) {
         if (c.code.equals(d.country)
             || c.name.equalsIgnoreCase(d.country)) {
            return c;
         }
      }

      CodeNamePair<String> s = getSelectedCountry();
      if (s.code.equals(d.country) || s.name.equalsIgnoreCase(d.country)) {
         return s;
      }

      return null;
   }

   @Nullable
   Destination destinationForCountryName(@Nullable String countryName) {
      if (StringUtils.isEmpty(countryName)) {
         return null;
      }

      Destination destination;
      // Matches the name ignoring case and returns a destination holding only the country code,
      // with no state.
      for (CodeNamePair<String> country : countries) {
         if (country.name.equalsIgnoreCase(countryName)) {
            destination = new Destination();
            destination.country = country.code;
            return destination;
         }
      }

      return null;
   }

   @Nullable
   Destination destinationForStateName(@Nullable String stateName) {
      if (StringUtils.isEmpty(stateName)) {
         return null;
      }

      Destination destination;
      // The state list is not tied to a country, so the destination is assigned the currently
      // selected country's code.
      for (CodeNamePair<String> state : states) {
         if (state.name.equalsIgnoreCase(stateName)) {
            destination = new Destination();
            destination.country = getSelectedCountry().code;
            destination.state = state.code;
            return destination;
         }
      }

      return null;
   }

   /**
    * Without a state this returns the country's display name, or the raw code when it is not in
    * the loaded list. With a state it returns the state name plus the selected country. For
    * example, state "TX" named "Texas" with a selected country named "USA" gives "Texas, USA".
    */
   @Nullable
   CharSequence describeDestination(@Nullable Destination d) {
      if (d == null) {
         return null;
      }

      CodeNamePair<String> c = CollectionUtils2.findFirstByKey(countries, $ -> $.code, d.country);

      if (d.state == null) {
         return c == null ? d.country : c.name;
      }

      CodeNamePair<String> s = CollectionUtils2.findFirstByKey(states, $ -> $.code, d.state);

      String r = s == null ? d.state : s.name;
      // The country suffix is skipped when the state text already contains the selected country's
      // name, ignoring case.
      if (!StringUtils.containsIgnoreCase(r, getSelectedCountry().name)) {
         r = r.concat(", ").concat(getSelectedCountry().name);
      }

      return r;
   }

   /**
    * Enrolls enabled Visa cards when enroll is set and de-enrolls the others; on return cardIds holds
    * the ids that remain enrolled.
    */
   public void updateEnrollment(boolean enroll, Set<String> cardIds) {
      //refresh settingsTask if it isn't reloaded before
      if (!getSettingsTaskForUpdate().isFinished()) {
         // A prefetch is requested only while the settings loader has not finished, so the card
         // snapshot may still come from an earlier load.
         getSettingsTaskForUpdate().prefetch();
      }

      List<Card> cards = new ArrayList<>();
      // The apply methods change the card list on the main thread, so the snapshot is taken there
      // and the loop below reads only the copy.
      AndroidUtils.runOnMainThreadAndWait(() -> copyCards(cards));
      // The incoming ids are the currently enrolled set; cardIds is emptied and rebuilt with the
      // ids still enrolled after this call.
      Set<String> toDisenroll = new HashSet<>(cardIds);
      cardIds.clear();

      // Example: with {A, B} enrolled, where A is an enabled Visa card, B is a disabled Visa card
      // and C is an enabled Visa card not in the set: A stays, B is de-enrolled (and kept if that
      // fails), and C is enrolled (and added if that succeeds). The result is {A, C}.
      if (enroll) {
         for (Card card : cards) {
            // Non-Visa cards are skipped, so their ids stay in toDisenroll and are de-enrolled
            // below.
            if (card.cardType != CardType.VISA) {
               continue;
            }

            if (toDisenroll.contains(card.id)) {
               if (card.isCardEnabled()) {
                  cardIds.add(card.id);
               } else {
                  if (!setVisaEnrollment(card.id, false)) {
                     cardIds.add(card.id);
                  }
               }

               toDisenroll.remove(card.id);
            } else {
               if (card.isCardEnabled()) {
                  if (setVisaEnrollment(card.id, true)) {
                     cardIds.add(card.id);
                  }
               }
            }
         }
      }

      // Ids left over are de-enrolled, which covers every id when enroll is false and ids not
      // found among the cards. Any id whose de-enrollment fails stays in cardIds.
      for (String id : toDisenroll) {
         if (!setVisaEnrollment(id, false)) {
            cardIds.add(id);
         }
      }
   }

   private void copyCards(List<Card> cards) {
      cards.addAll(this.cards);
   }

   public boolean isMemberHasNoCards() {
      return memberHasNoCards;
   }

   public void clearMemberHasNoCards() {
      memberHasNoCards = false;
   }

   /**
    * Joins country and state with one space, using "" for an empty part. For example, USA/TX gives
    * "USA TX" and a country-only destination gives the country followed by a trailing space.
    */
   static ArrayList<String> toDisplayStrings(List<Destination> destinations) {
      ArrayList<String> result = new ArrayList<>();

      for (Destination d : destinations) {
         result.add(
               (StringUtils.isEmpty(d.country) ? "" : d.country) +
               ' ' +
               (StringUtils.isEmpty(d.state) ? "" : d.state)
         );
      }

      return result;
   }

   /**
    * Both getters return the same loader.
    */
   public ResourceLoader getSettingsTask() {
      return settingsTask;
   }

   public ResourceLoader getSettingsTaskForUpdate() {
      return settingsTask;
   }

   /**
    * onLoadBody fetches and parses the Settings response. onLoadAsyncBody then applies it in
    * order: settings, activation availability, cards, states and countries sorted by name, and
    * finally the selected country.
    */
   private final ResourceLoader settingsTask = new ResourceLoader() {
      SettingsResponse response;

      @Override
      protected void onLoadBody() {
         String json = getString(null, "Settings");
         response = MwApiClient.parseJson(json, SettingsResponse.class);
      }

      @Override
      protected void onLoadAsyncBody() {
         settings = response.settings;

         // Activation counts as available only when at least one activation kind is listed.
         activationAvailable = settings.cards != null
                               && settings.cards.activate != null
                               && CollectionUtils2.isNotEmpty(settings.cards.activate.kinds);

         replaceCards(response.cards);

         stateList.clear();
         stateList.addAll(settings.dictionaries.states);
         Collections.sort(stateList, CodeNamePair.NAME_COMPARATOR);

         countryList.clear();
         countryList.addAll(settings.dictionaries.countries);
         Collections.sort(countryList, CodeNamePair.NAME_COMPARATOR);

         for (CodeNamePair<String> country : countryList) {
            if (DEFAULT_COUNTRY.code.equalsIgnoreCase(country.code)) {
               selectedCountry = country;
               break;
            }
         }
      }

      @Override
      protected void onCompleteBody() {
         // A member without cards is not treated as an error: remember it and drop the loaded data
         if (getLastError() instanceof MemberHasNoCardsException) {
            // The error is cleared, the flag is set, and all loaded data is dropped, so no cards
            // or travels from an earlier load remain.
            clearError();
            memberHasNoCards = true;
            settings = null;
            cardList.clear();
            travelList.clear();
         }
      }
   };

   private final ResourceLoader travelsTask = new ResourceLoader() {
      TravelResponse response;

      @Override
      protected void onLoadBody() {
         // Settings loading is requested before the travels request, and its result is waited for
         // only after the travels response has been parsed.
         ResultFuture scope = settingsTask.getOrLoad();

         String json = getString(ServiceStatus.CC_GET_TRAVELS, "Travels");
         response = MwApiClient.parseJson(json, TravelResponse.class);

         scope.get();
      }

      @Override
      protected void onLoadAsyncBody() {
         travelList.clear();
         travelList.addAll(response.travels);
      }
   };

   public ResourceLoader getTravelsTask() {
      return travelsTask;
   }

   /**
    * doWork posts the activation and keeps the parsed response in the shared field, which onFinish
    * then applies. onFinish therefore relies on doWork having completed first.
    */
   public UnaryOperation<CardActivationData> activateCardTask() {
      return new UnaryOperation<CardActivationData>() {
         SettingsResponse response;

         @Override
         protected void onFinish(CardActivationData param) {
            applyActivation(param);
         }

         @Override
         protected void doWork(CardActivationData param) {
            requestActivation(param);
         }

         protected void requestActivation(CardActivationData d) {
            String json = postJson(ServiceStatus.CC_ACTIVATE_CARD, "ActivateCard", toJsonObject(d));
            response = MwApiClient.parseJson(json, SettingsResponse.class);
         }

         protected void applyActivation(CardActivationData d) {
            replaceCards(response.cards);
            // Only the activation section of the current settings is replaced; the rest of the
            // loaded settings is kept.
            settings.cards.activate = response.settings.cards.activate;

            cardsDirty = false;

            // The flush is scheduled once the new card list is in place.
            ActivityContext.scheduleFlush();
         }
      };
   }

   boolean isNewTravelAsTab() {
      return settings != null && settings.travels != null && settings.travels.newTravelAsTab;
   }

   /**
    * The three limit getters return null until travel settings with a limits section are loaded.
    */
   @Nullable
   Integer getMaxCountries() {
      return settings != null && settings.travels != null && settings.travels.limits != null
             ? settings.travels.limits.maxCountries
             : null;
   }

   @Nullable
   Integer getMaxStates() {
      return settings != null && settings.travels != null && settings.travels.limits != null
             ? settings.travels.limits.maxStates
             : null;
   }

   @Nullable
   Integer getMaxCards() {
      return settings != null && settings.travels != null && settings.travels.limits != null
             ? settings.travels.limits.maxCards
             : null;
   }

   @Nullable
   String getTravelDisclaimer() {
      return settings != null && settings.travels != null ? settings.travels.disclaimer : null;
   }

   @Nullable
   private TravelFeatures getTravelFeatures() {
      return settings != null && settings.travels != null ? settings.travels.features : null;
   }

   /**
    * Each travel permission needs its feature entry to be present and its isEnabled value to be
    * exactly true; a null isEnabled counts as false.
    */
   boolean canAddTravel() {
      return getTravelFeatures() != null &&
             getTravelFeatures().add != null &&
             BooleanUtils.isTrue(getTravelFeatures().add.isEnabled);
   }

   boolean canModifyTravel() {
      return getTravelFeatures() != null &&
             getTravelFeatures().modify != null &&
             BooleanUtils.isTrue(getTravelFeatures().modify.isEnabled);
   }

   boolean canDeleteTravel() {
      return getTravelFeatures() != null &&
             getTravelFeatures().delete != null &&
             BooleanUtils.isTrue(getTravelFeatures().delete.isEnabled);
   }

   boolean hasCards() {
      return settings != null && settings.cards != null;
   }

   boolean hasTravels() {
      return settings != null && settings.travels != null;
   }

   /**
    * These three checks read the features section without testing it for null.
    */
   boolean hasTravelPurpose() {
      return settings != null && settings.travels != null && settings.travels.features.purpose != null;
   }

   boolean hasPreferredContact() {
      return settings != null && settings.travels != null && settings.travels.features.preferredContact != null;
   }

   boolean hasAuthorizedContact() {
      return settings != null && settings.travels != null && settings.travels.features.authorizedContact != null;
   }

   /**
    * False when any level of the settings chain is missing, so lacksInternationalDestination is
    * then true.
    */
   boolean hasInternationalOrDomesticDestination() {
      return settings != null &&
             settings.travels != null &&
             settings.travels.features != null &&
             settings.travels.features.destination != null &&
             settings.travels.features.destination.type == DestinationTravelFeature.Type.INTERNATIONAL_OR_DOMESTIC;
   }

   boolean lacksInternationalDestination() {
      return !hasInternationalOrDomesticDestination();
   }

   List<ActivationKind> getActivationKinds() {
      return settings != null && settings.cards != null && settings.cards.activate != null
             ? settings.cards.activate.kinds
             : null;
   }

   /**
    * Checked only for cards offering the PIN feature; the card's changePin validation list decides
    * whether SSN or CVV is required.
    */
   boolean requiresSsnForPin(Card c) {
      return c.hasAvailableFeature(AvailableFeature.PIN) && c.features.changePin.validation.contains(Validation.SSN);
   }

   boolean requiresCvvForPin(Card c) {
      return c.hasAvailableFeature(AvailableFeature.PIN) && c.features.changePin.validation.contains(Validation.CVV);
   }

   /**
    * Null for cards without the PIN feature.
    */
   PinChangeMode getPinChangeMode(Card c) {
      return c.hasAvailableFeature(AvailableFeature.PIN) ? c.features.changePin.mode : null;
   }

   String getCardCannotBeEnabledMessage() {
      return settings.cards != null ? settings.cards.cardCanNotBeEnabledMessage : null;
   }

   /**
    * Both travel validation checks are false while settings, travels or the validation list is
    * missing.
    */
   boolean requiresTravelSsn() {
      return settings != null &&
             settings.travels != null &&
             settings.travels.validation != null &&
             settings.travels.validation.contains(Validation.SSN);
   }

   boolean requiresTravelCvv() {
      return settings != null &&
             settings.travels != null &&
             settings.travels.validation != null &&
             settings.travels.validation.contains(Validation.CVV);
   }

   boolean isPreferredContactEditable() {
      return settings.travels != null &&
             settings.travels.features.preferredContact != null &&
             BooleanUtils.isTrue(settings.travels.features.preferredContact.isEditable);
   }

   boolean isPurposeEditable() {
      return settings.travels != null &&
             settings.travels.features.purpose != null &&
             BooleanUtils.isTrue(settings.travels.features.purpose.isEditable);
   }

   PreferredContact getPreferredContactOptions() {
      return settings.dictionaries != null
             ? settings.dictionaries.preferredContact
             : null;
   }

   List<AuthorizedContact> getAuthorizedContactOptions() {
      return settings.dictionaries != null
             ? settings.dictionaries.authorizedContacts
             : null;
   }

   List<CodeNamePair<String>> getContactReasons() {
      return settings.dictionaries != null
             ? settings.dictionaries.contactReasons
             : null;
   }

   List<CodeNamePair<String>> getPurposes() {
      return settings.dictionaries != null
             ? settings.dictionaries.purposes
             : null;
   }

   /**
    * The reply carries the full card list, which replaces the current one on the main thread
    * before a flush is scheduled.
    */
   void updateBillingAddress(String cardId, BillingAddress billingAddress) {
      String json = postJson(ServiceStatus.CC_UPDATE_BILLING_ADDRESS, "Card/SetBillingAddress",
                             toJsonObject(ImmutableMap.of("CardId", cardId, "BillingAddress", billingAddress)));
      SettingsResponse rs = parseJson(json, SettingsResponse.class);
      AndroidUtils.runOnMainThreadAndWait(() -> applySettingsResponse(rs));
   }

   private void applySettingsResponse(SettingsResponse r) {
      replaceCards(r.cards);
      ActivityContext.scheduleFlush();
   }

   void setPin(SetPinData d) {
      // These three requests ignore the response body, so the local card list is not updated by
      // them.
      postJson(ServiceStatus.CC_SET_PIN, "Card/SetPin", toJsonObject(d));
   }

   void markLostAndReorder(String cardId) {
      postJson(ServiceStatus.CC_UPDATE_MARK_AS_LOST_AND_REORDER, "Card/ReorderNew", toJsonObject(ImmutableMap.of("CardId", cardId)));
   }

   void reorderSame(String cardId) {
      postJson(ServiceStatus.CC_REORDER_SAME, "Card/ReorderSame", toJsonObject(ImmutableMap.of("CardId", cardId)));
   }

   void markLost(String cardId) {
      postJson(ServiceStatus.CC_UPDATE_MARK_AS_LOST_WITHOUT_REORDERING, "Card/MarkLost", toJsonObject(ImmutableMap.of("CardId", cardId)));
   }

   /**
    * The server returns the updated card, which replaces the local copy with the same id.
    */
   void setDailyLimit(String cardId, double l) {
      String json = postJson(ServiceStatus.CC_UPDATE_DAILY_LIMIT, "Card/SetDailyLimit",
                             toJsonObject(ImmutableMap.of("CardId", cardId, "Limit", l)));
      Card c = parseJson(json, CardResponse.class).card;
      AndroidUtils.runOnMainThreadAndWait(() -> applyCard(c));
   }

   private void applyCard(Card c) {
      updateCard(c);
   }

   void setCardEnabled(String cardId, boolean enable) {
      // The status code follows enable, while the endpoint stays the same for both directions.
      String json = postJson(enable ? ServiceStatus.CC_ENABLE_CARD : ServiceStatus.CC_DISABLE_CARD,
                             "Card/SetStatus", toJsonObject(ImmutableMap.of("CardId", cardId, "Status", enable)));
      Card c = parseJson(json, CardResponse.class).card;
      AndroidUtils.runOnMainThreadAndWait(() -> applyCardChange(c));
   }

   private void applyCardChange(Card c) {
      updateCard(c);
      // Marks the data dirty so a later refreshIfDirty reloads settings.
      cardsDirty = true;
   }

   private <T> T requestAs(@Nullable String json, Class<T> responseClass) {
      return parseJson(json, responseClass);
   }

   void saveTravel(Travel t, @Nullable String ssn, @Nullable String cvv) {
      // A travel without an id is added, otherwise modified. For example, a new travel with a null
      // travelId posts to Travels/Add under CC_ADD_TRAVEL.
      TravelResponse response = requestAs(
            postJson(t.travelId == null ? ServiceStatus.CC_ADD_TRAVEL : ServiceStatus.CC_MODIFY_TRAVEL,
                     t.travelId == null ? "Travels/Add" : "Travels/Modify",
                     toJsonObject(ImmutableMap.of("Travel", t, "Ssn", ssn, "Cvv2", cvv))
            ),
            TravelResponse.class
      );
      AndroidUtils.runOnMainThreadAndWait(() -> applyTravels(response));
      // Settings are reloaded after the returned travel list has been applied.
      settingsTask.execute(null);
   }

   private void applyTravels(TravelResponse r) {
      travelList.clear();
      travelList.addAll(r.travels);
   }

   void cancelTravel(Travel t) {
      TravelResponse rs = requestAs(postJson(ServiceStatus.CC_CANCEL_TRAVEL, "Travels/Delete", toJsonObject(ImmutableMap.of("TravelId", t.travelId))),
                                                                             TravelResponse.class);
      // Unlike saveTravel, this path also schedules a flush before settings are reloaded.
      AndroidUtils.runOnMainThreadAndWait(() -> applyTravelsAndRefresh(rs));
      settingsTask.execute(null);
   }

   private void applyTravelsAndRefresh(TravelResponse r) {
      travelList.clear();
      travelList.addAll(r.travels);
      ActivityContext.scheduleFlush();
   }

   /**
    * Clears the dirty flag, since the list now matches the server.
    */
   private void replaceCards(List<Card> source) {
      cardList.clear();
      cardList.addAll(source);
      cardsDirty = false;
   }

   @Override
   protected void handleApiError(MwResponse.MwError error) {
      // This error type is turned into MemberHasNoCardsException, which settingsTask's completion
      // step recognises. All other errors go to the base handler.
      if (error.type == MwResponse.MwErrorType.MemberHasNoCardsError) {
         throw new MemberHasNoCardsException();
      }

      super.handleApiError(error);
   }
}
