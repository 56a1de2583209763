/*
 * Post-call rating screen with five face buttons, then a follow-up question, a comment field and a
 * submit button. start launches it with the rating settings and the call's room id as extras, and
 * onRestoreState reads them back before wiring every button. Each face tap sets selectedRate and
 * redraws all five buttons through updateRatingViews. Submitting sends the rate and comment
 * through VideoChatApi.updateCall on an io thread and finishes at once; a successful response asks
 * VideoChatListRefreshDataNotifier for a list refresh. Close just finishes without sending
 * anything.
 */
package com.cylavel.mfm.video_chat.presentation.view;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.cylavel.common.android.context.ActivityLauncher;
import com.cylavel.common.lang.Logger2;
import com.cylavel.common.system.RecordManaged;
import com.cylavel.mfm.MwResponse;
import com.cylavel.mfm.UiRegionRegistry;
import com.cylavel.mfm.ui.MfmActivity;
import com.cylavel.mfm.ui.ViewListeners;
import com.cylavel.mfm.video_chat.domain.VideoChatApi;
import com.cylavel.mfm.video_chat.data.model.SettingsResponseApiModel;
import com.cylavel.mfm.video_chat.presentation.VideoChatListRefreshDataNotifier;
import com.cylavel.ofxclmobile.R;

import javax.inject.Inject;

import roboguice.inject.InjectView;

public class VideoChatRateCallActivity extends MfmActivity {
    /**
     * Extra keys shared by start and onRestoreState.
     */
    public static final String EXTRA_RATING_SETTINGS = "video_chat_rating_settings_extra";
    public static final String EXTRA_ROOM_ID = "video_chat_rate_room_id_extra";

    @InjectView(R.id.videoChatRateCallCloseButton)
    private ImageButton closeButton;

    @InjectView(R.id.videoChatRateCallSubmitButton)
    private Button submitButton;

    @InjectView(R.id.videoChatRateCallTitle)
    private TextView titleView;

    @InjectView(R.id.videoChatRateCallButtonsBackgroundContainer)
    private FrameLayout buttonsContainer;

    @InjectView(R.id.videoChatRateCallNegativeBtn)
    private ImageButton negativeButton;

    @InjectView(R.id.videoChatRateCallNegativeNeutralBtn)
    private ImageButton negativeNeutralButton;

    @InjectView(R.id.videoChatRateCallNeutralBtn)
    private ImageButton neutralButton;

    @InjectView(R.id.videoChatRateCallNeutralPositiveBtn)
    private ImageButton neutralPositiveButton;

    @InjectView(R.id.videoChatRateCallPositiveBtn)
    private ImageButton positiveButton;

    @InjectView(R.id.videoChatRateCallQuestion)
    private TextView questionView;

    @InjectView(R.id.videoChatRateCallInputField)
    private EditText inputField;

    @Inject
    private VideoChatApi rateService;

    @Inject
    private VideoChatListRefreshDataNotifier refreshNotifier;

    /**
     * NONE means no face has been chosen yet; in that state updateRatingViews only clears the
     * button backgrounds.
     */
    @RecordManaged
    private Rate selectedRate = Rate.NONE;

    /**
     * Null when the launching intent carries no settings; every use checks for that first.
     */
    private SettingsResponseApiModel.RatingSettings ratingSettings;
    private String roomId;

    public VideoChatRateCallActivity() {
        super(
                UiRegionRegistry.videoChatRateCallRegion,
                new Options()
                        .setAppBarVisible(false)
                        .withoutToolbar()
                        .withTransparentStatusBar()
        );
    }

    @Override
    protected void onRestoreState(Bundle savedInstanceState) {
        setContentView(R.layout.video_chat_rate_call_activity);

        // Both extras may be absent; a null ratingSettings leaves the title and the follow-up
        // question at their layout text.
        ratingSettings = (SettingsResponseApiModel.RatingSettings) getExtra(EXTRA_RATING_SETTINGS);
        roomId = (String) getExtra(EXTRA_ROOM_ID);

        if (ratingSettings != null) {
            titleView.setText(ratingSettings.question);
        }

        // Drawn once here so the buttons match selectedRate before any tap.
        updateRatingViews();

        // The close button's handler, refreshLayout, only finishes; nothing is sent.
        ViewListeners.setOnClickListener(closeButton, this::refreshLayout);
        ViewListeners.setOnClickListener(submitButton, this::submitRatingAndFinish);
        ViewListeners.setOnClickListener(negativeButton, this::selectNegativeRate);
        ViewListeners.setOnClickListener(negativeNeutralButton, this::selectNegativeNeutralRate);
        ViewListeners.setOnClickListener(neutralButton, this::selectNeutralRate);
        ViewListeners.setOnClickListener(neutralPositiveButton, this::selectNeutralPositiveRate);
        ViewListeners.setOnClickListener(positiveButton, this::selectPositiveRate);
    }

    /**
     * Empty body with no super call, so navigateBack does nothing on this screen; close and submit
     * are the ways out.
     */
    @Override
    protected void navigateBack() {
    }

    private void refreshLayout() {
        finish();
    }

    private void submitRatingAndFinish() {
        // The request is only started here; finish() follows immediately and the rating completes
        // in the background.
        sendRating();
        finish();
    }

    private void selectNegativeRate() {
        selectedRate = Rate.NEGATIVE;
        updateRatingViews();

    }

    private void selectNegativeNeutralRate() {
        selectedRate = Rate.NEGATIVE_NEUTRAL;
        updateRatingViews();
    }

    private void selectNeutralRate() {
        selectedRate = Rate.NEUTRAL;
        updateRatingViews();
    }

    private void selectNeutralPositiveRate() {
        selectedRate = Rate.NEUTRAL_POSITIVE;
        updateRatingViews();
    }

