/*
 * Runs a card-control request behind a status dialog and turns any failure into one user-facing
 * response. A client message with status 40301 gets a night mode alert. A layered-security failure
 * the user did not cancel opens the verification screen, and anything else gets an error dialog.
 * Subclasses supply the request and may override interruptThread, which onComplete calls on
 * success and on every failure except the 40301 case.
 */
package com.cylavel.mfm.card_controls;

import com.cylavel.common.android.ResourceUtils;
import com.cylavel.common.android.context.ActivityLauncher;
import com.cylavel.mfm.ClientMessageException;
import com.cylavel.mfm.MfmApp;
import com.cylavel.mfm.dialog.DialogBuilder;
import com.cylavel.mfm.layered_security.AuthorizationResult;
import com.cylavel.mfm.layered_security.LsAuthorizationException;
import com.cylavel.mfm.layered_security.VerificationNotPossibleActivity;
import com.cylavel.mfm.ui.StatusDialogTask;
import com.cylavel.ofxclmobile.R;

import javax.inject.Inject;

public abstract class CardAuthorizationTask extends StatusDialogTask {

	@Inject
	protected CardControlService cardService;

	public CardAuthorizationTask() {
		// The base error dialog is turned off because onFailure chooses what to show itself.
		setShowErrorDialog(false);
	}

	@Override
	protected void onFailure() {
		if(finishAfterCancel()){
			MfmApp.showDialog(ResourceUtils.getString(R.string.cardControlsNightModeAlert));
		}else{
			getElapsed();
		}
	}

	protected void getElapsed(){
		if(getFailure() instanceof LsAuthorizationException) {
			// A user cancel ends silently; any other authorization result opens the verification
			// screen.
			if (((LsAuthorizationException)getFailure()).result != AuthorizationResult.USER_CANCELED) {
				ActivityLauncher.create()
						.launchForDefaultResultTo(VerificationNotPossibleActivity.class);
			}
		}else{
			DialogBuilder.showError(getFailure(), null);
		}
	}

	@Override
	protected final void onComplete() {
		if(!isFailed() || !finishAfterCancel()){
			interruptThread();
		}
	}

	protected void interruptThread() {}

	// Status code 40301 is answered with the night mode alert
	private boolean finishAfterCancel() {
		Integer statusCode=null;
		if(getFailure() instanceof ClientMessageException){
			statusCode=((ClientMessageException)getFailure()).statusCode;
		}
		return statusCode!=null &&statusCode==40301;
	}
}
