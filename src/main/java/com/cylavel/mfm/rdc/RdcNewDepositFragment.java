/*
 * Runs the screen for starting a remote check deposit. The user picks an account, enters an amount
 * and an optional memo, and captures front and back check images into temp files; the collected
 * values are then passed to RdcConfirmActivity. onViewInitialized wires the listeners and creates
 * the image files, and onPrepareModel refreshes the image placeholders and loads accounts from
 * RdcService. Camera, preview and MiSnap activities report back through onResult by request code.
 * Validation errors stay hidden until the first submit attempt sets the submitted flag, and the
 * same image files are shared by the capture, validation and submit paths.
 */
package com.cylavel.mfm.rdc;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.davemorrissey.labs.subscaleview.ImageSource;
import com.google.android.material.textfield.TextInputLayout;
import com.cylavel.common.android.AndroidUtils;
import com.cylavel.common.android.AppContextHolder;
import com.cylavel.common.android.ResourceUtils;
import com.cylavel.common.android.SimpleTextWatcher;
import com.cylavel.common.android.context.ActivityLauncher;
import com.cylavel.common.lang.Logger2;
import com.cylavel.common.system.RecordManaged;
import com.cylavel.mfm.AccessibilityHelper;
import com.cylavel.mfm.MfmApp;
import com.cylavel.mfm.ResourceConstants;
import com.cylavel.mfm.Screen;
import com.cylavel.mfm.UiRegion;
import com.cylavel.mfm.UiRegionRegistry;
import com.cylavel.mfm.ViewAnalytics;
import com.cylavel.mfm.ManagedFragmentPagerAdapter;
import com.cylavel.mfm.accounts.AccountsService;
import com.cylavel.mfm.accounts.json.Account;
import com.cylavel.mfm.analytics.Analytics2;
import com.cylavel.mfm.document_photo.AbstractCameraActivity;
import com.cylavel.mfm.document_photo.CameraActivity;
import com.cylavel.mfm.iws.SessionConfig;
import com.cylavel.mfm.rdc.json.RdcAccount;
import com.cylavel.mfm.rdc.vertifi.VertifiCameraActivity;
import com.cylavel.mfm.ui.EnhancedSubsamplingScaleImageView;
import com.cylavel.mfm.ui.FloatingLabelTextInput;
import com.cylavel.mfm.ui.Footer;
import com.cylavel.mfm.ui.MfmFragment;
import com.cylavel.mfm.ui.MoneyFloatingLabelTextInput;
import com.cylavel.mfm.ui.ViewListeners;
import com.cylavel.mfm.ui.dropdown.Dropdown;
import com.cylavel.mfm.user_settings.json.ExtraEndorsementSettings;
import com.cylavel.mfm.util.MfmUtils;
import com.cylavel.mfm.util.MiSnapUtils;
import com.cylavel.ofxclmobile.R;
import org.apache.commons.lang3.ObjectUtils;
import org.apache.commons.lang3.StringUtils;

import java.io.File;
import java.util.Collection;

import javax.inject.Inject;

import roboguice.inject.InjectView;

public class RdcNewDepositFragment extends MfmFragment {
    private static final Logger2 log = Logger2.LogFactory.getLogger();
    /**
     * Request codes let onResult tell results apart. Both check sides share REQUEST_CAMERA because
     * the built-in camera writes straight into the file it was given. MiSnap gets one code per
     * side because its picture arrives in the result data and must be copied into the matching
     * file.
     */
    private static final int REQUEST_CAMERA = 1;
    private static final int REQUEST_PREVIEW = 2;
    private static final int REQUEST_MISNAP_FRONT = 3;
    private static final int REQUEST_MISNAP_BACK = 4;

    @InjectView(R.id.FormRdcButton)
    private Button submitButton;

    @Inject
    private RdcService rdcService;
    @Inject
    private AccountsService accountsManager;
    @Inject
    private SessionConfig userSettings;

    /**
     * Stays false until submitDeposit runs. While false, validate returns true without setting any
     * error, so a fresh form shows no errors.
     */
    @RecordManaged
    private boolean submitted;
    /**
     * Read from the launching intent in onViewInitialized. preselectAccount clears it once it
     * matches a loaded account, so later account reloads keep the user's own choice.
     */
    @RecordManaged
    private String preselectedAccountId;
    /**
     * validate, the overlays and startCapture all treat exists() on this file as the sign that the
     * front side has been captured.
     */
    @RecordManaged
    private File frontImage;
    /**
     * Created only if Vertifi was enabled when the files were first made; otherwise it stays null
     * and is passed as null to the camera and confirm screens.
     */
    @RecordManaged
    private File vertifiImage;
    @RecordManaged
    private File backImage;