    private void selectPositiveRate() {
        selectedRate = Rate.POSITIVE;
        updateRatingViews();
    }

    private void updateRatingViews() {
        // Once any face is chosen, the buttons container is hidden and the comment field and
        // submit appear. All five faces are dimmed to 0.3 with outline icons before the chosen one
        // is restored below.
        if(selectedRate != Rate.NONE) {
            // Shows the settings entry's own question for the chosen rate, when ratingSettings has
            // one.
            if (ratingSettings != null && findSelectedRate() != null) {
                questionView.setVisibility(View.VISIBLE);
                questionView.setText(findSelectedRate().question);
            }

            buttonsContainer.setVisibility(View.GONE);
            inputField.setVisibility(View.VISIBLE);
            submitButton.setVisibility(View.VISIBLE);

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
        }

        // Backgrounds are cleared for all five on every call, so only the current choice keeps the
        // white circle.
        negativeButton.setBackground(null);
        negativeNeutralButton.setBackground(null);
        neutralButton.setBackground(null);
        neutralPositiveButton.setBackground(null);
        positiveButton.setBackground(null);

        // Example: after a NEUTRAL tap, neutralButton returns to alpha 1.0 with bg_white_round and
        // the third filled icon, while the other four stay at 0.3 with outline icons; NONE hits
        // default and changes nothing.
        switch (selectedRate) {
            case NEGATIVE:
                negativeButton.setAlpha(1.0f);
                negativeButton.setBackground(ContextCompat.getDrawable(this, R.drawable.bg_white_round));
                negativeButton.setImageResource(R.drawable.ic_rate_mono_filled_01);
                break;

            case NEGATIVE_NEUTRAL:
                negativeNeutralButton.setAlpha(1.0f);
                negativeNeutralButton.setBackground(ContextCompat.getDrawable(this, R.drawable.bg_white_round));
                negativeNeutralButton.setImageResource(R.drawable.ic_rate_mono_filled_02);
                break;

            case NEUTRAL:
                neutralButton.setAlpha(1.0f);
                neutralButton.setBackground(ContextCompat.getDrawable(this, R.drawable.bg_white_round));
                neutralButton.setImageResource(R.drawable.ic_rate_mono_filled_03);
                break;

            case NEUTRAL_POSITIVE:
                neutralPositiveButton.setAlpha(1.0f);
                neutralPositiveButton.setBackground(ContextCompat.getDrawable(this, R.drawable.bg_white_round));
                neutralPositiveButton.setImageResource(R.drawable.ic_rate_mono_filled_04);
                break;

            case POSITIVE:
                positiveButton.setAlpha(1.0f);
                positiveButton.setBackground(ContextCompat.getDrawable(this, R.drawable.bg_white_round));
                positiveButton.setImageResource(R.drawable.ic_rate_mono_filled_05);
                break;

            default:
                break;
        }
    }

    /**
     * Linear search of ratingSettings.rates for the entry whose rate equals selectedRate's value,
     * for example 4 for NEUTRAL_POSITIVE, returning null when none matches. ratingSettings must be
     * non-null, as both callers check.
     */
    private SettingsResponseApiModel.Rate findSelectedRate() {
        for (SettingsResponseApiModel.Rate rate : ratingSettings.rates) {
            if (selectedRate.value() == rate.rate) {
                return rate;
            }
        }

        return null;
    }

    private void sendRating() {
        // Both branches give selectedRate.value(), since a found entry's rate equals it; the
        // comment text goes as typed and may be empty.
        int selectedRateForRequest = ratingSettings != null && findSelectedRate() != null
                ? findSelectedRate().rate
                : selectedRate.value();

        // Both subscribe and observe use the io scheduler, so onRatingSubmitted and logError run
        // off the main thread. The subscription is not kept, so finishing the activity does not
        // stop it.
        rateService
                .updateCall(roomId, selectedRateForRequest, inputField.getText().toString())
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.schedulers.Schedulers.io())
                .subscribe(
                        response -> onRatingSubmitted(response),
                        VideoChatRateCallActivity::logError
                )
                ;
    }

    /**
     * Failures are only logged; the user sees nothing and the list refresh is skipped.
     */
    private static void logError(Throwable error) {
        Logger2.LogFactory.getLogger().e(error);
    }

    private void onRatingSubmitted(MwResponse response) {
        // The response body is not inspected; any successful emission requests a refresh.
        refreshNotifier.requestRefresh();
    }

    /**
     * Values 1 to 5 match the buttons from negative to positive; NONE uses -1 for no choice.
     */
    public enum Rate {
        NONE(-1),
        NEGATIVE(1),
        NEGATIVE_NEUTRAL(2),
        NEUTRAL(3),
        NEUTRAL_POSITIVE(4),
        POSITIVE(5);

        private Rate(int value) {
            this.value = value;
        }

        private final int value;

        public int value() {
            return value;
        }

        /**
         * Maps a numeric rate back to its constant, so 3 gives NEUTRAL and -1 gives NONE; any
         * other number, such as 0, throws IllegalArgumentException.
         */
        public static Rate fromValue(int value) {
            for (Rate rate : Rate.values()) {
                if (rate.value == value) {
                    return rate;
                }
            }
            throw new IllegalArgumentException();
        }
    }

    /**
     * Launches with the default result handling, passing settings and roomId in as named extras.
     */
    public static void start(SettingsResponseApiModel.RatingSettings settings, String roomId) {
        ActivityLauncher
                .create()
                .withNamedExtra(EXTRA_RATING_SETTINGS, settings)
                .withNamedExtra(EXTRA_ROOM_ID, roomId)
                .launchForDefaultResultTo(VideoChatRateCallActivity.class);
    }
}
