/*
 * Single-method callback contract for reporting that a service stopped.
 */
package com.cylavel.mfm.video_chat.presentation.view.service;

public interface ServiceStopListener {
    void onServiceStop();
}