    @InjectView(R.id.rdcAccountDropdown)
    private Dropdown<RdcAccount> accountDropdown;
    @InjectView(R.id.FormMsgCheckAmt)
    private MoneyFloatingLabelTextInput amountInput;
    @InjectView(R.id.limitWrapper)
    private View limitWrapper;
    @InjectView(R.id.checkAmountLimitLabel)
    private TextView amountLimitLabel;
    @InjectView(R.id.FormRdcMessage)
    private TextView messageView;

    @InjectView(R.id.memo)
    private FloatingLabelTextInput memoInput;

    @InjectView(R.id.rdcFrontCheckPreview)
    private View frontPreview;
    @InjectView(R.id.FormMsgCheckImg1)
    private EnhancedSubsamplingScaleImageView frontImageView;
    @InjectView(R.id.rdcFrontEmptyImage)
    private View frontEmptyImage;
    @InjectView(R.id.rdcFrontImageOverlay)
    private View frontImageOverlay;

    @InjectView(R.id.rdcBackCheckPreview)
    private View backPreview;
    @InjectView(R.id.FormMsgCheckImg2)
    private EnhancedSubsamplingScaleImageView backImageView;
    @InjectView(R.id.rdcBackEmptyImage)
    private View backEmptyImage;
    @InjectView(R.id.rdcHint)
    private TextView hintView;
    @InjectView(R.id.imagesErrorLabel)
    private TextInputLayout imagesErrorLayout;
    @InjectView(R.id.rdcBackImageOverlay)
    private View backImageOverlay;

    @InjectView(R.id.RdcAgreement)
    private Footer footer;

    public RdcNewDepositFragment() {
        super(R.layout.rdc_new_deposit_fragment, UiRegionRegistry.rdcNewDepositRegion);
    }

    @Override
    protected void onViewInitialized(View view, Bundle savedState) {
        updateAmountLabels();
        accountDropdown.setAdjusterClass(RdcAccountDropdownAdapter.class);

        accountDropdown.setOnSelectionChangedListener(this::onAccountSelected);

        // The preselected account id comes from the hosting activity's intent, under the
        // accountIdAlt key.
        preselectedAccountId = (String) AndroidUtils.getExtra(getActivity().getIntent(), Screen.ParamKeys.accountIdAlt);

        AccessibilityHelper.linkify(hintView);

        // Gives immediate over-limit feedback on every keystroke, even before submit; this differs
        // from revalidate, which does nothing until submitted is set.
        ViewListeners.addTextWatcher(amountInput.getEditText(), new AmountLimitWatcher(amountInput, accountDropdown));
        AndroidUtils.setVisible(memoInput, userSettings.depositSettings.memoEnabled);
        // The session id is shown in the footer only for offline sessions that actually have a
        // non-blank id.
        if (userSettings.offline && StringUtils.isNotBlank(userSettings.sessionId)) {
            MfmUtils.setFooterText(footer, userSettings.sessionId, null);
            AndroidUtils.setVisible(footer, true);
        }

        // The files are created only while frontImage is null, so if this runs again with the
        // fields already set, the existing captures are kept. The three files are created together
        // and are treated as set together.
        if (frontImage == null) {
            frontImage = ResourceUtils.createTempFile();
            backImage = ResourceUtils.createTempFile();
            if (isVertifiEnabled()) {
                vertifiImage = ResourceUtils.createTempFile();
            }
        }

        if (frontImage.exists()) {
            frontImageView.setImage(ImageSource.uri(frontImage.getPath()));
        }
        if (backImage.exists()) {
            backImageView.setImage(ImageSource.uri(backImage.getPath()));
        }

        // Tapping a preview opens the preview screen if that side already has an image, and opens
        // the camera otherwise.
        ViewListeners.setOnClickListener(frontPreview, this::captureFront);
        ViewListeners.setOnClickListener(backPreview, this::captureBack);

        // Amount and memo edits rerun validation so that shown errors clear as the user fixes
        // them; this has no effect before the first submit.
        ViewListeners.addTextWatcher(new SimpleTextWatcher() {
            @Override
            public void afterTextChanged(Editable editable) {
                revalidate();
            }
        }, new TextInputLayout[]{amountInput, memoInput});

        ViewListeners.setOnClickListener(submitButton, this::submitDeposit);

        registerViews(new View[]{submitButton});
    }

