/*
 * Request body for the cancel-call endpoint, naming the call by both its video room and its task.
 */
package com.cylavel.mfm.video_chat.data.model;

import com.cylavel.mfm.mvp.model.BaseAnalyticRequest;

public class CancelCallRequestApiModel extends BaseAnalyticRequest {

	private String videoRoomId;
	/**
	 * Pairs with the taskId returned in CallResponseApiModel, which a call by skill or specialist
	 * yields.
	 */
	private String taskId;

	public CancelCallRequestApiModel(String videoRoomId, String taskId) {
		this.videoRoomId = videoRoomId;
		this.taskId = taskId;
	}

	public String getVideoRoomId() {
		return videoRoomId;
	}

	public void setVideoRoomId(String videoRoomId) {
		this.videoRoomId = videoRoomId;
	}

	public String getTaskId() {
		return taskId;
	}

	public void setTaskId(String taskId) {
		this.taskId = taskId;
	}
}
