/*
 * Contract for showing an error dialog for a throwable, given a Runnable callback.
 */
package com.cylavel.mfm;

public interface ErrorDialogShower
{
    void showErrorDialog(Throwable error, Runnable callback);
}
