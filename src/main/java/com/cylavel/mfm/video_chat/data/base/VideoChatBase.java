/*
 * Empty interface with no members, so implementors take on no contract.
 */
package com.cylavel.mfm.video_chat.data.base;

public interface VideoChatBase {
}
