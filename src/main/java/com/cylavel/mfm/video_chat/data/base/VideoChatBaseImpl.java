/*
 * Empty class implementing the empty VideoChatBase, adding no state or behaviour.
 */
package com.cylavel.mfm.video_chat.data.base;

public class VideoChatBaseImpl implements VideoChatBase {
}
