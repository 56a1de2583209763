/*
 * Backs a RecyclerView of chat messages that are kept in one list with the newest first.
 * replaceMessages and appendMessages take lists ordered oldest first and reverse them. addMessage
 * puts a live message at position 0, or updates the copy already shown, matched by identity,
 * client message id or server id. Each position picks one of three layouts from its author and
 * attributes, and binding fills whichever text, sender, time and status views that layout has.
 * Taps go to the MessageCallback: a tap retries a failed message and a long press passes on the
 * shown text.
 */
package com.cylavel.mfm.live_chat.presentation.view.adapter;

import android.content.Context;
import android.text.Html;
import android.text.SpannableString;
import android.text.format.DateFormat;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.cylavel.mfm.live_chat.data.model.LiveChatRatingRequestApiModel;
import com.cylavel.mfm.live_chat.data.model.LiveChatSettingsResponseApiModel;
import com.cylavel.mfm.live_chat.data.model.Message;
import com.cylavel.mfm.live_chat.presentation.util.LiveChatTextHelper;
import com.cylavel.mfm.ui.ViewListeners;
import com.cylavel.ofxclmobile.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Chat messages, newest at position 0. A header (the bottom ad slot) follows the messages, so it
 * has no message.
 */
public class LiveChatMessageAdapter extends RecyclerView.Adapter<LiveChatMessageAdapter.MessageViewHolder> {
    /**
     * These view types choose the layout in onCreateViewHolder, where any other value falls back
     * to the my-message layout.
     */
    private static final int TYPE_MY_MESSAGE = 0;
    private static final int TYPE_RESPONDER_MESSAGE = 1;
    private static final int TYPE_SYSTEM_MESSAGE = 2;

    private final Context context;
    /**
     * Newest first: position 0 is the newest message, and the last position is the oldest one
     * loaded.
     */
    private final List<Message> messages = new ArrayList<>();
    /**
     * Never null, because setRateMessages replaces a null list with an empty one.
     */
    private List<LiveChatSettingsResponseApiModel.LiveChatRateMessage> rateMessages = new ArrayList<>();
    private MessageCallback actionListener;
    /**
     * While this is null, every message that is not a system message is shown as a responder
     * message.
     */
    private String currentUserId;
    private boolean hasHeader;

    public LiveChatMessageAdapter(Context context) {
        this.context = context;
    }

    public void setActionListener(MessageCallback actionListener) {
        this.actionListener = actionListener;
    }

    public void setHasHeader(boolean hasHeader) {
        this.hasHeader = hasHeader;
    }

    public void setCurrentUserId(String currentUserId) {
        this.currentUserId = currentUserId;
    }

    public void setRateMessages(List<LiveChatSettingsResponseApiModel.LiveChatRateMessage> rateMessages) {
        // Every row is rebound because any rating answer on screen may now map to a different
        // text.
        this.rateMessages = rateMessages != null ? rateMessages : new ArrayList<>();
        notifyDataSetChanged();
    }

    /**
     * The given list is in chat order, oldest first.
     */
    public void replaceMessages(List<Message> messages) {
        // The clear is followed by a single notifyDataSetChanged inside appendMessages, so the new
        // list is shown newest first.
        this.messages.clear();
        appendMessages(messages);
    }

    /**
     * Adds older messages, given oldest first, after the ones already shown.
     */
    public void appendMessages(List<Message> olderMessages) {
        // Walks the list backwards so that input ordered oldest first ends up newest first after
        // what is already shown. For example, [m5] plus [m1, m2, m3] gives [m5, m3, m2, m1]. No
        // duplicate check is made here.
        for (int i = olderMessages.size() - 1; i >= 0; i--) {
            messages.add(olderMessages.get(i));
        }
        notifyDataSetChanged();
    }

    public void addMessage(Message message) {
        // A message that is already shown, such as the server's echo of one just sent, replaces
        // its row instead of appearing twice.
        int index = indexOf(message);
        if (index >= 0) {
            messages.set(index, message);
            notifyItemChanged(index);
        } else {
            messages.add(0, message);
            notifyItemInserted(0);
        }
    }

    /**
     * Unlike addMessage, a message that is not shown is ignored here rather than inserted.
     */
    public void refreshMessage(Message message) {
        int index = indexOf(message);
        if (index >= 0) {
            messages.set(index, message);
            notifyItemChanged(index);
        }
    }

    public void updateSentStatus(Message message, Message.SentStatus oldStatus) {
        // The message already carries its new status, so the row is rebound only when that status
        // differs from oldStatus.
        if (message.sentStatus != oldStatus) {
            refreshMessage(message);
        }
    }

    public Object getItem(int position) {
        // A position out of range returns null instead of throwing.
        return position >= 0 && position < messages.size() ? messages.get(position) : null;
    }

    /**
     * Position of the message with the given index, or of the newest message when it is not shown.
     */
    public int findPositionById(long messageIndex) {
        // Linear scan, so the cost grows with the number of messages loaded.
        for (int i = 0; i < messages.size(); i++) {
            if (messages.get(i).messageIndex == messageIndex) {
                return i;
            }
        }
        // An unknown index, or an empty list, falls back to position 0, the newest message.
        return 0;
    }

    /**
     * Returns -1 when nothing matches; addMessage inserts in that case, and refreshMessage does
     * nothing.
     */
    private int indexOf(Message message) {
        for (int i = 0; i < messages.size(); i++) {
            Message shown = messages.get(i);
            if (shown == message) {
                return i;
            }
            // Once the shown message has a client id and both messages have attributes, only the
            // client ids decide, and the server messageId is not compared. So a shown message with
            // client id "a" never matches a message with a different client id, even when both
            // have the same messageId.
            if (shown.attributes != null && message.attributes != null && shown.attributes.clientMessageId != null) {
                if (shown.attributes.clientMessageId.equals(message.attributes.clientMessageId)) {
                    return i;
                }
            } else if (shown.messageId != null && shown.messageId.equals(message.messageId)) {
                return i;
            }
        }
        return -1;
    }

