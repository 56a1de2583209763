/*
 * Shows a bottom-sheet dialog where the user picks one of five ratings for a chat message, may
 * type a comment, and submits it. newInstance packs the message and rating settings into the
 * arguments, and onViewCreated reads them back, restores any saved choice and wires the buttons.
 * Each select method stores a Rate in selectedRate and calls updateRateUi, which redraws the five
 * buttons and reveals the follow-up question, input field and submit button. sendRating builds one
 * answer for the first configured question, writes it onto the message, hands the message to the
 * hosting LiveChatActivity, posts it through LiveChatRepository and dismisses.
 */
package com.cylavel.mfm.live_chat.presentation.view;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.cylavel.common.android.AndroidUtils;
import com.cylavel.common.android.ServiceRegistry;
import com.cylavel.common.lang.Logger2;
import com.cylavel.mfm.live_chat.domain.LiveChatRepository;
import com.cylavel.mfm.live_chat.data.model.LiveChatRatingRequestApiModel;
import com.cylavel.mfm.live_chat.data.model.LiveChatSettingsResponseApiModel;
import com.cylavel.mfm.live_chat.data.model.Message;
import com.cylavel.mfm.ui.ViewListeners;
import com.cylavel.ofxclmobile.R;

import java.util.ArrayList;
import java.util.List;

public class LiveChatRateFragment extends BottomSheetDialogFragment {
    /**
     * Keys for the arguments Bundle (settings and message) and for the saved selection in the
     * instance state Bundle.
     */
    public static final String SETTINGS_EXTRA_KEY = "live_chat_rating_settings_extra";
    public static final String MESSAGE_EXTRA_KEY = "live_chat_rating_message_extra";
    public static final String SELECTED_RATE_STATE_KEY = "live_chat_selected_rate_state";

    private ConstraintLayout container;
    private ImageButton closeButton;
    private TextView titleView;
    private TextView questionView;
    private EditText inputField;
    private Button submitButton;
    private ImageButton negativeButton;
    private ImageButton negativeNeutralButton;
    private ImageButton neutralButton;
    private ImageButton neutralPositiveButton;
    private ImageButton positiveButton;

    private LiveChatSettingsResponseApiModel.LiveChatRatingSettings ratingSettings;
    private Message message;

    /**
     * NONE until a rating button is tapped; saved as its int value in onSaveInstanceState and
     * turned back into a Rate in onViewCreated.
     */
    private Rate selectedRate = Rate.NONE;

    /**
     * Resolved from the service registry when the fragment object is constructed, not in a
     * lifecycle callback.
     */
    private LiveChatRepository chatRepository = ServiceRegistry.injector.getInstance(LiveChatRepository.class);

    /**
     * Both values go through AndroidUtils.putBundleValue and are read back with getBundleValue
     * under the same keys in onViewCreated, so the keys must stay paired. Later code checks
     * ratingSettings for null but uses message directly.
     */
    public static LiveChatRateFragment newInstance(Message message,
                                                   LiveChatSettingsResponseApiModel.LiveChatRatingSettings settings) {
        Bundle arguments = new Bundle();
        AndroidUtils.putBundleValue(arguments, MESSAGE_EXTRA_KEY, message);
        AndroidUtils.putBundleValue(arguments, SETTINGS_EXTRA_KEY, settings);

        LiveChatRateFragment instance = new LiveChatRateFragment();
        instance.setArguments(arguments);
        return instance;
    }

    @Override
    public int getTheme() {
        return R.style.RateBottomSheetDialogTheme;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.live_chat_fragment_rate_call, container);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // Views are bound first because every later step, including updateRateUi, touches these
        // fields.
        bindViews(view);

        // return from saved state
        if (savedInstanceState != null && savedInstanceState.containsKey(SELECTED_RATE_STATE_KEY))
            selectedRate = Rate.fromValue(savedInstanceState.getInt(SELECTED_RATE_STATE_KEY));

        // extract params
        if (getArguments().containsKey(SETTINGS_EXTRA_KEY))
            ratingSettings = (LiveChatSettingsResponseApiModel.LiveChatRatingSettings) AndroidUtils.getBundleValue(getArguments(), SETTINGS_EXTRA_KEY);

        if (getArguments().containsKey(MESSAGE_EXTRA_KEY))
            message = (Message) AndroidUtils.getBundleValue(getArguments(), MESSAGE_EXTRA_KEY);

