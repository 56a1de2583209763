/*
 * Builds its two centred text rows in code inside a vertical LinearLayout, so it needs no layout
 * file. Each text can be set from a resource ID or from text directly.
 */
package com.cylavel.mfm.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cylavel.common.android.ResourceUtils;
import com.cylavel.ofxclmobile.R;

import androidx.annotation.Nullable;

/**
 * Shown in place of an empty list: a header line and an optional second line below it. In error
 * style the header takes the negative-amount colour. Callers may add more rows above or below.
 */
public class EmptyView extends LinearLayout {
    private final TextView header;
    private final TextView subHeader;
    /**
     * The header's colour from before any error style, restored when error style is turned off.
     */
    private final int headerColor;

    public EmptyView(Context context) {
        this(context, null);
    }

    public EmptyView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER);
        header = new TextView(context);
        header.setGravity(Gravity.CENTER);
        subHeader = new TextView(context);
        subHeader.setGravity(Gravity.CENTER);
        // The second line starts hidden and appears only once non-empty text is set.
        subHeader.setVisibility(GONE);
        addView(header, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        addView(subHeader, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        // Read once in the constructor, before any error style can apply, so it is always the
        // default colour.
        headerColor = header.getCurrentTextColor();
    }

    public void setHeaderText(int textRes) {
        // getText keeps any styling from the string resource; an unknown ID throws
        // Resources.NotFoundException.
        setHeaderText(getResources().getText(textRes));
    }

    public void setHeaderText(@Nullable CharSequence text) {
        header.setText(text);
    }

    public void setSubHeaderText(int textRes) {
        setSubHeaderText(getResources().getText(textRes));
    }

    /** A null or empty text hides the second line. */
    public void setSubHeaderText(@Nullable CharSequence text) {
        subHeader.setText(text);
        subHeader.setVisibility(text == null || text.length() == 0 ? GONE : VISIBLE);
    }

    public void setErrorStyle(boolean error) {
        // Turning error style off always returns to the saved colour, so calling it with true then
        // false gives the original look.
        header.setTextColor(error ? ResourceUtils.getColor(R.color.negativeAmount) : headerColor);
    }
}
