package com.cylavel.mfm.live_chat.presentation.contract;

import com.cylavel.mfm.live_chat.data.model.LiveChatSettingsResponseApiModel;
import com.cylavel.mfm.live_chat.data.model.Message;
import com.cylavel.mfm.mvp.view.PresentedView;

import java.util.List;

public interface LiveChatContract {

    interface View2 extends PresentedView {

        void setHistoryLoading(boolean isLoading);

        void showMessages(List<Message> messages);

        void showMessagesWithAgent(List<Message> messages, String agentId);

        void showAvailability(boolean isAvailable, String title, String info);

        void setLoading(boolean isLoading);

        void showRateMessages(List<LiveChatSettingsResponseApiModel.LiveChatRateMessage> rateMessages);

        void showRatingDialog(Message initiatorMessage, LiveChatSettingsResponseApiModel.LiveChatRatingSettings settings);

        void showTypingStarted();

        void showTypingStopped();

        void onMessageReceived(Message message, boolean isNewMessage);

        void onMessageStatusChanged(Message message, Message.SentStatus oldStatus);

        void setVideoEnabled(boolean enabled);
    }

    interface Presenter extends com.cylavel.mfm.mvp.presentation.Presenter<LiveChatContract.View2> {

        void sendMessage(String message);

        void setNotificationsMuted(boolean muted);

        void loadMessages();

        void resendMessage(Message message);

        boolean hasAgent();

        void loadHistory();

        void sendTypingStatus();

        void markMessageRead(Message message);

        long getLastReadTime();

        void deleteMessage(Message message);

        long getUnreadCount();
    }
}