    @Override
    public int getItemCount() {
        // Only messages are counted, and no row is added for a header.
        return messages.size();
    }

    @Override
    public int getItemViewType(int position) {
        Message message = messages.get(position);
        // && binds tighter than ||, so either author "system" or any attributes.type makes a
        // system row, and this check wins over the author check.
        if ("system".equals(message.author)
                || message.attributes != null && message.attributes.type != null) {
            return TYPE_SYSTEM_MESSAGE;
        }
        // Calling equals on currentUserId means a message with a null author becomes a responder
        // row instead of throwing.
        return currentUserId != null && currentUserId.equals(message.author) ? TYPE_MY_MESSAGE : TYPE_RESPONDER_MESSAGE;
    }

    @Override
    public MessageViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        int layout;
        switch (viewType) {
            case TYPE_RESPONDER_MESSAGE:
                layout = R.layout.live_chat_list_item_responder_message;
                break;
            case TYPE_SYSTEM_MESSAGE:
                layout = R.layout.live_chat_list_item_system_message;
                break;
            default:
                layout = R.layout.live_chat_list_item_my_message;
                break;
        }
        return new MessageViewHolder(ViewListeners.inflateStyledView(layout, parent, false));
    }

    @Override
    public void onBindViewHolder(MessageViewHolder holder, int position) {
        Message message = messages.get(position);
        // LinkMovementMethod is what lets the clickable spans added by linkifyUrls respond to
        // taps.
        holder.textView.setText(getMessageText(message));
        holder.textView.setMovementMethod(LinkMovementMethod.getInstance());
        // Layouts differ in which of these views they contain, so a view that is absent is
        // skipped.
        if (holder.senderView != null) {
            holder.senderView.setText(LiveChatTextHelper.getSenderName(message));
        }
        if (holder.timeView != null) {
            // The time follows the device's 12-hour or 24-hour setting, and a message without a
            // date shows an empty time.
            holder.timeView.setText(message.dateCreated != null
                    ? DateFormat.getTimeFormat(context).format(message.dateCreated) : "");
        }
        if (holder.statusView != null) {
            holder.statusView.setText(getStatusText(message.sentStatus));
        }
        // Listeners are set again on every bind because holders are recycled, and each lambda
        // captures the message of this position.
        holder.itemView.setOnClickListener(v -> onMessageClicked(message));
        holder.itemView.setOnLongClickListener(v -> onMessageLongClicked(message));
    }

    /**
     * A rating answer shows the text configured for its score; other messages show their body
     * with links.
     */
    private CharSequence getMessageText(Message message) {
        // Only the first rating answer is used, and the first rate message with the same rate
        // wins. If no rate matches, the normal body is shown.
        if (message.attributes != null && message.attributes.ratings != null && !message.attributes.ratings.isEmpty()) {
            LiveChatRatingRequestApiModel.RatingAnswer answer = message.attributes.ratings.get(0);
            for (LiveChatSettingsResponseApiModel.LiveChatRateMessage rateMessage : rateMessages) {
                if (rateMessage.rate == answer.rate) {
                    return rateMessage.message;
                }
            }
        }
        // A null body is treated as empty, the body is parsed as HTML, and then plain URLs are
        // turned into links.
        return LiveChatTextHelper.linkifyUrls(new SpannableString(Html.fromHtml(message.body != null ? message.body : "")));
    }

    private String getStatusText(Message.SentStatus status) {
        // Any status not listed here shows an empty text.
        switch (status) {
            case MESSAGE_SENDING:
                return context.getString(R.string.liveChatMessageStatusSending);
            case MESSAGE_SENT:
                return context.getString(R.string.liveChatMessageStatusSent);
            case MESSAGE_READ:
                return context.getString(R.string.liveChatMessageStatusRead);
            case MESSAGE_FAILED_TO_DELIVER:
                return context.getString(R.string.liveChatMessageStatusFailed);
            default:
                return "";
        }
    }

    /**
     * A message that failed to deliver is handed to the listener to be sent again.
     */
    private void onMessageClicked(Message message) {
        // A tap on a message in any other state does nothing.
        if (actionListener != null && message.sentStatus == Message.SentStatus.MESSAGE_FAILED_TO_DELIVER) {
            actionListener.onMessage(message);
        }
    }

    private boolean onMessageLongClicked(Message message) {
        if (actionListener != null) {
            // The copied text is what the row shows, so a rating answer gives its configured text
            // and toString drops the HTML formatting spans.
            actionListener.onText(getMessageText(message).toString());
        }
        // Returning true consumes the long press even when no listener is set, so no click follows
        // it.
        return true;
    }

    public static class MessageViewHolder extends RecyclerView.ViewHolder {
        final TextView textView;
        final TextView senderView;
        final TextView timeView;
        final TextView statusView;

        MessageViewHolder(View itemView) {
            super(itemView);
            // findViewById returns null for an id that the inflated layout lacks, and
            // onBindViewHolder checks for that.
            textView = itemView.findViewById(R.id.liveChatMessageText);
            senderView = itemView.findViewById(R.id.liveChatMessageSender);
            timeView = itemView.findViewById(R.id.liveChatMessageTime);
            statusView = itemView.findViewById(R.id.liveChatMessageStatus);
        }
    }
}