        // The title comes from the first question only, so when settings are present their
        // questions list needs at least one entry or get(0) throws.
        if (ratingSettings != null)
            titleView.setText(ratingSettings.questions.get(0).question);

        // Closing hides the sheet through its BottomSheetBehavior, the same path the back key
        // takes in onDialogKey.
        ViewListeners.setOnClickListener(closeButton, this::hideSheet);
        ViewListeners.setOnClickListener(submitButton, this::submit);

        // The five buttons map to Rate values 1 through 5; updateRateUi at the end of this method
        // then shows a restored choice again after rotation.
        ViewListeners.setOnClickListener(negativeButton, this::selectNegative);
        ViewListeners.setOnClickListener(negativeNeutralButton, this::selectNegativeNeutral);
        ViewListeners.setOnClickListener(neutralButton, this::selectNeutral);
        ViewListeners.setOnClickListener(neutralPositiveButton, this::selectNeutralPositive);
        ViewListeners.setOnClickListener(positiveButton, this::selectPositive);

        bindTouchListener();

        // show current state
        updateRateUi();
    }

    private void hideSheet() {
        getBottomSheetBehavior().setState(BottomSheetBehavior.STATE_HIDDEN);
    }

    private void submit() {
        sendRating();
    }

    /**
     * Each select method stores its choice and redraws; tapping the already selected button keeps
     * it selected.
     */
    private void selectNegative() {
        selectedRate = Rate.NEGATIVE;
        updateRateUi();
    }

    private void selectNegativeNeutral() {
        selectedRate = Rate.NEGATIVE_NEUTRAL;
        updateRateUi();
    }

    private void selectNeutral() {
        selectedRate = Rate.NEUTRAL;
        updateRateUi();
    }

    private void selectNeutralPositive() {
        selectedRate = Rate.NEUTRAL_POSITIVE;
        updateRateUi();
    }

    private void selectPositive() {
        selectedRate = Rate.POSITIVE;
        updateRateUi();
    }

    /**
     * Looks up each control by id in the inflated layout; all later methods rely on these fields
     * being set.
     */
    private void bindViews(View sheetLayout) {
        container = sheetLayout.findViewById(R.id.liveChatRateContainer);
        closeButton = sheetLayout.findViewById(R.id.liveChatRateCloseBtn);
        submitButton = sheetLayout.findViewById(R.id.liveChatRateSubmitButton);
        titleView = sheetLayout.findViewById(R.id.liveChatRateTitle);
        negativeButton = sheetLayout.findViewById(R.id.liveChatRateNegativeBtn);
        negativeNeutralButton = sheetLayout.findViewById(R.id.liveChatRateNegativeNeutralBtn);
        neutralButton = sheetLayout.findViewById(R.id.liveChatRateNeutralBtn);
        neutralPositiveButton = sheetLayout.findViewById(R.id.liveChatRateNeutralPositiveBtn);
        positiveButton = sheetLayout.findViewById(R.id.liveChatRatePositiveBtn);
        questionView = sheetLayout.findViewById(R.id.liveChatRateQuestion);
        inputField = sheetLayout.findViewById(R.id.liveChatRateInputField);
    }

    private void bindTouchListener() {
        // While a finger is on the input field the parent is told not to intercept, so dragging
        // scrolls the field's text instead of moving the sheet.
        inputField.setOnTouchListener((v, motionEvent) -> {
            v.getParent().requestDisallowInterceptTouchEvent(true);
            // Masking drops the pointer-index bits so the comparison sees the plain action code.
            int action = motionEvent.getAction() & MotionEvent.ACTION_MASK;

            // The parent may intercept again once the finger lifts; returning false below leaves
            // focus, cursor and scrolling to the EditText itself.
            if (action == MotionEvent.ACTION_UP)
                v.getParent().requestDisallowInterceptTouchEvent(false);

            // don't consume
            return false;
        });
    }

    @Override
    public void setupDialog(Dialog dialog, int style) {
        super.setupDialog(dialog, style);
        // A tap outside the sheet cancels the dialog.
        dialog.setCanceledOnTouchOutside(true);

        // override back press key
        dialog.setOnKeyListener(this::onDialogKey);
    }

    /**
     * Only the release of the back key is taken: it hides the sheet and returns true so the dialog
     * does not handle it too; key-down and all other keys return false and pass on.
     */
    private boolean onDialogKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getAction() == KeyEvent.ACTION_UP)) {
            getBottomSheetBehavior().setState(BottomSheetBehavior.STATE_HIDDEN);
            return true;
        } else
            return false;
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        // The stored int is always one of the enum's own values, so Rate.fromValue finds a match
        // when it is restored.
        outState.putInt(SELECTED_RATE_STATE_KEY, selectedRate.value());
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onStart() {
        super.onStart();

        // In landscape the sheet opens fully expanded instead of at its peek height.
        int currentOrientation = getResources().getConfiguration().orientation;
        if (currentOrientation == Configuration.ORIENTATION_LANDSCAPE) {
            getBottomSheetBehavior().setState(BottomSheetBehavior.STATE_EXPANDED);
        }
    }

    /**
     * With NONE only the button backgrounds are cleared and nothing else changes. With a choice,
     * all five buttons are dimmed to 30% opacity, reset to outline icons and untinted; then the
     * chosen one gets full opacity, its filled icon, a faint background and the chat bubble color,
     * and the submit button is enabled and tinted to match.
     */
    private void updateRateUi() {
        ImageButton selectedButton = null;
        int filledIconId = 0;
        if (selectedRate != Rate.NONE) {
            // The question shows only if the settings hold a rate entry equal to the selection;
            // otherwise questionView keeps its earlier text and visibility.
            if (ratingSettings != null && findSelectedRate() != null) {
                questionView.setVisibility(View.VISIBLE);
                questionView.setText(findSelectedRate().question);
            }
            inputField.setVisibility(View.VISIBLE);
            submitButton.setVisibility(View.VISIBLE);
            // Resetting every button first means moving from one rating to another leaves no stale
            // highlight.
            negativeButton.setAlpha(0.3f);
            negativeNeutralButton.setAlpha(0.3f);
            neutralButton.setAlpha(0.3f);
            neutralPositiveButton.setAlpha(0.3f);
            positiveButton.setAlpha(0.3f);

            negativeButton.setImageResource(R.drawable.ic_rate_mono_01);
            negativeNeutralButton.setImageResource(R.drawable.ic_rate_mono_02);
            neutralButton.setImageResource(R.drawable.ic_rate_mono_03);
            neutralPositiveButton.setImageResource(R.drawable.ic_rate_mono_04);
            positiveButton.setImageResource(R.drawable.ic_rate_mono_05);

            negativeButton.setImageTintList(null);
            negativeNeutralButton.setImageTintList(null);
            neutralButton.setImageTintList(null);
            neutralPositiveButton.setImageTintList(null);
            positiveButton.setImageTintList(null);
        }

        // Runs for NONE as well, so no button keeps a highlight background.
        negativeButton.setBackground(null);
        negativeNeutralButton.setBackground(null);
        neutralButton.setBackground(null);
        neutralPositiveButton.setBackground(null);
        positiveButton.setBackground(null);

        // NONE has no case, leaving selectedButton null and filledIconId 0; the block below is
        // skipped for NONE, so neither value is used then.
        switch (this.selectedRate) {
            case NEGATIVE:
                selectedButton = negativeButton;
                filledIconId = R.drawable.ic_rate_mono_filled_01;
                break;
            case NEGATIVE_NEUTRAL:
                selectedButton = negativeNeutralButton;
                filledIconId = R.drawable.ic_rate_mono_filled_02;
                break;
            case NEUTRAL:
                selectedButton = neutralButton;
                filledIconId = R.drawable.ic_rate_mono_filled_03;
                break;
            case NEUTRAL_POSITIVE:
                selectedButton = neutralPositiveButton;
                filledIconId = R.drawable.ic_rate_mono_filled_04;
                break;
            case POSITIVE:
                selectedButton = positiveButton;
                filledIconId = R.drawable.ic_rate_mono_filled_05;
                break;
        }

        if (selectedRate != Rate.NONE) {
            Drawable cleanBackground = ContextCompat.getDrawable(getActivity(), R.drawable.bg_live_chat_rate_icon);
            // Drawable alpha runs from 0 to 255, so 40 is about 16% opacity.
            cleanBackground.setAlpha(40);
            selectedButton.setAlpha(1f);
            selectedButton.setBackground(cleanBackground);
            selectedButton.setImageResource(filledIconId);
            AndroidUtils.setImageTint(selectedButton, getResources().getColor(R.color.liveChatBubbleMyColor));

            submitButton.setEnabled(true);
            Drawable btn = submitButton.getBackground();
            btn = AndroidUtils.tintDrawable(btn, getResources().getColor(R.color.liveChatBubbleMyColor));
            submitButton.setBackground(btn);
            submitButton.setTextColor(ContextCompat.getColor(getActivity(),
                    com.cylavel.mfm.service.R.color.textPrimaryOnPrimary));

            // The peek height is set to the container's current height and the sheet expanded so
            // the newly revealed question, input field and submit button come into view.
            if (getBottomSheetBehavior() !=null) {
                getBottomSheetBehavior().setPeekHeight(container.getHeight(), true);
                getBottomSheetBehavior().setState(BottomSheetBehavior.STATE_EXPANDED);
            }
        }
    }

    /**
     * The behavior belongs to the parent view that the dialog wraps around this fragment's view;
     * returns null when there is no parent. getView must be non-null, so this is only usable after
     * onCreateView.
     */
    private BottomSheetBehavior<?> getBottomSheetBehavior() {
        if (getView().getParent() == null)
            return null;

        return BottomSheetBehavior.from((View) getView().getParent());
    }

    /**
     * Linear search of the first question's rates for an entry whose rate equals
     * selectedRate.value; for example NEUTRAL (3) returns the entry with rate 3. Returns null when
     * settings are absent or nothing matches.
     */
    private LiveChatSettingsResponseApiModel.LiveChatRate findSelectedRate() {
        if (ratingSettings != null)
            for (LiveChatSettingsResponseApiModel.LiveChatRate rate : ratingSettings.questions.get(0).rates)
                if (selectedRate.value == rate.rate)
                    return rate;

        return null;
    }

    /**
     * By the match condition a found entry's rate equals selectedRate.value, so the number sent is
     * the enum value either way, for example 4 for NEUTRAL_POSITIVE.
     */
    private void sendRating() {
        int rate = selectedRate.value;

        if (ratingSettings != null && findSelectedRate() != null)
            rate = findSelectedRate().rate;

        // The list holds exactly one answer: the first question's text (left unset without
        // settings), the rate, and the comment, which is an empty string when nothing was typed.
        List<LiveChatRatingRequestApiModel.RatingAnswer> result = new ArrayList<>();
        LiveChatRatingRequestApiModel.RatingAnswer addRate = new LiveChatRatingRequestApiModel.RatingAnswer();
        if (ratingSettings != null)
            addRate.question = ratingSettings.questions.get(0).question;
        addRate.rate = rate;
        addRate.comment = inputField.getText().toString();
        result.add(addRate);

        // The message is changed and handed to the activity before the request, so the rating
        // appears without waiting for the network; the host activity must be a LiveChatActivity or
        // the cast throws.
        message.attributes.ratings = result;
        ((LiveChatActivity) getActivity()).updateMessage(message);

        // The request runs and is observed on the IO scheduler with the message's timestamp and
        // the answers; success does nothing and a failure is only logged.
        chatRepository.submitRating(message.attributes.timestamp, result)
            .subscribeOn(io.reactivex.schedulers.Schedulers.io())
            .observeOn(io.reactivex.schedulers.Schedulers.io())
            .subscribe(LiveChatRateFragment::onSendSuccess, LiveChatRateFragment::logError);

        // Dismisses right after subscribing, so the sheet closes whatever the request's outcome.
        dismiss();
    }

    private static void onSendSuccess() {
    }

    private static void logError(Throwable e) {
        Logger2.LogFactory.getLog().e(e);
    }

    /**
     * The int values are what is saved in instance state and sent as the rate; NONE (-1) marks no
     * choice yet.
     */
    public enum Rate {
        NONE(-1),
        NEGATIVE(1),
        NEGATIVE_NEUTRAL(2),
        NEUTRAL(3),
        NEUTRAL_POSITIVE(4),
        POSITIVE(5);

        private final int value;

        Rate(int value) {
            this.value = value;
        }

        public int value() {
            return value;
        }

        /**
         * For example, fromValue(3) returns NEUTRAL; any int other than -1 or 1 to 5 throws
         * IllegalArgumentException.
         */
        public static Rate fromValue(int value) {
            for (Rate rate : Rate.values())
                if (rate.value == value)
                    return rate;

            throw new IllegalArgumentException();
        }
    }
}
