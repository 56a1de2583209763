/*
 * Asks the member what happened to the cards on a claim and how replacement cards should be
 * delivered, then saves those answers to the claim draft. DraftCardsLoader fills claimDraft.cards,
 * and each refresh splits them into open and closed cards. Only open cards get status and delivery
 * questions; every answer is written to all open cards in the cardOptions map. Continue validates
 * both answers, stores the map on the draft, runs CardOptionsSaver and opens ClaimSummaryActivity.
 * With no open cards, Continue skips validation and saving.
 */
package com.cylavel.mfm.claims_center.draft_wizard;

import com.cylavel.mfm.UiRegionRegistry;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.accessibility.AccessibilityNodeInfo;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.cylavel.common.android.AndroidUtils;
import com.cylavel.common.android.ResourceUtils;
import com.cylavel.common.lang.CollectionUtils2;
import com.cylavel.common.system.RecordManaged;
import com.cylavel.mfm.CodeNamePair;
import com.cylavel.mfm.MfmApp;
import com.cylavel.mfm.Screen;
import com.cylavel.mfm.UiRegionRegistry;
import com.cylavel.mfm.ViewAnalytics;
import com.cylavel.mfm.accessibility.AccessibilityUtils;
import com.cylavel.mfm.analytics.Analytics2;
import com.cylavel.mfm.analytics.AnalyticsMetaEvent;
import com.cylavel.mfm.analytics.AnalyticsMetaField;
import com.cylavel.mfm.analytics.EventType;
import com.cylavel.mfm.claims_center.CardOptionsSaver;
import com.cylavel.mfm.claims_center.ClaimCardFormatter;
import com.cylavel.mfm.claims_center.ClaimDraft;
import com.cylavel.mfm.claims_center.DraftCardsLoader;
import com.cylavel.mfm.claims_center.json.CardDeliveryOption;
import com.cylavel.mfm.claims_center.json.CardOption;
import com.cylavel.mfm.claims_center.json.ClaimCard;
import com.cylavel.mfm.ui.MfmActivity;
import com.cylavel.mfm.ui.ViewListeners;
import com.cylavel.common.android.context.ActivityLauncher;
import com.cylavel.ofxclmobile.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.inject.Inject;

import roboguice.inject.InjectView;

public class CardsOptionsActivity extends MfmActivity {

    @Inject
    private ClaimDraft claimDraft;
    /**
     * Saves claimDraft.cardOptions; its pending state blocks reloads, and its error is shown only
     * after the cards have loaded.
     */
    @Inject
    private CardOptionsSaver claimSubmitTask;
    @Inject
    private DraftCardsLoader claimDraftCards;

    @InjectView(R.id.deactivatedCardOptions)
    private View deactivatedCardOptions;
    @InjectView(R.id.closedCards)
    private View closedCards;
    @InjectView(R.id.cardName)
    private TextView cardNameText;
    @InjectView(R.id.closedCardNameText)
    private TextView closedCardNameText;
    @InjectView(R.id.claimsCenterClosedCardsNoteText)
    private TextView closedCardsNoteText;
    @InjectView(R.id.cardStatusOptionsGroup)
    private RadioGroup cardStatusOptionsGroup;
    @InjectView(R.id.deliveryOptionsGroup)
    private ViewGroup deliveryOptionsGroup;
    @InjectView(R.id.cardStatusOptionsErrorText)
    private TextView cardStatusErrorText;
    @InjectView(R.id.claimsCenterCardDeliveryOptionRequiredErrorText)
    private TextView deliveryErrorText;

    @InjectView(R.id.cancelClaimButton)
    private Button cancelButton;
    @InjectView(R.id.continueClaimButton)
    private Button continueButton;
    @InjectView(R.id.cardOptionsRefresh)
    private SwipeRefreshLayout refreshLayout;
    @InjectView(R.id.cardOptionsScrollView)
    private ScrollView scrollView;
    @InjectView(R.id.claimsCenterCardStatusQuestionText)
    private TextView cardStatusQuestionText;
    @InjectView(R.id.claimsCenterCardDeliveryQuestionText)
    private TextView deliveryQuestionText;

