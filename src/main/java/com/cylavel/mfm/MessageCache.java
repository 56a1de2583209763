/*
 * Saves state in two stages. refresh posts one rebuild to the main thread, which snapshots the
 * app's preferences into a StateBundle, turns its nested entries into records and messages, and
 * publishes the three results under this object's lock. A background task then takes that snapshot
 * and writes it through the database manager outside the lock. It clears the snapshot only if no
 * newer one replaced it in the meantime. A null cacheMap means nothing is waiting to be saved, and
 * both the saver and awaitIdle wait on that.
 */
package com.cylavel.mfm;

import com.cylavel.common.android.AndroidUtils;
import com.cylavel.common.lang.LangUtils;
import com.cylavel.common.lang.TwoKeyMap;
import com.cylavel.mfm.database.DatabaseManager;
import com.cylavel.mfm.messages.MessageItem;
import com.cylavel.mfm.storage.MailItem;
import org.apache.commons.lang3.tuple.Pair;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * Collects the application's state and persists it to the database in the background.
 */
@Singleton
public class MessageCache implements EltenixManager {
    @Inject
    private MessageCache() {}

    @Inject
    private void scheduleRefresh() {
        // An injected method, so the container calls it after construction. The saver first runs
        // after 2000 ms and then 500 ms after each run ends; a run blocks while no snapshot is
        // pending.
        MfmApp.scheduledThreadPool.scheduleWithFixedDelay(
                new Runnable() {
                    @Override
                    public void run() {
                        persistMessages();
                    }
                },
                2000,
                500,
                TimeUnit.MILLISECONDS);
    }

    private void persistMessages() {
        final Map<String,String> cacheMapCopy;
        final TwoKeyMap<String,String,ServerRecord> nestedCache;
        final Collection<MessageItem> cachedMessages;
        synchronized (this) {
            // Blocks this pool thread until a snapshot exists; the notifyAll in rebuildCache wakes
            // it.
            while (this.cacheMap == null)
                LangUtils.waitQuietly(this);
            cacheMapCopy = this.cacheMap;
            nestedCache = this.nestedCache;
            cachedMessages = this.cachedMessages;
        }
        // Saved outside the lock, so refresh and rebuildCache aren't held up by database work.
        DatabaseManager.InstanceHolder.INSTANCE.saveAll(cacheMapCopy, nestedCache, cachedMessages);
        synchronized (this) {
            // Compared by identity: a rebuild during the save installs a new map, which then stays
            // pending for the next run.
            if (this.cacheMap == cacheMapCopy) {
                //the state hasn't been refreshed since saving, so mark the data as saved
                this.cacheMap = null;
                this.nestedCache = null;
                this.cachedMessages = null;
                // Wakes awaitIdle callers that are waiting for cacheMap to become null.
                notifyAll();
            }
        }
    }

    /**
     * Cache for mapping keys to values.
     */
    private Map<String,String> cacheMap;
    private TwoKeyMap<String,String, ServerRecord> nestedCache; //records keyed by key pair
    private Collection<MessageItem> cachedMessages;

    private boolean refreshing;
    /**
     * Implements {@link EltenixManager#refresh()}.
     */
    @Override
    public void refresh() {
        synchronized (this) {
            // Collapses repeated refresh calls into one pending rebuild until that rebuild
            // publishes its result.
            if (refreshing)
                return;
            refreshing = true;
        }
        // The rebuild runs later on the main thread, after this lock has been released.
        AndroidUtils.postToMainThread(refreshTask);
    }

    private final Runnable refreshTask = new Runnable() {
        @Override
        public void run() {
            rebuildCache();
        }
    };

    private void rebuildCache() {
        final StateBundle bundle = new StateBundle();

        // Fills the bundle with the app's state; its params and nested pairs feed everything
        // below.
        MfmApp.savePreferences(bundle);

        TwoKeyMap<String,String, ServerRecord> nestedCache = new TwoKeyMap<>();
        // One record per key pair, with its label and value taken from the pair's left and right
        // keys, so messages can refer to it.
        for (Pair<String,String> k : bundle.nestedPairMap.keySet()) {
            ServerRecord p = new ServerRecord();
            p.label = k.getLeft();
            p.value = k.getRight();
            nestedCache.putPair(p.label, p.value, p);
        }

        final Collection<MessageItem> cachedMessages = new ArrayList<>();
        // Pairs whose list is null produce no messages; each mail item becomes one message whose
        // folder is its pair's record.
        for (Map.Entry<Pair<String,String>,List<MailItem>> kv : bundle.nestedPairMap.entrySet())
            if (kv.getValue() != null) {
                final Pair<String,String> tk = kv.getKey();
                for (MailItem item : kv.getValue()) {
                    MessageItem msg = new MessageItem();
                    msg.folder = nestedCache.getPair(tk.getLeft(), tk.getRight());
                    msg.from = item.dateLabel;
                    msg.id = item.timestamp;
                    msg.body = item.sender;
                    msg.subject = item.recipient;
                    msg.forwardable = item.subject;
                    msg.repliable = item.body;
                    msg.deleted = item.includeImages;
                    msg.read = item.useHtml;
                    msg.starred = item.deleted;
                    msg.flagged = item.flagged;
                    cachedMessages.add(msg);
                }
            }
        // Publishing replaces any snapshot not yet saved, and clearing refreshing lets the next
        // refresh post again.
        synchronized (MessageCache.this) {
            MessageCache.this.cacheMap = bundle.params;
            MessageCache.this.nestedCache = nestedCache;
            MessageCache.this.cachedMessages = cachedMessages;
            refreshing = false;
            notifyAll();
        }
    }

    @Override
    public synchronized void awaitIdle() {
        // Waits only for a published snapshot; a refresh whose rebuild hasn't run yet leaves
        // cacheMap unchanged and isn't waited for.
        while (cacheMap != null)
            LangUtils.waitQuietly(this);
    }
}
