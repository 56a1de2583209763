/*
 * Static helpers for the video chat screens: a feature switch read from resource constants, a
 * check that both camera and microphone permissions are granted, and extraction of one URL field
 * from a JSON data-stream message.
 */
package com.cylavel.mfm.video_chat.presentation.view.media;

import android.Manifest;

import com.cylavel.common.android.AndroidUtils;
import com.cylavel.mfm.MwApiClient;
import com.cylavel.mfm.ResourceConstants;
import com.cylavel.mfm.video_chat.presentation.model.VideoChatDataStreamIncomeMessage;

import java.io.IOException;

public class VideoChatUtils {
    public static final int TYPE_CALL = 1;
    public static final int TYPE_SHARING = 2;
    public static final int REQUEST_OVERLAY = 1025;

    private VideoChatUtils() {
    }

    public static boolean isEnabled() {
        return ResourceConstants.videoChatEnabled;
    }

    public static boolean hasCallPermissions() {
        // Both CAMERA and RECORD_AUDIO must be granted; if either one is missing, the result is
        // false.
        return AndroidUtils.hasPermission(Manifest.permission.CAMERA)
                && AndroidUtils.hasPermission(Manifest.permission.RECORD_AUDIO);
    }

    /**
     * Deserializes the payload with the shared JSON mapper and returns its docuSignRecipientUrl.
     * When readValue throws IOException, the stack trace is printed and the empty string set here
     * is returned.
     */
    public static String parseDocuSignUrl(String payload) {
        String docuSignUrl = "";

        try {
            VideoChatDataStreamIncomeMessage incomeMessage = MwApiClient.JSON_MAPPER.readValue(payload,
                    VideoChatDataStreamIncomeMessage.class);
            docuSignUrl = incomeMessage.docuSignRecipientUrl;
        } catch (IOException e) {
            e.printStackTrace();
        }

        return docuSignUrl;
    }
}