    /**
     * cardStatusChosen and deliveryChosen record whether each question has an answer. They are set
     * both by user clicks and by restoring saved options, and validateOptions reads them.
     */
    @RecordManaged
    private boolean cardStatusChosen;
    @RecordManaged
    private boolean deliveryChosen;
    /**
     * Makes sure the draft's saved options are merged into cardOptions only once per card load, so
     * later refreshes do not overwrite answers made on this screen.
     */
    @RecordManaged
    private boolean cardOptionsLoaded;
    /**
     * Inline errors stay hidden until the first Continue press; validateOptions returns early
     * while this is false.
     */
    @RecordManaged
    private boolean submitAttempted;

    /**
     * Keyed by card id; each open card gets an entry once the member answers either question.
     */
    @RecordManaged
    private final Map<String, CardOption> cardOptions = new HashMap<>();

    /**
     * Rebuilt on every refresh from claimDraft.cards. submitOptions reads it to decide whether any
     * questions apply.
     */
    private final List<ClaimCard> openCards = new ArrayList<>();
    /**
     * Holds only the enabled delivery radio buttons. onDeliveryChecked uses it to keep a single
     * choice, because these rows do not sit in a RadioGroup.
     */
    private final List<RadioButton> deliveryButtons = new ArrayList<>();

    public CardsOptionsActivity() {
        super(UiRegionRegistry.cardsOptionsRegion);
    }

    @Override
    protected void onRestoreState(Bundle savedInstanceState) {
        setContentView(R.layout.claims_center_card_options);
        setTitle(R.string.claimsCenterDetailsTitle);

        // On first creation, leftover requests are cancelled and the card list is loaded again.
        if (isFirstCreate()) {
            claimSubmitTask.cancelAll();
            claimDraftCards.cancelAll();
            claimDraftCards.getOrLoad();
        }
        ViewListeners.setOnClickListener(cancelButton, CardsOptionsActivity::showCancelDialog);
        ViewListeners.setOnClickListener(continueButton, this::submitOptions);
        ViewListeners.setOnRefreshListener(refreshLayout, this::reloadCards);
    }

    private static void showCancelDialog() {
        new CancelWizardDialog().show();
    }

    private void submitOptions() {
        submitAttempted = true;
        // When every card is closed there is nothing to ask, so the summary opens at once and
        // nothing is saved.
        if (CollectionUtils2.isNullOrEmpty(openCards)) {
            ActivityLauncher.startAndFinish(ClaimSummaryActivity.class);
        } else {
            if (!validateOptions()) return;

            // The draft now refers to this same map object, so the saver sees exactly the answers
            // collected here.
            claimDraft.cardOptions = cardOptions;

            claimSubmitTask
                    .getOrLoad()
                    .start(this::postOpenSummary);
        }
    }

    private void postOpenSummary() {
        getState().post(this::continueToSummary);
    }

    private void continueToSummary() {
        // The loaded card list is dropped from the draft before the summary opens;
        // continueToSummary runs only after the saver finishes.
        claimDraft.cards = null;
        ActivityLauncher.startAndFinish(ClaimSummaryActivity.class);
    }

    private void reloadCards() {
        if(!claimDraftCards.hasPending() && !claimSubmitTask.hasPending()) {
            // Resetting the flag makes the next refresh after the reload merge the draft's saved
            // options into cardOptions again. putAll only adds or replaces keys and never removes
            // them.
            cardOptionsLoaded = false;
            claimDraftCards.getOrLoad();
        }
    }

    @Override
    protected void onRefreshData() {
        refreshLayout.setRefreshing(claimDraftCards.hasPending() || claimSubmitTask.hasPending());

        // The card sections are redrawn only once the loader has finished and returned at least
        // one card; until then, the views keep their previous state.
        if (claimDraftCards.isFinished() && CollectionUtils2.isNotEmpty(claimDraft.cards)) {

            if (!cardOptionsLoaded) {
                cardOptions.putAll(claimDraft.cardOptions);
                cardOptionsLoaded = true;
            }

            // A card counts as open unless isClosed() says otherwise. For example, cards A
            // (closed) and B (open) give openCards [B] and closedCards [A].
            openCards.clear();

            List<ClaimCard> closedCards = new ArrayList<>();
            for (ClaimCard card : claimDraft.cards) {
                if (card.isClosed()) {
                    closedCards.add(card);
                } else {
                    openCards.add(card);
                }
            }

            showOpenCardOptions();
            showClosedCards(closedCards);
        }

        // The loader error is always checked. The save error is checked only after loading has
        // finished, so a stale save error cannot show while cards are still loading.
        showRequestError(claimDraftCards, R.string.claimsCenterOperationError);
        if (claimDraftCards.isFinished()) {
            showRequestError(claimSubmitTask, R.string.claimsCenterOperationError);
        }
    }

