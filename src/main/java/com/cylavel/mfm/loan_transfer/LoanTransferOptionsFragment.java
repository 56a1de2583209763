/*
 * Drives the loan transfer options tab: a title, a summary label, an upload photo button and an
 * enter manually button. The host activity must be a LoanTransferTabsActivity, because every
 * handler casts to it to read the shared transferInfo and selectedAccount. The photo path runs
 * from launchCamera to CameraActivity, then back through onResult, which forwards the captured
 * image and transferInfo to SubmitForManualProcessingActivity. The manual path hands transferInfo
 * to EnterManuallyActivity. The mobile deposit flag decides whether the photo button is shown and
 * which label the manual button carries.
 */
package com.cylavel.mfm.loan_transfer;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.cylavel.common.android.AndroidUtils;
import com.cylavel.common.android.AppContextHolder;
import com.cylavel.common.android.ResourceUtils;
import com.cylavel.common.android.context.ActivityLauncher;
import com.cylavel.common.lang.TextUtil;
import com.cylavel.mfm.MfmApp;
import com.cylavel.mfm.UiRegionRegistry;
import com.cylavel.mfm.document_photo.AbstractCameraActivity;
import com.cylavel.mfm.document_photo.CameraActivity;
import com.cylavel.mfm.iws.SessionConfig;
import com.cylavel.mfm.loan_transfer.json.AccountItem;
import com.cylavel.mfm.loan_transfer.json.LoanTransferInfo;
import com.cylavel.mfm.ui.MfmFragment;
import com.cylavel.mfm.ui.ViewListeners;
import com.cylavel.mfm.util.MfmUtils;
import com.cylavel.ofxclmobile.R;

import javax.inject.Inject;

import roboguice.inject.InjectView;

public class LoanTransferOptionsFragment extends MfmFragment {

    /**
     * Tags the camera launch so that onResult only acts on results from CameraActivity.
     */
    private static final int CAMERA_REQUEST_CODE = 0x1;
    @Inject
    private SessionConfig settings;
    /**
     * Used only to turn the selected account into the text shown in the summary label.
     */
    @Inject
    private AccountDropdownAdjuster accountFormatter;

    /**
     * Passes the layout and the UI region to the base fragment, which owns view inflation.
     */
    public LoanTransferOptionsFragment() {
        super(R.layout.new_loan_transfer_fragment, UiRegionRegistry.loanTransferTabsRegion);
    }

    @InjectView(value = R.id.titleLabel)
    private TextView titleLabel;

    @InjectView(value = R.id.ltTransferToAccountLabel)
    private TextView transferToAccountLabel;

    @InjectView(value = R.id.uploadPhotoButton)
    private View uploadPhotoButton;

    @InjectView(value = R.id.enterManually)
    private View enterManuallyButton;

    @InjectView(value = R.id.enterManuallyLabel)
    private TextView enterManuallyLabel;

    @Override
    protected void onViewReady(View v) {
        titleLabel.setText(MfmApp.formatString(ResourceUtils.getText(R.string.labelLoanTransferMenu1)));

        // With the mobile deposit flag on, the upload button is hidden and the manual button reads
        // "enter account data". With the flag off, the button shows and the label reads "enter
        // manually".
        AndroidUtils.setVisible(uploadPhotoButton, !settings.flags.f_LoanTransfer_MobileDeposit.booleanValue());
        enterManuallyLabel.setText(ResourceUtils
            .getText(settings.flags.f_LoanTransfer_MobileDeposit.booleanValue() ? R.string.buttonEnterAccountData : R.string.buttonEnterManually));

        ViewListeners.setOnClickListener(uploadPhotoButton, this::launchCamera);
        ViewListeners.setOnClickListener(enterManuallyButton, () -> openEnterManually());
    }

    /**
     * Because this method is static it cannot call getActivity(), so it reads transferInfo from
     * ResourceUtils.getCurrentActivity(). The cast fails if that activity is not a
     * LoanTransferTabsActivity.
     */
    private static void openEnterManually() {
        ActivityLauncher.startWithNamedExtra(EnterManuallyActivity.class, LoanTransferTabsActivity.infoExtraKey,
            ((LoanTransferTabsActivity) ResourceUtils.getCurrentActivity()).transferInfo);
    }

