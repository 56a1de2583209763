/*
 * Base class for confirmation screens. navigateToStatus turns a finished task into a launch of the
 * status screen, or an error dialog. setSingleClickListener guards a confirm button against repeat
 * submissions through the shared submitted flag.
 */
package com.cylavel.mfm;

import android.view.View;

import com.cylavel.common.android.ResourceUtils;
import com.cylavel.common.android.context.ActivityLauncher;
import com.cylavel.common.lang.LangUtils;
import com.cylavel.common.system.RecordManaged;
import com.cylavel.mfm.dialog.DialogBuilder;
import com.cylavel.mfm.ui.MfmActivity;
import com.cylavel.mfm.ui.StatusActivity;
import com.cylavel.mfm.ui.ViewListeners;
import com.cylavel.ofxclmobile.R;
import org.apache.commons.lang3.StringUtils;

import javax.annotation.Nullable;

public abstract class ConfirmActivity
		extends MfmActivity
{
	protected ConfirmActivity(UiRegion contentRegion)
	{
		super(contentRegion);
	}

	protected ConfirmActivity(UiRegion contentRegion, @Nullable Options options)
	{
		super(contentRegion, options);
	}

	public static void navigateToStatus(ListenableTask listenableTask, ActivityLauncher launcher)
	{
		navigateToStatus(listenableTask, launcher, null, true);
	}

	public static void navigateToStatus(ListenableTask listenableTask, ActivityLauncher launcher, CharSequence status)
	{
		navigateToStatus(listenableTask, launcher, status, true);
	}

	/**
	 * A cancelled task opens the status screen as PENDING with the interrupted title. A task that
	 * succeeded or has a failure opens it titled with status, or with the described error when
	 * status is empty (null when there is no failure). Any other task shows an error dialog and
	 * launches nothing. The finish flag chooses launchForResultAndFinish over
	 * launchForDefaultResult.
	 */
	public static void navigateToStatus(
			ListenableTask listenableTask,
			ActivityLauncher launcher,
			CharSequence status,
			boolean finish)
	{
		if (listenableTask.isCancelled())
		{
			launcher
					.withNamedExtra(StatusActivity.EXTRA_TRANSACTION_STATUS, TransactionStatus.PENDING)
					.withNamedExtra(StatusActivity.EXTRA_TITLE, ResourceUtils.getString(R.string.transferInterrupted));
			if (finish)
				launcher.launchForResultAndFinish();
			else
				launcher.launchForDefaultResult();
		}
		else
		{
			Throwable e = listenableTask.getFailure();
			CharSequence errorMessage;
			if (listenableTask.isSucceeded() || e != null)
			{
				if (StringUtils.isEmpty(status))
					errorMessage = e == null ? null : MfmApp.describeError(e).getRight();
				else
					errorMessage = status;
				launcher.withNamedExtra(StatusActivity.EXTRA_TITLE, errorMessage);
				if (finish)
					launcher.launchForResultAndFinish();
				else
					launcher.launchForDefaultResult();
			}
			else
				DialogBuilder.showError(e, null);
		}
	}

	protected void setSingleClickListener(View confirmButton, final Runnable r)
	{
		ViewListeners.setOnClickListener(confirmButton, new Runnable()
		{
			@Override
			public void run()
			{
				// Ignore repeated clicks after the first one
				if (submitted)
					return;
				submitted = true;
				LangUtils.runIfPresent(r);
			}
		});
	}

	@RecordManaged
	private boolean submitted;

	/**
	 * Sets the submitted flag directly: false lets the single-click listener fire once more, and
	 * true makes it ignore clicks.
	 */
	public void setVideoEnabled(boolean enabled)
	{
		this.submitted = enabled;
	}
}