    /**
     * Labels are updated first so the limit text matches the new account. Revalidation follows
     * because the limit and payoff checks depend on the selected account.
     */
    private void onAccountSelected(RdcAccount selected) {
        ViewAnalytics.trackAccountSelection(selected);
        updateAmountLabels();
        revalidate();
    }

    private void captureFront() {
        startCapture(frontImage, ResourceUtils.getString(R.string.frontCheck), UiRegionRegistry.rdcCameraFrontRegion);
    }

    private void captureBack() {
        // When the extra endorsement popup is configured for the back side, the dialog runs
        // BackCheckRunnable, which finds this fragment again and starts the back capture.
        if (RdcTabsActivity.shouldShowPopup(ExtraEndorsementSettings.PopupDisplayMode.CHECKBACK)) {
            new RdcExtraEndorsementDialog(new BackCheckRunnable()).show();
        } else {
            startCapture(backImage, ResourceUtils.getString(R.string.backCheck), UiRegionRegistry.rdcCameraBackRegion);
        }
    }

    private void submitDeposit() {
        // The flag is set before validating, so this attempt and every later edit show their
        // errors.
        submitted = true;
        if (!validate(true)) {
            return;
        }
        if (RdcTabsActivity.shouldShowPopup(ExtraEndorsementSettings.PopupDisplayMode.SUBMIT)) {
            new RdcExtraEndorsementDialog(new SubmitRunnable()).show();
        } else {
            // submit validates a second time, which also covers the path where the endorsement
            // dialog runs it later.
            submit();
        }
    }

    @Override
    protected void onPrepareModel() {
        // Each side shows either its image overlay or the empty placeholder, depending on whether
        // that side's file exists.
        AndroidUtils.setVisible(frontImageOverlay, frontImage.exists());
        AndroidUtils.setVisible(frontEmptyImage, !frontImage.exists());
        AndroidUtils.setVisible(backImageOverlay, backImage.exists());
        AndroidUtils.setVisible(backEmptyImage, !backImage.exists());
        revalidate();
        // setAccounts runs last so the labels and preselection see the accounts currently held by
        // rdcService.
        setAccounts(rdcService.accounts);
    }

    @Override
    protected void onResult(int requestCode, int resultCode, Intent data) {
        log.debug("requestCode = {}, resultCode = {}", requestCode, resultCode);
        switch (requestCode) {
            case REQUEST_PREVIEW:
                // The preview screen returns 1 when the image should be taken again
                if (resultCode == 1) {
                    // On retake, the preview screen hands back the file and label it was given.
                    // The region is null here, so the camera intent carries no UI_REGION extra.
                    launchCamera(
                            (File) AndroidUtils.getExtra(data, RdcCheckPreviewActivity.imageExtraKey),
                            (String) AndroidUtils.getExtra(data, RdcCheckPreviewActivity.labelExtraKey),
                            null
                    );
                }
                break;
            case REQUEST_CAMERA: {
                // RESULT_OK reloads the images and a cancel does nothing. Any other code is passed
                // to AbstractCameraActivity.setFabBottomMargin, and the resulting text is shown in
                // a dialog with AndroidUtils.finishRunnable as its action.
                if (resultCode == Activity.RESULT_OK) {
                    refreshImages();
                } else if (resultCode != Activity.RESULT_CANCELED) {
                    MfmApp.showDialog(ResourceUtils.getText(AbstractCameraActivity.setFabBottomMargin(resultCode)), AndroidUtils.finishRunnable);
                }
                break;
            }
            case REQUEST_MISNAP_FRONT: {
                // The MiSnap request code, not the data, decides which file receives the extracted
                // picture.
                handleCaptureResult(resultCode, data, frontImage);
                break;
            }
            case REQUEST_MISNAP_BACK: {
                handleCaptureResult(resultCode, data, backImage);
                break;
            }
        }
    }

