/*
 * Lists the member's stored messages, with swipe-to-refresh and an HTML footer. updateVisibility
 * builds the list and starts a fetch through MessageListLoader. onRefreshData follows the loader's
 * progress; once a refresh it is waiting on ends, it shows the error or rebuilds the list from
 * AccountPreferences.items. Items whose flagged field is true are left out, and returning from any
 * launched screen rebuilds the list too.
 */
package com.cylavel.mfm.messages;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.cylavel.common.android.ResourceUtils;
import com.cylavel.common.android.AndroidUtils;
import com.cylavel.common.android.context.ActivityLauncher;
import com.cylavel.common.lang.CollectionUtils2;
import com.cylavel.common.lang.function.Predicate;
import com.cylavel.mfm.UiRegion;
import com.cylavel.mfm.UiRegionRegistry;
import com.cylavel.mfm.InstitutionSettings;
import com.cylavel.mfm.accessibility.AccessibilityAwareLayoutManager;
import com.cylavel.mfm.dialog.DialogBuilder;
import com.cylavel.mfm.storage.AccountPreferences;
import com.cylavel.mfm.storage.MailItem;
import com.cylavel.mfm.ui.ClickableViewHolder;
import com.cylavel.mfm.ui.EmptyView;
import com.cylavel.mfm.ui.HeaderFooterAdapter;
import com.cylavel.mfm.ui.MfmActivity;
import com.cylavel.mfm.ui.ViewListeners;
import com.cylavel.mfm.util.MfmUtils;
import com.cylavel.ofxclmobile.R;

import java.util.Map;

import javax.inject.Inject;

import roboguice.inject.InjectView;

public class MessagesActivity extends MfmActivity
{
    public MessagesActivity()
    {
        super(UiRegionRegistry.messagesRegion, new Options().setAppBarVisible(true));
    }

    /**
     * Used both for opening a message and for the compose screen started from a deep link.
     */
    private final static int messageViewRequestCode = 8001;

    @Inject
    private InstitutionSettings settings;
    @Inject
    private AccountPreferences preferences;
    @Inject
    private MessageListLoader loader;

    @InjectView(R.id.messagesFooter)
    private WebView messagesFooter;
    @InjectView(R.id.refreshMsgList)
    private SwipeRefreshLayout refreshMsgList;
    @InjectView(R.id.recyclerView)
    private RecyclerView recyclerView;
    @InjectView(android.R.id.empty)
    private EmptyView emptyView;

    private MessageListAdapter adapter;

    /**
     * True while a fetch that this screen started, or found running, has not yet been handled by
     * onRefreshData.
     */
    private boolean refreshPending;

    @Override
    protected void updateVisibility()
    {
        setContentView(R.layout.messages_activity);
        setTitle(R.string.titleMessages);

        adapter = new MessageListAdapter(this);
        recyclerView.setLayoutManager(new AccessibilityAwareLayoutManager(this, recyclerView));
        ViewListeners.setAdapter(recyclerView, adapter, emptyView);
        // Bottom space is reserved only when the institution allows sending messages.
        if (settings.config.canSendMessages) {
            addRecyclerBottomSpace(recyclerView);
        }

        ViewListeners.setOnRefreshListener(refreshMsgList, this::refreshMessages);

        MfmUtils.showHtmlContent(messagesFooter, settings.config.messagesPage.footer.content,
                settings.config.messagesPage.footer.style);

        loader.fetchDefault();
        // Picks up a fetch that is already running, so its end still leads to a reload or an error
        // dialog.
        refreshPending = loader.isLoading();

        // Shows the stored items at once; fresh data replaces them when the fetch finishes.
        reloadMessageList();
    }

    private void refreshMessages()
    {
        refreshPending = true;
        refreshMsgList.setRefreshing(true);
        loader.fetchDefault();
    }

    private void reloadMessageList()
    {
        adapter.clearItems();
        adapter.addItems(CollectionUtils2.filter(preferences.items,
                (Predicate<MailItem>) MessagesActivity::isNotDeleted));
        // The empty view appears only once the loader has loaded, so an empty list during the
        // first fetch does not show it.
        MfmUtils.setEmptyState(recyclerView, emptyView, adapter.isItemsEmpty() && loader.isLoaded());
    }

    private static boolean isNotDeleted(MailItem item)
    {
        // The flagged field is the one the delete dialog in MessageViewActivity sets.
        return !item.flagged;
    }

