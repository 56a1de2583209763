/*
 * Lets the user write a new message, or reply to the one passed as the activity's extra, and sends
 * it in the background. updateVisibility picks the body field and prepares the subject and quoted
 * text. The compose menu item runs validateAndSend, which checks the fields and hands a
 * MailSendDto to SendMessageTask. onRefreshData shows that task's progress and error, and any edit
 * clears a shown send error.
 */
package com.cylavel.mfm.messages;

import android.text.Editable;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cylavel.common.android.AndroidUtils;
import com.cylavel.common.android.IdGenerator;
import com.cylavel.common.android.ResourceUtils;
import com.cylavel.common.android.SimpleTextWatcher;
import com.cylavel.common.android.UnaryOperation;
import com.cylavel.common.android.context.RecordScoped;
import com.cylavel.common.lang.TextUtil;
import com.cylavel.mfm.MfmApp;
import com.cylavel.mfm.UiRegionRegistry;
import com.cylavel.mfm.messages.json.MailSendDto;
import com.cylavel.mfm.messages.json.SendResponse;
import com.cylavel.mfm.storage.AccountPreferences;
import com.cylavel.mfm.storage.MailItem;
import com.cylavel.mfm.ui.MfmActivity;
import com.cylavel.mfm.ui.ViewListeners;
import com.cylavel.ofxclmobile.R;
import org.apache.commons.lang3.StringUtils;

import javax.inject.Inject;

import roboguice.inject.InjectResource;
import roboguice.inject.InjectView;

public class MessageReplyActivity extends MfmActivity
{
    public MessageReplyActivity()
    {
        super(UiRegionRegistry.messageRegion);
    }

    @InjectView(R.id.toText)
    private TextView toText;
    @InjectView(R.id.subjectText)
    private EditText subjectText;
    @InjectView(R.id.messageCreateText)
    private EditText messageCreateText;
    @InjectView(R.id.messageReplyText)
    private EditText messageReplyText;
    @InjectView(R.id.quotedMessageLayout)
    private LinearLayout quotedMessageLayout;
    @InjectView(R.id.quotedMessageText)
    private EditText quotedMessageText;

    @InjectResource(R.string.msgTo)
    private String toLabel;

    @Inject
    private AccountPreferences preferences;
    @Inject
    private SendMessageTask sendTask;

    // Message being replied to; null when composing a new message
    private MailItem originalMessage;

    @Override
    protected void updateVisibility()
    {
        setContentView(R.layout.message_reply_activity);
        // Read again on every updateVisibility. The null check below decides every later branch,
        // including which field validateAndSend and buildMessageBody read.
        originalMessage = (MailItem) getDefaultExtra();
        boolean isNewMessage = originalMessage == null;
        setTitle(isNewMessage ? com.cylavel.ofxclmobile.R.string.titleNewMessage :
                com.cylavel.ofxclmobile.R.string.titleReplyMessage);
        inflateMenu(R.menu.msg_re_activity_actions);
        AndroidUtils.setVisible(messageCreateText, isNewMessage);
        AndroidUtils.setVisible(messageReplyText, !isNewMessage);
        toText.setText(toLabel);
        if (isNewMessage) {
            ViewListeners.addTextWatcher(messageCreateText, new SimpleTextWatcher()
            {
                @Override
                public void afterTextChanged(Editable s)
                {
                    clearSendError();
                }
            });
            quotedMessageLayout.setVisibility(View.GONE);
        } else {
            if (originalMessage.subject != null) {
                // The subject is prefilled only when the original has one. A null subject leaves
                // the field empty, and validateAndSend rejects it until the user types one.
                subjectText.setText(MfmApp.getString(R.string.msgReply, "subject", originalMessage.subject));
            }
            ViewListeners.addTextWatcher(messageReplyText, new SimpleTextWatcher()
            {
                @Override
                public void afterTextChanged(Editable s)
                {
                    clearSendError();
                }
            });
            ViewListeners.addTextWatcher(quotedMessageText, new SimpleTextWatcher()
            {
                @Override
                public void afterTextChanged(Editable s)
                {
                    // Clearing all quoted text hides the quote area and moves focus to the reply
                    // field, so typing continues there.
                    if (StringUtils.isBlank(quotedMessageText.getText())){
                        messageReplyText.requestFocus();
                        quotedMessageLayout.setVisibility(View.GONE);
                    }
                    clearSendError();
                }
            });
            // Shows the original body as editable quoted text, so the user can trim it before
            // sending.
            AndroidUtils.setTextAndVisibility(quotedMessageText, originalMessage.body, quotedMessageLayout);
        }
    }

