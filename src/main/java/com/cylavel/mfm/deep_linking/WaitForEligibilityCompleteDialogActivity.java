/*
 * Transparent loading dialog that holds a deep link flow until eligibility data stops loading.
 * launch stores the message and both callbacks as named extras along with a new ActivityContext,
 * and updateVisibility reads them back and shows the loading state. onRefreshData finishes the
 * activity once the navigator's target is available and the status for the message is not LOADING.
 * onReady runs the success callback and finishes, and onStopHook runs the cancel callback when the
 * activity stops while finishing.
 */
package com.cylavel.mfm.deep_linking;

import android.graphics.Color;
import android.view.ViewGroup;

import com.cylavel.common.android.context.ActivityContext;
import com.cylavel.common.android.context.ActivityLauncher;
import com.cylavel.common.lang.LangUtils;
import com.cylavel.mfm.EligibilityManager;
import com.cylavel.mfm.UiRegionRegistry;
import com.cylavel.mfm.ui.MfmActivity;
import com.cylavel.ofxclmobile.R;

import javax.inject.Inject;
import javax.inject.Provider;

import roboguice.inject.InjectView;

public class WaitForEligibilityCompleteDialogActivity extends MfmActivity
{
    /**
     * Static keys, so launch and updateVisibility use the same extra names.
     */
    private static final String MESSAGE_KEY = LangUtils.newToken();
    private static final String SUCCESS_CALLBACK_KEY = LangUtils.newToken();
    private static final String CANCEL_CALLBACK_KEY = LangUtils.newToken();

    @Inject
    private Provider<EligibilityManager> eligibilityManagerProvider;

    @Inject
    private DeepLinkNavigator deepLinkNavigator;

    @InjectView(R.id.rootCoordinatorLayout)
    private ViewGroup rootLayout2;

    /**
     * The message also serves as the key passed to EligibilityManager.getLoadingStatus.
     */
    private String message;
    private Runnable successCallback;
    private Runnable cancelCallback;

    /**
     * Registers under the dialog region for the DL_ELIGIBILITY_CHECKING alias.
     */
    public WaitForEligibilityCompleteDialogActivity()
    {
        super(UiRegionRegistry.dialogRegionFor(
                DeepLinkingManagerImpl.ErrorDialogAnalyticsAlias.DL_ELIGIBILITY_CHECKING.name()));
    }

    @Override
    protected void updateVisibility() {
        // setContentView must come first, because rootLayout2 is injected from this layout.
        setContentView(R.layout.wait_for_eligibility_complete_dialog_activity);

        rootLayout2.setBackgroundColor(Color.TRANSPARENT);

        // Callbacks stay null until these extras are read, so the hooks below rely on
        // updateVisibility having run.
        message = (String) getExtra(MESSAGE_KEY);
        successCallback = (Runnable) getExtra(SUCCESS_CALLBACK_KEY);
        cancelCallback = (Runnable) getExtra(CANCEL_CALLBACK_KEY);

        showLoading();
    }

    @Override
    protected void onRefreshData()
    {
        // Close once the deferred settings are no longer loading
        if (deepLinkNavigator.isTargetAvailable() && eligibilityManagerProvider.get() != null &&
                eligibilityManagerProvider.get().getLoadingStatus(message) != EligibilityManager.DeferredSettingsLoadingStatus.LOADING) {
            finish();
        }
    }

    public static ActivityContext launch(
            String message,
            Runnable successCallback ,
            Runnable cancelCallback)
    {
        // The returned context is the one handed to the launcher under EXTRA_STATE_KEY.
        ActivityContext activityContext = new ActivityContext();

        ActivityLauncher.create()
                .withNamedExtra(MESSAGE_KEY, message)
                .withNamedExtra(SUCCESS_CALLBACK_KEY, successCallback)
                .withNamedExtra(CANCEL_CALLBACK_KEY, cancelCallback)
                .withNamedExtra(EXTRA_STATE_KEY, activityContext)
                .launchTo(WaitForEligibilityCompleteDialogActivity.class);

        return activityContext;
    }

    @Override
    protected void onStopHook()
    {
        // isFinishing separates a closing stop from one where the activity only leaves the
        // foreground; the latter runs no callback.
        if (isFinishing()) {
            if (cancelCallback != null) {
                cancelCallback.run();
            }
        }
    }

    @Override
    protected void onReady()
    {
        // The success callback runs before finish is requested.
        runSuccessCallback();
        finish();
    }

    private void runSuccessCallback()
    {
        if (successCallback != null) {
            successCallback.run();
        }
    }
}
