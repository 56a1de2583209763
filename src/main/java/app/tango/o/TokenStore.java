package app.tango.o;

import java.util.Collections;
import java.util.Map;

/**
 * Records, per key, how far the source's reading advanced between
 * opening a scope for that key and closing it.
 */
public final class TokenStore {

    /**
     * Holds one delta per key; a second close for the same key overwrites the earlier value, and
     * null keys are allowed by HashMap.
     */
    private final java.util.HashMap<com.welrorel.protection.model.access$100, Long> entries
        = new java.util.HashMap<>();
    private final com.welrorel.protection.functional.setSubclassErrorHandlingOn<Long> source;

    private TokenStore(com.welrorel.protection.functional.setSubclassErrorHandlingOn<Long> source) {
        this.source = source;
    }

    /** Creates a store that reads from {@link DefaultSource}. */
    public static TokenStore create() {
        return new TokenStore(DefaultSource.INSTANCE);
    }

    /** Capture the state for the key. The returned scope writes on close. */
    public final Scope open(com.welrorel.protection.model.access$100 key) {
        return new Scope(key);
    }

    public final Map<com.welrorel.protection.model.access$100, Long> asMap() {
        // Read-only view that still reflects later closes, not a snapshot.
        return Collections.unmodifiableMap(entries);
    }

    public final class Scope implements AutoCloseable {
        private TokenStore owner = TokenStore.this;
        private final com.welrorel.protection.model.access$100 key;
        private final long baseline;

        private Scope(com.welrorel.protection.model.access$100 key) {
            this.key = key;
            // The baseline is read once, at open, so the recorded delta covers only the span until
            // close.
            this.baseline = source.getToken();
        }

        @Override
        public final void close() {
            // Delta is the reading at close minus the reading at open, e.g. opened at 100 and
            // closed at 130 stores 30.
            this.owner.entries.put(key, this.owner.source.getToken() - baseline);
        }
    }
}
