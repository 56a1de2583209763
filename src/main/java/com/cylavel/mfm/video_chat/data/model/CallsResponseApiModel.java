/*
 * Response of the calls endpoint, listing CallHistory entries alongside the MwResponse fields.
 */
package com.cylavel.mfm.video_chat.data.model;

import com.cylavel.mfm.MwResponse;

import java.util.List;

public class CallsResponseApiModel extends MwResponse {

    public List<CallHistory> calls;
}