    @Override
    protected void onActivityResultCustom(int requestCode, int resultCode, Intent data)
    {
        // Ignores the request and result codes; any return reloads, so a deletion shows at once.
        reloadMessageList();
    }

    @Override
    protected void onRefreshData()
    {
        refreshMsgList.setRefreshing(loader.isLoading());
        // Handles the end of a pending fetch only once: it shows the error dialog and clears the
        // error, or else rebuilds the list.
        if (refreshPending && !loader.isLoading()) {
            refreshPending = false;
            if (loader.getLastError() != null) {
                DialogBuilder.showError(loader.getLastError(), null);
                loader.clearError();
            } else
                reloadMessageList();
        }
    }

    @Override
    protected boolean handleDeepLink(UiRegion region, Intent intent)
    {
        // Opens the compose screen only for the message region and only when sending is allowed,
        // yet the link counts as handled in every case.
        if(region == UiRegionRegistry.messageRegion && settings.config.canSendMessages){
            ActivityLauncher.startForResult(MessageReplyActivity.class, messageViewRequestCode);
        }
        return true;
    }

    @Override
    public void onLaunchParams(Map<String, Object> params)
    {
        // Exposes the send setting under the key "messagesSettings".
        params.put("messagesSettings", new MessagesSettingsJsBean(settings.config.canSendMessages));
    }

    private static class MessageListAdapter extends HeaderFooterAdapter<MailItem>
    {
        MessageListAdapter(Context context)
        {
            super(context);
        }

        @Override
        public ClickableViewHolder createItemViewHolder(ViewGroup parent, int viewType)
        {
            return new MessageViewHolder(ViewListeners.inflateStyledView(R.layout.msg_list_item, parent, false));
        }

        @Override
        public void onBindViewHolder(ClickableViewHolder viewHolder, int position)
        {
            MessageViewHolder holder = (MessageViewHolder) viewHolder;
            MailItem item = getItem(position);
            // The divider is shown for every data item but the last: with 3 items, positions 0 and
            // 1 get one and position 2 does not.
            holder.bind(item, position < getDataCount() - 1);
        }

        static class MessageViewHolder extends ClickableViewHolder
        {
            TextView subjectView;
            TextView dateView;
            TextView fromView;
            TextView bodyView;
            View dividerView;

            MessageViewHolder(View itemView)
            {
                super(itemView);
                subjectView = itemView.findViewById(R.id.subjectText);
                dateView = itemView.findViewById(R.id.dateText);
                fromView = itemView.findViewById(R.id.fromText);
                bodyView = itemView.findViewById(R.id.bodyText);
                dividerView = itemView.findViewById(R.id.divider);
            }

            void bind(MailItem item, boolean showDivider)
            {
                ViewListeners.setOnClickListener(itemView, () -> openMessage(item));

                subjectView.setText(item.subject);
                subjectView.setContentDescription(ResourceUtils.getString(R.string.msgSubject) + " " + item.subject);
                dateView.setText(item.dateLabel);
                dateView.setContentDescription(ResourceUtils.getString(R.string.columnDate) + " " + item.dateLabel);
                fromView.setText(item.sender);
                bodyView.setText(item.body);

                // Messages that need a reply get primary colors for subject, sender and date; the
                // rest use the secondary text color.
                final boolean needsReply = item.needsReply();
                subjectView.setTextColor(ResourceUtils.getColor(needsReply
                        ? com.cylavel.mfm.service.R.color.textPrimaryOnBackground
                        : R.color.textSecondaryOnBackground));
                fromView.setTextColor(ResourceUtils.getColor(!needsReply
                        ? R.color.textSecondaryOnBackground
                        : com.cylavel.mfm.service.R.color.textPrimaryOnBackground));
                dateView.setTextColor(ResourceUtils.getColor(needsReply
                        ? com.cylavel.mfm.service.R.color.primary
                        : R.color.textSecondaryOnBackground));

                AndroidUtils.setVisible(dividerView, showDivider);
            }

            private static void openMessage(MailItem item)
            {
                // Passes the item as the extra that MessageViewActivity reads; the shared request
                // code brings control back to onActivityResultCustom.
                ActivityLauncher.startForResult(MessageViewActivity.class, messageViewRequestCode, item);
            }
        }
    }

}