    @Override
    protected void onEvent(int requestToken, Object target) {
        // The only target this class passes to showMessageWithTarget is a PendingCapture, created
        // in launchCamera when camera permission is missing. This resumes that capture with the
        // same arguments; requestToken is not used.
        PendingCapture pending = (PendingCapture) target;
        launchCamera(pending.file, pending.header, pending.region);
    }

    /**
     * Holds launchCamera's arguments across the camera permission prompt.
     */
    private static class PendingCapture {
        final File file;
        final String header;
        final UiRegion region;

        PendingCapture(File file, String header, UiRegion region) {
            this.file = file;
            this.header = header;
            this.region = region;
        }
    }

    /**
     * The labels are updated with the current selection before the items change. Preselection must
     * come after setItems because it searches the dropdown's items.
     */
    private void setAccounts(Collection<RdcAccount> accounts) {
        updateAmountLabels();
        accountDropdown.setItems(accounts);
        preselectAccount();
    }

    private void revalidate() {
        validate(false);
    }

    /**
     * Every rule is checked without stopping at the first failure, so all errors show at once.
     * When focusErrors is true and both the amount and the memo fail, the memo requests focus
     * last.
     */
    private boolean validate(boolean focusErrors) {
        boolean ok = true;
        if (!submitted) return ok;

        // This also fails when the amount text is not valid money input.
        if (!checkLoanLimits()) {
            if (focusErrors) {
                amountInput.getEditText().requestFocus();
            }
            ok = false;
        }

        if (accountDropdown.getSelectedItem() == null) {
            accountDropdown.setError(ResourceUtils.getText(R.string.msgPleaseChooseAccount));
            ok = false;
        }

        // Both sides must be captured; the shared error is cleared only once both files exist.
        if (!frontImage.exists() || !backImage.exists()) {
            imagesErrorLayout.setError(getString(R.string.takeImagesError));
            ok = false;
        } else {
            imagesErrorLayout.setError(null);
        }

        // The memo is validated against character and length patterns stored as string resources,
        // and only when memos are enabled.
        if (userSettings.depositSettings.memoEnabled && !MfmUtils.validateMemo(
                memoInput,
                R.string.rdcMemoValidationCharactersRegex,
                R.string.rdcMemoValidationCharactersErrorMsg,
                R.string.rdcMemoValidationLengthRegex,
                R.string.rdcMemoValidationLengthErrorMsg)) {
            ok = false;
            if (focusErrors) {
                memoInput.getEditText().requestFocus();
            }
        }

        return ok;
    }

    private void submit() {
        if (!validate(true)) return;

        // The memo is sent as an empty string when memos are disabled or the editable is null.
        // vertifiImage may be null when Vertifi is off.
        Editable memo = memoInput.getEditableText();
        ActivityLauncher.create()
                .withNamedExtra(RdcConfirmActivity.responseKey, accountDropdown.getSelectedItem())
                .withNamedExtra(RdcConfirmActivity.amountKey, amountInput.getAmountText())
                .withNamedExtra(RdcConfirmActivity.memoKey, memo != null && userSettings.depositSettings.memoEnabled ? memo.toString() : "")
                .withNamedExtra(RdcConfirmActivity.frontImageKey, frontImage)
                .withNamedExtra(RdcConfirmActivity.returnImageKey, vertifiImage)
                .withNamedExtra(RdcConfirmActivity.backImageKey, backImage)
                .launchForDefaultResultTo(RdcConfirmActivity.class);
    }

    private void refreshImages() {
        if (frontImage.exists()) {
            frontImageView.setImage(ImageSource.uri(frontImage.getPath()));
        }
        if (backImage.exists()) {
            backImageView.setImage(ImageSource.uri(backImage.getPath()));
        }
    }

    /**
     * With nothing selected, rdcService falls back to the first loaded account's limit and to the
     * service-wide message. The wrapper is visible when either the limit label or the message is.
     */
    private void updateAmountLabels() {

        RdcAccount selected = accountDropdown.getSelectedItem();

        boolean hasDepositLimit = rdcService.hasDepositLimit(selected);
        if (hasDepositLimit) {
            amountLimitLabel.setText(MfmApp.getString(R.string.additionalAmountFormat,
                    "label", ResourceUtils.getString(R.string.labelScanAmount),
                    "amount", rdcService.getDepositLimitFormatted(selected)));
        }

        String accountMessage = rdcService.getAccountMessage(selected);
        boolean hasMessage = StringUtils.isNotEmpty(accountMessage);
        if (hasMessage) {
            messageView.setText(accountMessage);
            AccessibilityHelper.linkify(messageView);
        }

        AndroidUtils.setVisible(limitWrapper, hasDepositLimit || hasMessage);
        AndroidUtils.setVisible(amountLimitLabel, hasDepositLimit);
        AndroidUtils.setVisible(messageView, hasMessage);
    }