    @Override
    protected void navigateBack() {
        ActivityLauncher.create().withTransition().launchForResultAndFinishTo(ProsecuteConfirmationActivity.class);
    }

    private void showClosedCards(List<ClaimCard> closedCards) {
        if (CollectionUtils2.isNullOrEmpty(closedCards)) {
            AndroidUtils.setVisible(this.closedCards, false);
            return;
        }

        AndroidUtils.setVisible(this.closedCards, true);

        closedCardNameText.setText(describeCards(closedCards));

        // The quantity string picks singular or plural wording from the number of closed cards.
        closedCardsNoteText.setText(ResourceUtils.getQuantityString(R.plurals.claimsCenterClosedCardsNote, closedCards.size()));
    }

    private void showOpenCardOptions() {
        if (CollectionUtils2.isNullOrEmpty(openCards)) {
            AndroidUtils.setVisible(deactivatedCardOptions, false);
            return;
        }

        AndroidUtils.setVisible(deactivatedCardOptions, true);

        // One shared set of questions covers every open card, so their titles are joined into a
        // single line by describeCards.
        cardNameText.setText(describeCards(openCards));

        cardStatusQuestionText.setText(ResourceUtils.getQuantityString(R.plurals.claimsCenterCardStatusQuestion, openCards.size()));
        deliveryQuestionText.setText(ResourceUtils.getQuantityString(R.plurals.claimsCenterCardDeliveryQuestion, openCards.size()));

        //Create card status button options
        cardStatusOptionsGroup.removeAllViews();
        // Each entry of deliveryOptionLabels becomes a card-status radio button, added in list
        // order. The restore loop below depends on that order, because it finds a button by its
        // child index.
        for (CodeNamePair<String> deliveryOptionLabel : claimDraft.deliveryOptionLabels) {
            final RadioButton cardOption = (RadioButton) ViewListeners.inflateStyledView(R.layout.claims_center_card_status, null);
            cardOption.setText(deliveryOptionLabel.name);
            RadioGroup.LayoutParams cardOptionLayoutParams = new RadioGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            // Each option gets a 12 dp gap above it, converted to pixels for the current screen
            // density.
            cardOptionLayoutParams.topMargin = AndroidUtils.dpToPx(12.0F);
            cardStatusOptionsGroup.addView(cardOption, cardOptionLayoutParams);
            ViewListeners.setOnClickListener(cardOption, () -> onCardStatusChecked(cardOption, deliveryOptionLabel));
        }

        //Set saved card status
        if (CollectionUtils2.isNotEmpty(cardOptions)) {
            // Restoring reads only the first value the map yields. setCardStatus and
            // setDeliveryOption write the same choice to every open card, so for choices made here
            // any entry gives the same answer.
            Iterator<CardOption> iterator = cardOptions.values().iterator();
            if (iterator.hasNext()) {
                CardOption savedOption = iterator.next();
                if (savedOption.cardStatus != null) {
                    for (int i = 0; i < claimDraft.deliveryOptionLabels.size(); i++) {
                        CodeNamePair<String> deliveryOption = claimDraft.deliveryOptionLabels.get(i);
                        // A saved status matches a label by code. The button at the same index is
                        // checked, and the question counts as answered.
                        if (deliveryOption.code.equals(savedOption.cardStatus.code)) {
                            RadioButton button = (RadioButton) cardStatusOptionsGroup.getChildAt(i);
                            if (button != null) {
                                ViewListeners.setCheckedSilently(button, true);
                                cardStatusChosen = true;
                            }
                        }
                    }
                }
            }
        }

        //Create delivery option buttons
        deliveryOptionsGroup.removeAllViews();
        deliveryButtons.clear();
        for (CardDeliveryOption cardDeliveryOption : claimDraft.deliveryOptions) {
            addDeliveryOption(cardDeliveryOption);
        }
    }

