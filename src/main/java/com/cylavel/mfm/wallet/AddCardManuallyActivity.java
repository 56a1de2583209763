/*
 * Collects the cardholder, number and expiry of a manually entered card and validates them. It
 * then tokenizes the card in a background task and stores it in the wallet map, keyed by card
 * number. A CardNumberWatcher reports the detected type through onCardTypeChanged, which keeps
 * selectedCardType and the brand-icon highlighting in step; onClick will not save while the type
 * is still UNKNOWN. After a successful save the current activity's result is set to
 * RESULT_CARD_ADDED, and the screen closes once the user dismisses the confirmation dialog.
 */
package com.cylavel.mfm.wallet;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.cylavel.common.android.ResourceUtils;
import com.cylavel.mfm.AppState;
import com.cylavel.mfm.MfmApp;
import com.cylavel.mfm.UiRegionRegistry;
import com.cylavel.mfm.card_controls.CreditCardValidator;
import com.cylavel.mfm.dialog.DialogBuilder;
import com.cylavel.mfm.ui.MfmActivity;
import com.cylavel.mfm.ui.StatusDialogTask;
import com.cylavel.mfm.wallet.CardServices.CardTokenizer;
import com.cylavel.ofxclmobile.R;
import org.apache.commons.lang3.StringUtils;

import javax.inject.Inject;

import roboguice.inject.InjectView;

public class AddCardManuallyActivity extends MfmActivity implements View.OnClickListener, CardNumberWatcher.CardTypeListener {
  @InjectView(R.id.credit_and_debit_card_add)
  private Button addCardButton;
  @InjectView(R.id.et_card_holder)
  private EditText cardHolderInput;
  @InjectView(R.id.et_card_number)
  private EditText cardNumberInput;
  @InjectView(R.id.et_card_expire_mm)
  private EditText expireMonthInput;
  @InjectView(R.id.et_card_expire_yy)
  private EditText expireYearInput;
  @InjectView(R.id.imgVisa)
  private ImageView visaIcon;
  @InjectView(R.id.imgMastercard)
  private ImageView mastercardIcon;
  /**
   * Starts as UNKNOWN and changes only through onCardTypeChanged; saving needs a known type.
   */
  private CreditCardValidator.CardType selectedCardType = CreditCardValidator.CardType.UNKNOWN;

  /**
   * Request and result codes that AddExistingCardsActivity uses to start this screen and check its
   * outcome.
   */
  static final int REQUEST_CODE_ADD_CARD = 0x111;
  static final int RESULT_CARD_ADDED = 1002200;

  public AddCardManuallyActivity() {
    super(UiRegionRegistry.addCardManuallyRegion);
  }

  @Override
  protected void updateVisibility() {
    // Binds the layout before listeners are attached to its views, so it must come first.
    setContentView(R.layout.add_card_activity);
    addCardButton.setOnClickListener(this);
    cardNumberInput.addTextChangedListener(new CardNumberWatcher(this));
  }

  @Override
  public void onClick(View v) {
    // Checks run in a fixed order and stop at the first empty field, so each tap shows at most one
    // error dialog.
    if (v.getId() == R.id.credit_and_debit_card_add) {
      String month = expireMonthInput.getText().toString();
      if (StringUtils.isEmpty(cardHolderInput.getText().toString())) {
        showValidationError(R.string.labelCardHolder);
      } else if (StringUtils.isEmpty(cardNumberInput.getText().toString())) {
        showValidationError(R.string.labelCardNumber);
      } else if (StringUtils.isEmpty(month)) {
        showValidationError(R.string.labelCardExpireMonth);
      } else if (StringUtils.isEmpty(expireYearInput.getText().toString())) {
        showValidationError(R.string.labelCardExpireYear);
      } else {
        try {
          // Only the month is parsed: "07" gives 7 and passes, while "13" or "0" fail the range
          // and "ab" throws, and all three show the month error. The year is only checked for
          // emptiness.
          int monthValue = Integer.parseInt(month);
          if (monthValue > 0 && monthValue <= 12) {
            // Reached only with a valid month. An unrecognized number shows a dialog that closes
            // the activity instead of allowing a retry.
            if (selectedCardType == CreditCardValidator.CardType.UNKNOWN) {
              new NotValidCardDialog().show();
            } else {
              StoredCard card = new StoredCard();
              card.cardholder = cardHolderInput.getText().toString();
              card.number = cardNumberInput.getText().toString();
              card.expireYear = expireYearInput.getText().toString();
              card.expireMonth = expireMonthInput.getText().toString();
              // Stores the enum constant's name, for example VISA, which list rows later display
              // as the card type.
              card.cardType = selectedCardType.name();
              saveCard(card);
            }
          } else {
            showValidationError(R.string.labelCardExpireMonth);
          }
        } catch (NumberFormatException e) {
          showValidationError(R.string.labelCardExpireMonth);
        }
      }
    }
  }

  @Override
  public void onCardTypeChanged(CreditCardValidator.CardType cardType) {
    selectedCardType = cardType;
    // The detected brand's icon is shown at full opacity and the other is dimmed to 0.15; any
    // other type dims both.
    if (cardType == CreditCardValidator.CardType.MASTERCARD) {
      mastercardIcon.setAlpha(1.0f);
      visaIcon.setAlpha(0.15f);
    } else if (selectedCardType == CreditCardValidator.CardType.VISA) {
      mastercardIcon.setAlpha(0.15f);
      visaIcon.setAlpha(1.0f);
    } else {
      mastercardIcon.setAlpha(0.15f);
      visaIcon.setAlpha(0.15f);
    }
  }

  private void showValidationError(int i) {
    // The failing field's label is substituted into the cardValidationFailed format string.
    new DialogBuilder().setMessage(String.format(getString(R.string.cardValidationFailed), getString(i)))
        .addOkButton().show();
  }

  /**
   * Static, so the task keeps no reference to this activity; on success it reaches the current
   * activity through ResourceUtils.
   */
  private static void saveCard(final StoredCard card) {
    new StatusDialogTask() {
      @Inject
      private CardTokenizer cardTokenizer;

      @Override
      protected void doInBackground() {
        // Tokenizing runs in the background step; the card enters the wallet only later, in
        // onSuccess.
        card.paymentToken = cardTokenizer.tokenize(card);
      }

      @Override
      protected void onSuccess() {
        // Keyed by card number, so adding the same number again replaces the earlier entry.
        MfmApp.getInstitution().getAnalyticsService().getWallet().getCards().put(card.number, card);
        AppState.cacheRefresher.save();
        // The result is set on whatever activity is current, and this code expects that to be this
        // screen.
        ResourceUtils.getCurrentActivity().setResult(RESULT_CARD_ADDED);

        new CardAddedDialog().show();
      }
    }.start();
  }

  private static class NotValidCardDialog extends DialogBuilder {
    private NotValidCardDialog() {
      setTitleRes(R.string.msgNotValidCardNumber);
      addOkButton();
    }

    @Override
    protected void onResult(Object result) {
      // Both dialogs close the screen when dismissed.
      ResourceUtils.getCurrentActivity().finish();
    }
  }

  private static class CardAddedDialog extends DialogBuilder {
    private CardAddedDialog() {
      setTitleRes(R.string.titleCardAdded);
      setMessageRes(R.string.msgCardAdded);
      addOkButton();
    }

    @Override
    protected void onResult(Object result) {
      ResourceUtils.getCurrentActivity().finish();
    }
  }
}
