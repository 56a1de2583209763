/*
 * Implements ErrorDialogShower as one injected singleton that passes the error and callback
 * straight to DialogBuilder.showError.
 */
package com.cylavel.mfm;

import com.cylavel.mfm.dialog.DialogBuilder;

import javax.inject.Inject;
import javax.inject.Singleton;

@Singleton
public class ErrorDialogManagerImpl implements ErrorDialogShower
{
	@Inject
	private ErrorDialogManagerImpl()
	{
	}

	@Override
	public void showErrorDialog(Throwable e, Runnable runnable)
	{
		DialogBuilder.showError(e, runnable);
	}
}
