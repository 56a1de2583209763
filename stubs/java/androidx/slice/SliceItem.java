// Stand-in: androidx.slice SliceItem (slice-core is not served), one typed entry of a Slice.
package androidx.slice;

import android.app.PendingIntent;

import androidx.core.graphics.drawable.IconCompat;

import java.util.Arrays;
import java.util.List;

public final class SliceItem {
    private final String format;
    private final String subType;
    private final List<String> hints;
    private final Object value;
    private final Slice actionSlice;

    SliceItem(Object value, String format, String subType, String... hints) {
        this(value, null, format, subType, hints);
    }

    SliceItem(Object value, Slice actionSlice, String format, String subType, String... hints) {
        this.value = value;
        this.actionSlice = actionSlice;
        this.format = format;
        this.subType = subType;
        this.hints = Arrays.asList(hints);
    }

    public String getFormat() {
        return format;
    }

    public String getSubType() {
        return subType;
    }

    public List<String> getHints() {
        return hints;
    }

    public boolean hasHint(String hint) {
        return hints.contains(hint);
    }

    public CharSequence getText() {
        return (CharSequence) value;
    }

    public PendingIntent getAction() {
        return (PendingIntent) value;
    }

    public IconCompat getIcon() {
        return (IconCompat) value;
    }

    public int getInt() {
        return (Integer) value;
    }

    public long getLong() {
        return (Long) value;
    }

    /** The sub-slice, or for an action the slice that describes it. */
    public Slice getSlice() {
        return actionSlice != null ? actionSlice : (Slice) value;
    }

    @Override
    public String toString() {
        // This stub's text is only format, hints and value, unlike androidx.slice, which prints an
        // indented description of the item.
        return format + hints + ": " + value;
    }
}
