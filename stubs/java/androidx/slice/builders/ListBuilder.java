// Stand-in: androidx.slice.builders ListBuilder (slice-builders is not served); builds a list Slice of rows.
package androidx.slice.builders;

import android.app.PendingIntent;
import android.content.Context;
import android.net.Uri;

import androidx.slice.Slice;

public class ListBuilder {
    public static final long INFINITY = -1;
    public static final int ICON_IMAGE = 0;

    private final Uri uri;
    private final long ttl;
    private final Slice.Builder builder;
    private Slice seeMore;

    /**
     * The context is ignored here. The library's builder uses it to look up the specs the host
     * supports and picks its template from them, while this stub always builds one list layout.
     */
    public ListBuilder(Context context, Uri uri, long ttl) {
        this.uri = uri;
        this.ttl = ttl;
        this.builder = new Slice.Builder(uri).addHints(Slice.HINT_LIST);
    }

    public ListBuilder addRow(RowBuilder row) {
        builder.addSubSlice(row.build(uri), null);
        return this;
    }

    public ListBuilder setSeeMoreAction(PendingIntent intent) {
        Slice.Builder more = new Slice.Builder(uri).addHints(Slice.HINT_SEE_MORE);
        more.addAction(intent, new Slice.Builder(uri).build(), null);
        seeMore = more.build();
        return this;
    }

    public Slice build() {
        if (seeMore != null) {
            builder.addSubSlice(seeMore, null);
        }
        builder.addLong(ttl == INFINITY ? INFINITY : System.currentTimeMillis() + ttl, null, Slice.HINT_TTL);
        return builder.build();
    }

    public static class RowBuilder {
        private CharSequence title;
        private boolean titleLoading;
        private CharSequence subtitle;
        private SliceAction primaryAction;

        public RowBuilder() {
        }

        public RowBuilder setTitle(CharSequence title) {
            return setTitle(title, false);
        }

        public RowBuilder setTitle(CharSequence title, boolean isLoading) {
            this.title = title;
            this.titleLoading = isLoading;
            return this;
        }

        public RowBuilder setSubtitle(CharSequence subtitle) {
            this.subtitle = subtitle;
            return this;
        }

        public RowBuilder setPrimaryAction(SliceAction action) {
            this.primaryAction = action;
            return this;
        }

        Slice build(Uri uri) {
            Slice.Builder row = new Slice.Builder(uri).addHints(Slice.HINT_LIST_ITEM);
            if (title != null || titleLoading) {
                row.addText(title, null, titleLoading
                        ? new String[] {Slice.HINT_TITLE, Slice.HINT_PARTIAL} : new String[] {Slice.HINT_TITLE});
            }
            if (subtitle != null) {
                row.addText(subtitle, null);
            }
            if (primaryAction != null) {
                primaryAction.addTo(row, uri, Slice.HINT_SHORTCUT, Slice.HINT_TITLE);
            }
            return row.build();
        }
    }
}
