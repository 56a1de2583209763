/*
 * Keeps a member's message list in step with the server one page at a time. onFetched seeds the
 * working list from the stored items. onLoadBody fetches the page for the current token and merges
 * it. onLoadAsyncBody writes the result back, advances the token and asks for a save.
 */
package com.cylavel.mfm.messages;

import com.cylavel.common.android.ResourceLoader;
import com.cylavel.mfm.AppState;
import com.cylavel.mfm.auth.MemberScoped;
import com.cylavel.mfm.messages.json.MailDto;
import com.cylavel.mfm.messages.json.MessagesResponse;
import com.cylavel.mfm.storage.AccountPreferences;
import com.cylavel.mfm.storage.MailItem;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.inject.Inject;

@MemberScoped
public class MessageListLoader extends ResourceLoader
{
    @Inject
    private MessagesService service;
    @Inject
    private AccountPreferences session;

    private MessagesResponse response;
    /**
     * Working copy, kept apart from session.items until onLoadAsyncBody publishes it.
     */
    private List<MailItem> messages = new ArrayList<>();
    /**
     * Zero means the first page; afterwards it is taken from each response's token.
     */
    private int nextToken = 0;

    @Override
    protected void onFetched()
    {
        messages.clear();
        messages.addAll(session.items);
    }

    @Override
    protected void onLoadBody()
    {
        // Sets the response that onLoadAsyncBody later reads for the next token, so that method
        // must run after this one.
        response = service.fetchPage(nextToken);

        List<MailItem> newItems = new ArrayList<>();
        for (MailDto md : response.messages) {
            MailItem m = new MailItem(session.memberNumber, md);
            // indexOf relies on MailItem equality, so a refetched message keeps its local flagged
            // and deleted marks instead of the server copy's.
            int i = messages.indexOf(m);
            if (i >= 0) {
                MailItem old = messages.get(i);
                m.flagged = old.flagged;
                m.deleted = old.deleted;
                messages.remove(i);
            }
            newItems.add(m);
        }

        // The first page replaces the cached list
        if (nextToken == 0) {
            // Example: with a cached [A flagged, B] and a first page of [A, C], the result is [A
            // flagged, C]. The same page fetched with a later token keeps B as well.
            messages.clear();
        }
        messages.addAll(newItems);
        Collections.sort(messages);
    }

    @Override
    protected void onLoadAsyncBody()
    {
        // Runs after the body: publishes the merged list, moves to the next page token and
        // requests a save of the stored items.
        session.items.clear();
        session.items.addAll(messages);
        nextToken = response.token;
        AppState.cacheRefresher.refresh();
    }
}