    @Override
    protected boolean onMenuItemClicked(MenuItem item)
    {
        switch (item.getItemId()) {
            case R.id.actionCompose:
                validateAndSend();
                return true;
        }
        return false;
    }

    private void validateAndSend()
    {
        // Strip removes surrounding whitespace, so a subject of only spaces counts as empty and
        // stops the send with a dialog.
        if (StringUtils.isEmpty(StringUtils.strip(subjectText.getText().toString()))) {
            MfmApp.showDialog(getString(R.string.msgSubjEmpty));
            return;
        }
        EditText body = originalMessage == null ? messageCreateText : messageReplyText;
        if (StringUtils.isEmpty(StringUtils.strip(body.getText().toString()))) {
            MfmApp.showDialog(getString(R.string.msgBodyEmpty));
            return;
        }
        // This is the same extra as originalMessage; for a new message both flags below are false.
        MailItem message = (MailItem) getDefaultExtra();
        String processedBody = buildMessageBody();
        // toLabel, the string shown in the To field, goes as the third argument. IdGenerator
        // supplies a fresh id for each send attempt.
        sendTask.executeAsync(
                new MailSendDto(IdGenerator.next(),
                        preferences.memberNumber,
                        toLabel,
                        subjectText.getText().toString(),
                        processedBody,
                        message != null && message.includeImages,
                        message != null && message.useHtml));
    }

    @Override
    protected void onRefreshData()
    {
        // Ties the loading indicator to sendTask and shows its last error message, or clears the
        // error when there is none.
        showLoading(new UnaryOperation[]{sendTask});
        showRequestError(sendTask, sendTask.getLastError() == null ? null : sendTask.getLastError().getMessage());
    }

    /**
     * Called from every text watcher, so a stale send error goes away as soon as the user edits.
     */
    private void clearSendError()
    {
        sendTask.clearError();
        showRequestError(sendTask, null);
    }

    private String buildMessageBody()
    {
        // Uses the same new-or-reply choice as validateAndSend, so the text that was checked is
        // the text that gets sent.
        EditText body = originalMessage == null ? messageCreateText : messageReplyText;
        String processedBody = body.getText().toString();
        // The reply template and quote are added only while quoted text remains. A blank quote
        // sends just the typed body.
        if(StringUtils.isNotBlank(quotedMessageText.getText())){
            processedBody += getString(R.string.msgReplyTemplate) + quotedMessageText.getText();
        }
        // Line endings are converted only when no CRLF appears anywhere. "Hi\nBye" becomes
        // "Hi\r\nBye", while text that already holds one CRLF keeps any lone \n as it is.
        if (!processedBody.contains("\r\n")) {
            processedBody = TextUtil.replaceAll(processedBody, "\n", "\r\n");
        }
        return processedBody;
    }

    /**
     * Runs the send through UnaryOperation; each callback casts its input back to the MailSendDto
     * passed to executeAsync.
     */
    @RecordScoped
    private static class SendMessageTask extends UnaryOperation
    {
        @Inject
        private MessagesService service;
        @Inject
        private MessageListLoader loader;

        @Override
        protected void doWork(Object input)
        {
            checkSendResult((MailSendDto) input);
        }

        protected void checkSendResult(MailSendDto input)
        {
            SendResponse response = service.sendMail(input);
            // A false result is turned into an exception, so doWork does not return normally for a
            // send the server rejected.
            if (!response.result) {
                throw new RuntimeException();
            }
        }

        @Override
        protected void onSuccess(Object input)
        {
            showSentMessage((MailSendDto) input);
        }

        protected void showSentMessage(MailSendDto input)
        {
            // The dialog is given AndroidUtils.finishRunnable, so dismissing it closes the compose
            // screen.
            MfmApp.showDialog(ResourceUtils.getString(R.string.msgMessageSent), AndroidUtils.finishRunnable);
        }

        @Override
        protected void onError(Object input)
        {
            // Calls loader.getLatest(), as onFinish below also does, so the message list is
            // requested again from here too.
            refreshAfterSuccess((MailSendDto) input);
        }

        protected void refreshAfterSuccess(MailSendDto input)
        {
            loader.getLatest();
        }

        @Override
        protected void onFinish(Object input)
        {
            refreshAfterFailure((MailSendDto) input);
        }

        protected void refreshAfterFailure(MailSendDto input)
        {
            loader.getLatest();
        }
    }
}