    @Override
    protected void onResult(int requestCode, int resultCode, Intent data) {
        LoanTransferInfo transferInfo = ((LoanTransferTabsActivity) getActivity()).transferInfo;

        // Any other request code is ignored.
        if (requestCode == CAMERA_REQUEST_CODE) {
            switch (resultCode) {
                // Reads the image file extra back from the returned intent under the same key that
                // launchCamera wrote, then forwards it along with transferInfo.
                case Activity.RESULT_OK:
                    ActivityLauncher.create()
                        .withNamedExtra(LoanTransferTabsActivity.infoExtraKey, transferInfo)
                        .withNamedExtra(
                                "com.cylavel.mfm.CameraActivity#IMAGE_FILE",
                                data.getSerializableExtra("com.cylavel.mfm.CameraActivity#IMAGE_FILE"))
                        .launchForDefaultResultTo(SubmitForManualProcessingActivity.class);
                    break;
                case Activity.RESULT_CANCELED:
                    // just do nothing
                    break;
                // Any code other than OK or cancel is passed through
                // AbstractCameraActivity.setFabBottomMargin to get a text resource, which is then
                // shown in a dialog.
                default:
                    MfmApp.showDialog(ResourceUtils.getText(AbstractCameraActivity.setFabBottomMargin(resultCode)));
            }
        }
    }

    @Override
    protected void onPrepareModel() {
        LoanTransferInfo transferInfo = ((LoanTransferTabsActivity) getActivity()).transferInfo;
        AccountItem selectedAccount = ((LoanTransferTabsActivity) getActivity()).selectedAccount;

        // Chooses one of four label texts from which of selectedAccount and amount are present.
        // For example, with an account set and a null amount, the label uses
        // transferBalanceWithoutAmountPattern with only the account text. With neither present, or
        // with no transferInfo at all, it falls back to the plain label.
        if (transferInfo == null) {
            transferToAccountLabel.setText(R.string.labelLoanTransferTransferBalance);
        } else {
            if (selectedAccount != null && transferInfo.amount != null) {
                transferToAccountLabel.setText(MfmApp.getString(R.string.transferBalancePattern, "amount", MfmUtils.toCurrencyString(transferInfo.amount),
                    "account", TextUtil.toStringOrEmpty((Object) accountFormatter.toText(selectedAccount))));
            } else if (selectedAccount != null) {
                transferToAccountLabel.setText(MfmApp.getString(R.string.transferBalanceWithoutAmountPattern, "account",
                    TextUtil.toStringOrEmpty((Object) accountFormatter.toText(selectedAccount))));
            } else if (transferInfo.amount != null) {
                transferToAccountLabel.setText(MfmApp.getString(R.string.transferBalanceWithoutAccountPattern, "amount",
                    MfmUtils.toCurrencyString(transferInfo.amount)));
            } else {
                transferToAccountLabel.setText(R.string.labelLoanTransferTransferBalance);
            }
        }
    }

    /**
     * Ignores both what and data, so any event delivered to this fragment opens the camera.
     */
    @Override
    protected void onEvent(int what, Object data) {
        launchCamera();
    }

    private void launchCamera() {
        // Without the camera permission, shows a message carrying that permission and returns
        // before any intent is built.
        if(!AndroidUtils.hasPermission(Manifest.permission.CAMERA)) {
            showMessage(R.string.permissionLoanShortMessage, new String[]{Manifest.permission.CAMERA});
            return;
        }

        // Creates a new image file for each launch and passes it to CameraActivity as the target
        // for the photo.
        Intent intent = new Intent()
            .setClass(AppContextHolder.context, CameraActivity.class)
            .putExtra("com.cylavel.mfm.CameraActivity#HEADER", ResourceUtils.getString(R.string.loanTransferSubmitForManualProcessingCameraLabel))
            .putExtra("com.cylavel.mfm.CameraActivity#IMAGE_FILE", ResourceUtils.createImageFile());
        AndroidUtils.putExtra2(intent, "com.cylavel.mfm.CameraActivity#UI_REGION", UiRegionRegistry.loanTransferCameraRegion);


        startActivityForResult(intent, CAMERA_REQUEST_CODE);
    }
}
