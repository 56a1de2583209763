/*
 * Contract a presenter uses to reach its screen. The network, offline and unexpected calls each
 * carry the failure and an operation ID, while an MwErrorException arrives on its own, without an
 * ID.
 */
package com.cylavel.mfm.mvp.view;

import androidx.lifecycle.LifecycleOwner;

import com.cylavel.mfm.MwErrorException;

/**
 * A screen driven by a presenter; presenters observe their state against its lifecycle and report
 * failures through these calls.
 */
public interface PresentedView extends LifecycleOwner {
    void showMwError(MwErrorException ex);

    void showNetworkError(Throwable exception, Object operationId);

    void showOfflineError(Throwable exception, Object operationId);

    void showUnexpectedError(Throwable exception, Object operationId);
}
