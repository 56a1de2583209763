/*
 * Shows one message, passed as the activity's extra, and offers reply and delete. Opening it sets
 * the message's deleted field and saves through EltenixManager. The delete dialog instead sets
 * flagged, saves and closes the screen, and MessagesActivity hides items whose flagged is true.
 * Reply is removed from the menu when the institution cannot send messages.
 */
package com.cylavel.mfm.messages;

import android.view.Menu;
import android.view.MenuItem;
import android.widget.TextView;

import com.cylavel.common.android.ResourceUtils;
import com.cylavel.common.android.context.ActivityLauncher;
import com.cylavel.mfm.EltenixManager;
import com.cylavel.mfm.MfmApp;
import com.cylavel.mfm.UiRegionRegistry;
import com.cylavel.mfm.dialog.DialogBuilder;
import com.cylavel.mfm.storage.MailItem;
import com.cylavel.mfm.ui.MfmActivity;
import com.cylavel.ofxclmobile.R;

import javax.inject.Inject;

import roboguice.inject.InjectView;

public class MessageViewActivity extends MfmActivity
{
    public MessageViewActivity()
    {
        super(UiRegionRegistry.messageViewRegion);
    }

    @InjectView(R.id.fromText)
    private TextView fromText;
    @InjectView(R.id.dateText)
    private TextView dateText;
    @InjectView(R.id.subjectText)
    private TextView subjectText;

    @Inject
    private EltenixManager messageMarker;

    @Override
    protected void updateVisibility()
    {
        inflateContent(R.layout.message_view_activity, 0, R.layout.message_view_activity_appbar_collapsing);
        MailItem message = (MailItem) getDefaultExtra();
        // A missing extra closes the screen before any view is filled.
        if (message == null) {
            finish();
            return;
        }
        setTitle("");
        dateText.setText(message.dateLabel);
        fromText.setText(message.sender);
        subjectText.setText(message.subject);
        subjectText.setContentDescription(ResourceUtils.getString(R.string.msgSubject) + " " + message.subject);
        findTextView(R.id.bodyText).setText(message.body);
        inflateMenu(R.menu.msg_view_activity_actions);
        // Runs on every updateVisibility, so the view is recorded and saved each time the screen
        // is shown.
        message.deleted = true;
        messageMarker.save();
    }

    @Override
    protected void onMenuReady(Menu menu)
    {
        if(!MfmApp.getInstitution().config.canSendMessages){
            menu.removeItem(R.id.actionReply);
        }
    }

    @Override
    protected boolean onMenuItemClicked(MenuItem item)
    {
        switch (item.getItemId()) {
            case R.id.actionReply:
                // Passes the same MailItem on, so MessageReplyActivity opens in reply mode rather
                // than new-message mode.
                ActivityLauncher.create()
                        .withExtra((Object) getDefaultExtra()).launchForResultTo(MessageReplyActivity.class, 0);
                return true;
            case R.id.actionDelete:
                DeleteMessageDialog deleteMessageDialog = new DeleteMessageDialog(((MailItem) getDefaultExtra()),
                        messageMarker);
                deleteMessageDialog.show();
                return true;
        }
        return false;
    }

    private static class DeleteMessageDialog extends DialogBuilder
    {
        private final EltenixManager store;
        private final MailItem message;

        DeleteMessageDialog(MailItem message, EltenixManager store)
        {
            setMessageRes(R.string.msgDeleteMessage);
            addCancelButton();
            addOkButton();
            this.store = store;
            this.message = message;
        }

        @Override
        protected void onResult(Object result)
        {
            // Compares by reference with OK_LABEL; any other result, such as cancel, leaves the
            // message unchanged.
            if (result == OK_LABEL) {
                message.flagged = true;
                store.save();
                // Finishes whichever activity is current, which returns to the list so it can
                // reload without this message.
                ResourceUtils.getCurrentActivity().finish();
            }
        }
    }
}