    private boolean checkLoanLimits() {
        // The order of checks is valid money input, then loan payoff, then deposit limit. Only the
        // first failure is reported in the amount field.
        if (!MfmUtils.isValidMoneyInput(amountInput)) return false;

        RdcAccount account = accountDropdown.getSelectedItem();
        // Loan settings and the loan account are non-null here, because exceedsPayoffAmount
        // returns true only when loans are enabled and that account has loan details. Example:
        // with a payoff of 1,000.00 and an amount of 1,200.00, the custom message or the default
        // resource is shown, with its "payoff" placeholder filled by the formatted payoff.
        if (rdcService.exceedsPayoffAmount(account, amountInput.getAmount())) {
            Account loanAccount = accountsManager.getAccount(account.accountId, account.accountType);
            amountInput.setError(
                    MfmApp.formatString(
                            ObjectUtils.defaultIfNull(
                                    rdcService.getLoanSettings().loansLimitMessage,
                                    ResourceUtils.getText(R.string.rdcLoansLimitMessage)
                            ),
                            "payoff",
                            loanAccount.loanDetails.payoffAmountFormatted
                    ));
            return false;
        }

        if (rdcService.exceedsDepositLimit(account, amountInput.getAmount())) {
            amountInput.setError(ResourceUtils.getText(R.string.msgOverLimit));
            return false;
        }

        return true;
    }

    /**
     * A side that already has an image goes to the preview screen first, which can return 1 to
     * request a retake; a side without an image goes straight to the camera.
     */
    private void startCapture(File file, String header, UiRegion name) {
        if (file.exists()) {
            Intent intent = new Intent();
            intent.setClass(AppContextHolder.appContext, RdcCheckPreviewActivity.class);
            AndroidUtils.putExtra(intent, RdcCheckPreviewActivity.imageExtraKey, file);
            AndroidUtils.putExtra(intent, RdcCheckPreviewActivity.labelExtraKey, header);
            startActivityForResult(intent, REQUEST_PREVIEW);
        } else {
            launchCamera(file, header, name);
        }
    }

    private void launchCamera(File file, String header, UiRegion uiRegionName) {
        // Without camera permission, a permission message is shown with a PendingCapture, and
        // onEvent later replays this call.
        if (!AndroidUtils.hasPermission(Manifest.permission.CAMERA)) {
            showMessageWithTarget(0, new PendingCapture(file, header, uiRegionName), R.string.permissionRdcShortMessage, new String[]{Manifest.permission.CAMERA});
            return;
        }

        // Compared by path, so a file restored from the preview extras still counts as front
        // when it names the frontImage file.
        boolean isFront = frontImage.equals(file);
        // MiSnap is used only when the build flag is on and the server service type matches
        // case-insensitively. Its intent carries "CheckFront" or "CheckBack" according to isFront.
        if (ResourceConstants.miSnapEnabled && ServiceType.MISNAP.toString().equalsIgnoreCase(userSettings.depositSettings.serviceType)) {
            startActivityForResult(MiSnapUtils.createIntent(isFront ? "CheckFront" : "CheckBack"), isFront ? REQUEST_MISNAP_FRONT : REQUEST_MISNAP_BACK);
            Analytics2.logScreen(UiRegionRegistry.rdcCameraRegion.name);
        } else {
            // Otherwise the Vertifi camera or the plain camera is used, and either one receives
            // the target file, header and side through named extras.
            Intent intent = new Intent()
                    .setClass(AppContextHolder.appContext, isVertifiEnabled() ? VertifiCameraActivity.class : CameraActivity.class);
            AndroidUtils.putExtra(intent, "com.cylavel.mfm.CameraActivity#HEADER", header);
            if (uiRegionName != null) {
                AndroidUtils.putExtra(intent, "com.cylavel.mfm.CameraActivity#UI_REGION", uiRegionName);
            }
            AndroidUtils.putExtra(intent, "com.cylavel.mfm.CameraActivity#IMAGE_FILE", file);
            if (isFront) {
                // Only the front capture receives the Vertifi image file, which may be null.
                AndroidUtils.putExtra(intent, VertifiCameraActivity.IMAGE_FILE_KEY, vertifiImage);
            }
            AndroidUtils.putExtra(intent, "com.cylavel.mfm.CameraActivity#FRONT", isFront);
            startActivityForResult(intent, REQUEST_CAMERA);
        }
    }