    /**
     * Only a click that leaves the button checked records the status. Analytics logs 1 when the
     * chosen code is "possession" and 0 for any other code.
     */
    private void onCardStatusChecked(RadioButton cardOption, CodeNamePair<String> deliveryOptionLabel) {
        if (cardOption.isChecked()) {
            setCardStatus(deliveryOptionLabel);
            Analytics2.logEvent(
                    new AnalyticsMetaEvent(EventType.EVENT_TYPE)
                            .put(AnalyticsMetaField.SCREEN, ViewAnalytics.getCurrentLabel())
                            .put(AnalyticsMetaField.ACTION, "USER_INTERACTION")
                            .put(AnalyticsMetaField.RESULT_KEY, "MENU_CARD_POSSESSION_STATUS")
                            .put(AnalyticsMetaField.VALUE, Integer.valueOf("possession".equals(deliveryOptionLabel.code) ? 1 : 0))
            );
        }
    }

    /**
     * Setting the flag before validateOptions lets a shown error clear right away once the user
     * answers.
     */
    private void setCardStatus(CodeNamePair<String> deliveryOptionLabel) {
        cardStatusChosen = true;
        validateOptions();
        // The chosen status is written to every open card, creating entries as needed through
        // onText.
        for (ClaimCard card : openCards) {
            CardOption cardOption = onText(card.id);
            cardOption.cardStatus = deliveryOptionLabel;
        }
    }

    /**
     * Builds one delivery row: a radio button with a label and hint, made accessible as a single
     * checkable item. A click anywhere on the row selects it.
     */
    private void addDeliveryOption(CardDeliveryOption cardDeliveryOption) {
        ViewGroup deliveryOptionView = (ViewGroup) ViewListeners.inflateStyledView(R.layout.claims_center_card_delivery_option, null);
        AccessibilityUtils.setImportantRecursively(deliveryOptionView, 2);
        // The row's content description is gathered from its children, so accessibility reads the
        // whole row as one item.
        deliveryOptionView.setContentDescription(AccessibilityUtils.collectDescriptions(deliveryOptionView));
        RadioButton deliveryOptionButton = (RadioButton) deliveryOptionView.findViewById(R.id.deliverOptionButton);

        //Report the whole option row as a checkable radio button
        deliveryOptionView.setAccessibilityDelegate(new View.AccessibilityDelegate() {
            @Override
            public void onInitializeAccessibilityNodeInfo(View host, AccessibilityNodeInfo info) {
                super.onInitializeAccessibilityNodeInfo(host, info);
                info.setCheckable(true);
                info.setClassName(deliveryOptionButton.getAccessibilityClassName());
                info.setChecked(deliveryOptionButton.isChecked());
            }
        });

        deliveryOptionsGroup.addView(deliveryOptionView);

        TextView deliveryOptionHintText = (TextView) deliveryOptionView.findViewById(R.id.deliverOptionHintText);
        if (cardDeliveryOption.isDisabled) {
            deliveryOptionHintText.setTextColor(ResourceUtils.getColor(com.cylavel.mfm.service.R.color.textDisabledOnBackground));
        }
        // The hint is indented by the button's left compound padding, so it lines up under the
        // button's label text.
        deliveryOptionHintText.setPadding(deliveryOptionButton.getCompoundPaddingLeft(), 0, 0, 0);

        TextView deliveryOptionLabel = (TextView) deliveryOptionView.findViewById(R.id.deliverOptionLabel);
        // "branch" shows the option name with a visit hint. "mail" shows the member's delivery
        // address built from claimDraft.userInfo, with a mail hint. Any other code shows just the
        // name, with the hint hidden.
        switch (cardDeliveryOption.code) {
            case "branch":
                deliveryOptionLabel.setText(cardDeliveryOption.name);
                deliveryOptionHintText.setText(MfmApp.getString(R.string.claimsCenterCardDeliveryVisitHint));
                break;
            case "mail":
                deliveryOptionLabel.setText(ClaimCardFormatter.deliveryAddressText(claimDraft.userInfo, cardDeliveryOption.name, false));
                deliveryOptionHintText.setText(R.string.claimsCenterCardDeliveryMailHint);
                break;
            default:
                deliveryOptionLabel.setText(cardDeliveryOption.name);
                AndroidUtils.setVisible(deliveryOptionHintText, false);
                break;
        }

        ViewListeners.setOnClickListener(deliveryOptionView, () -> onDeliveryChecked(deliveryOptionButton, cardDeliveryOption));

        //Update button state and disable if necessary
        if (CollectionUtils2.isNotEmpty(cardOptions)) {
            Iterator<CardOption> iterator = cardOptions.values().iterator();
            if (iterator.hasNext()) {
                CardOption savedOption = iterator.next();
                // A saved delivery option is restored by matching codes, which also marks the
                // question answered.
                if (savedOption.cardDeliveryOption != null && savedOption.cardDeliveryOption.code.equals(cardDeliveryOption.code)) {
                    ViewListeners.setCheckedSilently(deliveryOptionButton, true);
                    deliveryChosen = true;
                }
            }
        }
        // Disabled rows are left out of deliveryButtons, so onDeliveryChecked never unchecks them.
        // They can still appear checked if they match a saved option.
        if (cardDeliveryOption.isDisabled) {
            deliveryOptionView.setEnabled(false);
        } else {
            deliveryButtons.add(deliveryOptionButton);
        }
    }

