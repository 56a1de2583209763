/*
 * Static helpers for the card controls screens. They mask card ids, pick logo and accessibility
 * resources for a card type, check entry lengths, and validate a new PIN against its repeat while
 * setting error messages on both input fields. They also match travel destinations and delete a
 * travel through a background task that reports the outcome to analytics. The class holds no state
 * and cannot be instantiated.
 */
package com.cylavel.mfm.card_controls;

import android.text.Editable;

import com.cylavel.common.android.ResourceUtils;
import com.cylavel.common.lang.CollectionUtils2;
import com.cylavel.common.lang.LangUtils;
import com.cylavel.mfm.ViewAnalytics;
import com.cylavel.mfm.analytics.AnalyticsMetaEvent;
import com.cylavel.mfm.analytics.AnalyticsMetaField;
import com.cylavel.mfm.analytics.Analytics2;
import com.cylavel.mfm.analytics.EventType;
import com.cylavel.mfm.card_controls.json.CardType;
import com.cylavel.mfm.card_controls.json.Destination;
import com.cylavel.mfm.card_controls.json.Travel;
import com.cylavel.mfm.ui.FloatingLabelTextInput;
import com.cylavel.ofxclmobile.R;
import org.apache.commons.lang3.StringUtils;

import java.util.Collection;

import javax.annotation.Nullable;

public class CardControlHelpers {
   private CardControlHelpers() {}

   /**
    * Keeps at most the last four characters after an ellipsis and a space. For example
    * "0123456789" gives "… 6789", a two-character id is kept whole, and null gives "… unknown".
    */
   public static String maskCardId(@Nullable String cardId) {
      return "\u2026 " + (cardId == null ? "unknown" : StringUtils.right(cardId, 4));
   }

   /**
    * Any type other than the four listed, including null, falls back to the generic card logo.
    */
   static int cardLogoResource(CardType t) {
      return t == CardType.VISA ? R.drawable.card_visa
             : t == CardType.MASTERCARD ? R.drawable.card_mastercard
               : t == CardType.AMERICANEXPRESS ? R.drawable.card_amex
                 : t == CardType.DISCOVERY ? R.drawable.card_discovery : R.drawable.card_controls_other_logo;
   }

   /**
    * Uses the same type chain as cardLogoResource, so a logo and its description come from one
    * type. Unlisted or null types get the unknown-card description.
    */
   static int cardAccessibilityDescription(CardType t) {
      return t == CardType.VISA ? R.string.cardControlsVisaCardAccessibilityDescription
             : t == CardType.MASTERCARD ? R.string.cardControlsMasterCardAccessibilityDescription
               : t == CardType.AMERICANEXPRESS ? R.string.cardControlsAmericanExpressCardAccessibilityDescription
                 : t == CardType.DISCOVERY ? R.string.cardControlsDiscoveryCardAccessibilityDescription
                   : R.string.cardControlsUnknownCardAccessibilityDescription;
   }


   /**
    * Checks only the length, not which characters are present; null gives false.
    */
   static boolean isFourDigits(CharSequence s) {
      return s != null && s.length() == 4;
   }

   /**
    * Accepts lengths 3 and 4 only; null gives false.
    */
   static boolean isThreeOrFourDigits(CharSequence s) {
      return s != null && (s.length() == 3 || s.length() == 4);
   }

