/*
 * Response shared by the skill-based and specialist-based call endpoints, holding what a client
 * needs to join the room plus a task identifier.
 */
package com.cylavel.mfm.video_chat.data.model;

import com.cylavel.mfm.MwResponse;

public class CallResponseApiModel extends MwResponse {

	private String videoRoomId;
	private String roomAccessToken;
	/**
	 * CancelCallRequestApiModel takes both videoRoomId and taskId, matching this pair.
	 */
	private String taskId;

	public String getVideoRoomId() {
		return videoRoomId;
	}

	public void setVideoRoomId(String videoRoomId) {
		this.videoRoomId = videoRoomId;
	}

	public String getRoomAccessToken() {
		return roomAccessToken;
	}

	public void setRoomAccessToken(String roomAccessToken) {
		this.roomAccessToken = roomAccessToken;
	}

	public String getTaskId() {
		return taskId;
	}

	public void setTaskId(String taskId) {
		this.taskId = taskId;
	}
}
