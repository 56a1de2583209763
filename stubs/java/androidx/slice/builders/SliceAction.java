// Stand-in: androidx.slice.builders SliceAction (slice-builders is not served): an intent with its icon and title.
package androidx.slice.builders;

import android.app.PendingIntent;
import android.net.Uri;

import androidx.core.graphics.drawable.IconCompat;
import androidx.slice.Slice;

public class SliceAction {
    private final PendingIntent action;
    private final IconCompat icon;
    private final int imageMode;
    private final CharSequence title;

    private SliceAction(PendingIntent action, IconCompat icon, int imageMode, CharSequence title) {
        this.action = action;
        this.icon = icon;
        this.imageMode = imageMode;
        this.title = title;
    }

    public static SliceAction create(PendingIntent action, IconCompat icon, int imageMode,
            CharSequence title) {
        return new SliceAction(action, icon, imageMode, title);
    }

    public PendingIntent getAction() {
        return action;
    }

    public IconCompat getIcon() {
        return icon;
    }

    public int getImageMode() {
        return imageMode;
    }

    public CharSequence getTitle() {
        return title;
    }

    void addTo(Slice.Builder parent, Uri uri, String... hints) {
        Slice.Builder description = new Slice.Builder(uri).addHints(hints);
        if (icon != null) {
            description.addIcon(icon, null);
            description.addInt(imageMode, Slice.SUBTYPE_IMAGE_MODE);
        }
        description.addText(title, null, Slice.HINT_TITLE);
        parent.addAction(action, description.build(), null);
    }
}