   /**
    * Returns true only when both fields pass every check. A failing field gets its error message.
    * The repeat field's error is cleared only once both entries are present and equal, and the new
    * PIN can still receive an invalid-PIN error after its error was cleared.
    */
   static boolean validateNewPin(FloatingLabelTextInput newPin, FloatingLabelTextInput repeat) {
      Editable p1 = newPin.getEditableText();
      Editable p2 = repeat.getEditableText();

      boolean success = true;

      // The new PIN needs at least four characters; empty or shorter input is reported as
      // required.
      if (!StringUtils.isEmpty(p1) && p1.length() >= 4) {
         newPin.clearError();
      } else {
         newPin.setError(ResourceUtils.getString(R.string.cardControlsFieldRequired));
         success = false;
      }
      if (StringUtils.isEmpty(p2)) {
         repeat.setError(ResourceUtils.getString(R.string.cardControlsFieldRequired));
         success = false;
      }
      // Compared only when both checks above passed, which also means p1 is not null here.
      if (success && !(p1.toString().equals(p2.toString()))) {
         repeat.setError(ResourceUtils.getString(R.string.cardControlsConfirmPinFailed));
         success = false;
      } else if (success) {
         repeat.clearError();
      }
      if (success) {
         // Rejects PINs whose characters each step up by exactly one, such as 1234, and PINs whose
         // characters are all the same, such as 1111.
         boolean twoAdjacentDifferDigits = false;

         // The flag stays false only for an ascending run. For 1234 every difference is 1, so the
         // loop never sets it.
         for (int i = 1; i < p1.length(); i++) {
            if (p1.charAt(i) - p1.charAt(i - 1) != 1) {
               twoAdjacentDifferDigits = true;
               break;
            }
         }
         if (twoAdjacentDifferDigits) {
            twoAdjacentDifferDigits = false;
            // Reached only for PINs that are not ascending runs. For 1111 every difference is 0,
            // so the flag falls back to false; for 1357 it is set at the first pair. A descending
            // run such as 4321 passes both loops.
            for (int i = 1; i < p1.length(); i++) {
               if (p1.charAt(i) - p1.charAt(i - 1) != 0) {
                  twoAdjacentDifferDigits = true;
                  break;
               }
            }
         }

         if (!twoAdjacentDifferDigits) {
            success = false;
            newPin.setError(ResourceUtils.getString(R.string.cardControlsInvalidPin));
         }
      }

      return success;
   }

   /**
    * Matches on an equal country and a null-safe equal state, so a country-only destination
    * matches only an entry that also has no state. A null or empty collection, or a null
    * destination, gives false.
    */
   static boolean containsDestination(Collection<Destination> l, @Nullable Destination d) {
      if (CollectionUtils2.isNullOrEmpty(l) || d == null) {
         return false;
      }

      for (Destination k : l) {
         if (k.country.equals(d.country) && LangUtils.equalsNullSafe(k.state, d.state)) {
            return true;
         }
      }

      return false;
   }

   /**
    * Deletes the given travel in the background, reports the outcome to analytics
    * and runs onDone after a successful deletion.
    */
   static void deleteTravel(Travel travel, @Nullable Runnable onDone) {
      // The request runs in doInBackground, and onSuccess or onFailure then logs the result. The
      // task is labelled with the current screen and subtype before start is called.
      new CardAuthorizationTask() {
         @Override
         protected void doInBackground() {
            cardService.cancelTravel(travel);
         }

         @Override
         protected void onSuccess() {
            Analytics2.logEventImmediately(new AnalyticsMetaEvent(EventType.CARD_TRAVEL_DELETE)
                                                 .put(AnalyticsMetaField.SCREEN, ViewAnalytics.getCurrentLabel())
                                                 .put(AnalyticsMetaField.ACTION, "MW_REQUEST")
                                                 .put(AnalyticsMetaField.RESULT_ALIAS, "success")
                                                 .put(AnalyticsMetaField.RESULT_KEY, "CARD_TRAVEL_DELETE_SUCCESS"));
            // onDone may be null; when present it runs only after the success event has been
            // logged.
            LangUtils.runIfPresent(onDone);
         }

         @Override
         protected void onFailure() {
            Analytics2.logEventImmediately(new AnalyticsMetaEvent(EventType.CARD_TRAVEL_DELETE)
                                                 .put(AnalyticsMetaField.SCREEN, ViewAnalytics.getCurrentLabel())
                                                 .put(AnalyticsMetaField.ACTION, "MW_REQUEST")
                                                 .put(AnalyticsMetaField.RESULT_ALIAS, "failed")
                                                 .put(AnalyticsMetaField.RESULT_KEY, "CARD_TRAVEL_DELETE_FAILED"));
            // The base failure handling still runs after the failure event has been logged.
            super.onFailure();
         }
      }.setAnalyticsWithSubtype(ViewAnalytics.getCurrentLabel(), "MW_REQUEST", "CANCEL_TRAVEL").start();

   }
}