    private void handleCaptureResult(int resultCode, Intent data, File img) {
        // A non-OK result is ignored silently. Null data shows the canceled toast, and a failed
        // extraction shows the capture-failed toast while leaving the image unchanged.
        if (resultCode != Activity.RESULT_OK) {
            return;
        }
        if (data != null) {
            if (MiSnapUtils.extractPicture(data, img)) {
                refreshImages();
            } else {
                AndroidUtils.showToastResource(R.string.captureFailedToContinue);
            }
        } else {
            AndroidUtils.showToastResource(R.string.miSnapCanceled);
        }
    }

    private void preselectAccount() {

        // If the preselected account is already selected, nothing is done. If no loaded account
        // matches, the id stays pending and the next setAccounts tries again.
        if (preselectedAccountId == null) return;

        RdcAccount selected = accountDropdown.getSelectedItem();
        if (selected != null && selected.accountId.equals(preselectedAccountId)) return;

        for (RdcAccount candidate : accountDropdown.items) {
            if (candidate.accountId.equals(preselectedAccountId)) {
                accountDropdown.setSelectedItem(candidate);
                // The intent extra and the field are both cleared, so the preselection is applied
                // only once.
                AndroidUtils.putExtra(getActivity().getIntent(), Screen.ParamKeys.accountIdAlt, null);
                preselectedAccountId = null;
                break;
            }
        }
    }

    /**
     * Finds the fragment through the current activity's pager adapter instead of holding a
     * reference, and casts that activity to RdcTabsActivity. If the fragment is not found, nothing
     * happens.
     */
    private static class SubmitRunnable implements Runnable {
        @Override
        public void run() {
            RdcNewDepositFragment fragment = ((ManagedFragmentPagerAdapter) ((RdcTabsActivity) ResourceUtils.getCurrentActivity()).pager.getAdapter()).findFragmentByType(RdcNewDepositFragment.class);
            if (fragment != null) {
                fragment.submit();
            }
        }
    }

    /**
     * Uses the same lookup as SubmitRunnable, then starts the back capture on the fragment it
     * found.
     */
    private static class BackCheckRunnable implements Runnable {
        @Override
        public void run() {
            RdcNewDepositFragment fragment = ((ManagedFragmentPagerAdapter) ((RdcTabsActivity) ResourceUtils.getCurrentActivity()).pager.getAdapter()).findFragmentByType(RdcNewDepositFragment.class);
            if (fragment != null) {
                fragment.startCapture(fragment.backImage, ResourceUtils.getString(R.string.backCheck), UiRegionRegistry.rdcCameraBackRegion);
            }
        }
    }

    /**
     * Injects its own RdcService through ResourceUtils.injector in the constructor. It checks only
     * the deposit limit, not the loan payoff, and clears the error when the amount is within the
     * limit.
     */
    private static class AmountLimitWatcher extends SimpleTextWatcher {
        @Inject
        private RdcService loanService;

        private final MoneyFloatingLabelTextInput amountField;
        private final Dropdown<RdcAccount> dropdown;

        AmountLimitWatcher(MoneyFloatingLabelTextInput amountField, Dropdown<RdcAccount> dropdown) {
            this.amountField = amountField;
            this.dropdown = dropdown;
            ResourceUtils.injector.injectMembers(this);
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            RdcAccount account = dropdown.getSelectedItem();
            amountField.setError(loanService.exceedsDepositLimit(account, amountField.getAmount()) ? ResourceUtils.getText(R.string.msgOverLimit) : null);
        }
    }

    /**
     * Requires both the build flag and a case-insensitive match of the server service type.
     */
    private boolean isVertifiEnabled() {
        return ResourceConstants.vertifiEnabled && ServiceType.VERTIFI.toString().equalsIgnoreCase(userSettings.depositSettings.serviceType);
    }
}
