// Stand-in: androidx.slice Slice (slice-core is not served): the uri, hints and items a host renders.
package androidx.slice;

import android.app.PendingIntent;
import android.net.Uri;

import androidx.core.graphics.drawable.IconCompat;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public final class Slice {
    public static final String FORMAT_SLICE = "slice";
    public static final String FORMAT_TEXT = "text";
    public static final String FORMAT_IMAGE = "image";
    public static final String FORMAT_ACTION = "action";
    public static final String FORMAT_INT = "int";
    public static final String FORMAT_LONG = "long";
    public static final String HINT_TITLE = "title";
    public static final String HINT_LIST = "list";
    public static final String HINT_LIST_ITEM = "list_item";
    public static final String HINT_PARTIAL = "partial";
    public static final String HINT_SEE_MORE = "see_more";
    public static final String HINT_SHORTCUT = "shortcut";
    public static final String HINT_TTL = "ttl";
    public static final String SUBTYPE_CONTENT_DESCRIPTION = "content_description";
    public static final String SUBTYPE_IMAGE_MODE = "image_mode";

    private final Uri uri;
    private final List<String> hints;
    private final List<SliceItem> items;

    Slice(Uri uri, List<String> hints, List<SliceItem> items) {
        this.uri = uri;
        this.hints = Collections.unmodifiableList(new ArrayList<>(hints));
        this.items = Collections.unmodifiableList(new ArrayList<>(items));
    }

    public Uri getUri() {
        return uri;
    }

    public List<String> getHints() {
        return hints;
    }

    public List<SliceItem> getItems() {
        return items;
    }

    public boolean hasHint(String hint) {
        return hints.contains(hint);
    }

    @Override
    public String toString() {
        return "Slice(" + uri + ", " + hints + ", " + items + ")";
    }

    /** Collects hints and items in order, as the template builders add them. */
    public static final class Builder {
        private final Uri uri;
        private final List<String> hints = new ArrayList<>();
        private final List<SliceItem> items = new ArrayList<>();

        public Builder(Uri uri) {
            this.uri = uri;
        }

        public Builder addHints(String... hints) {
            this.hints.addAll(Arrays.asList(hints));
            return this;
        }

        public Builder addSubSlice(Slice slice, String subType) {
            items.add(new SliceItem(slice, FORMAT_SLICE, subType, slice.hints.toArray(new String[0])));
            return this;
        }

        public Builder addText(CharSequence text, String subType, String... hints) {
            items.add(new SliceItem(text, FORMAT_TEXT, subType, hints));
            return this;
        }

        public Builder addIcon(IconCompat icon, String subType, String... hints) {
            items.add(new SliceItem(icon, FORMAT_IMAGE, subType, hints));
            return this;
        }

        public Builder addInt(int value, String subType, String... hints) {
            items.add(new SliceItem(value, FORMAT_INT, subType, hints));
            return this;
        }

        public Builder addLong(long value, String subType, String... hints) {
            items.add(new SliceItem(value, FORMAT_LONG, subType, hints));
            return this;
        }

        /** An action item holds the intent it fires, and the slice that describes it. */
        public Builder addAction(PendingIntent action, Slice description, String subType) {
            // A null action is stored as given here, whereas the library's builder rejects it with
            // a NullPointerException.
            items.add(new SliceItem(action, description, FORMAT_ACTION, subType, description.hints.toArray(new String[0])));
            return this;
        }

        public Slice build() {
            return new Slice(uri, hints, items);
        }
    }
}