    private void onDeliveryChecked(RadioButton deliveryOptionButton, CardDeliveryOption cardDeliveryOption) {
        // Every other enabled button is unchecked silently before this one is checked, which gives
        // radio-group behaviour across separate rows.
        for (RadioButton button : deliveryButtons) {
            if (button != deliveryOptionButton && button.isChecked()) {
                ViewListeners.setCheckedSilently(button, false);
            }
        }
        deliveryOptionButton.setChecked(true);
        setDeliveryOption(cardDeliveryOption);
        // Analytics logs 1 when the chosen delivery code is "branch" and 0 for any other code.
        Analytics2.logEvent(
                new AnalyticsMetaEvent(EventType.EVENT_TYPE)
                        .put(AnalyticsMetaField.SCREEN, ViewAnalytics.getCurrentLabel())
                        .put(AnalyticsMetaField.ACTION, "USER_INTERACTION")
                        .put(AnalyticsMetaField.RESULT_KEY, "MENU_CARD_DELIVERY_METHOD")
                        .put(AnalyticsMetaField.VALUE, Integer.valueOf("branch".equals(cardDeliveryOption.code) ? 1 : 0))
        );
    }

    private void setDeliveryOption(CardDeliveryOption cardDeliveryOption) {
        deliveryChosen = true;
        validateOptions();
        // The chosen delivery option is written to every open card's entry.
        for (ClaimCard card : openCards) {
            CardOption cardOption = onText(card.id);
            cardOption.cardDeliveryOption = cardDeliveryOption;
        }
    }

    /**
     * Returns the card's entry in cardOptions, creating and storing an empty CardOption first if
     * the card has none. Callers can therefore set fields on the result without a null check.
     */
    private CardOption onText(String cardId) {
        CardOption option = cardOptions.get(cardId);
        if (option == null) {
            option = new CardOption();
            cardOptions.put(cardId, option);
        }
        return option;
    }

    /**
     * Shows or hides each inline error and returns true only when both questions are answered.
     * Before the first Continue press it returns false and changes nothing. For example, with
     * neither answered, both errors show, the view scrolls to the status group only, and the
     * method returns false.
     */
    private boolean validateOptions() {
        if (!submitAttempted) return false;
        boolean isScrollCompleted = true;

        AndroidUtils.setVisible(cardStatusErrorText, !cardStatusChosen);
        if (!cardStatusChosen) {
            isScrollCompleted = false;
            scrollView.smoothScrollTo(0, AndroidUtils.getRectInGroup(scrollView, cardStatusOptionsGroup).top);
        }

        AndroidUtils.setVisible(deliveryErrorText, !deliveryChosen);
        if (!deliveryChosen) {
            // The view scrolls to the delivery group only when the status question is answered, so
            // the scroll never skips past an earlier error.
            if (isScrollCompleted) {
                scrollView.smoothScrollTo(0, AndroidUtils.getRectInGroup(scrollView, deliveryOptionsGroup).top);
            }
            isScrollCompleted = false;
        }

        return isScrollCompleted;
    }

    /**
     * Joins the card titles with ", "; for example, two cards give "title1, title2", and an empty
     * list gives an empty string.
     */
    private static String describeCards(List<ClaimCard> cards) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < cards.size(); i++) {
            ClaimCard card = cards.get(i);
            sb.append(ClaimCardFormatter.cardTitle(card.name, card.number));
            if (i < cards.size() - 1) sb.append(", ");
        }
        return sb.toString();
    }
}
