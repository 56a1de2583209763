/*
 * LinearLayout that shows a heading label before the child views declared inside it. Each
 * constructor runs init, which inflates the label from settings_group_label and takes its text
 * from the SettingsGroup styled attribute. onFinishInflate then inserts the label at index 0,
 * after inflation has already added the XML children, so it comes first.
 */
package com.cylavel.mfm.settings;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cylavel.mfm.ui.ViewListeners;
import com.cylavel.ofxclmobile.R;

public class SettingsGroup extends LinearLayout {
  public SettingsGroup(Context context) {
    super(context);
    init(context, null);
  }

  public SettingsGroup(Context context, AttributeSet attrs) {
    super(context, attrs);
    init(context, attrs);
  }

  public SettingsGroup(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
    init(context, attrs);
  }

  /**
   * Created in init but attached only in onFinishInflate, which runs only on inflation from XML,
   * so a group built purely in code never shows it.
   */
  private TextView label;

  @Override
  protected void onFinishInflate() {
    super.onFinishInflate();
    addView(label, 0);
  }

  private void init(Context context, AttributeSet attrs) {
    // In the layout editor the label uses the framework inflate; otherwise ViewListeners inflates
    // it against this parent without attaching it, leaving placement to onFinishInflate.
    if (isInEditMode()) {
      label = (TextView) inflate(context, R.layout.settings_group_label, null);
    } else {
      label = (TextView) ViewListeners.inflateStyledView(R.layout.settings_group_label, this, false);
    }

    if (attrs != null) {
      TypedArray typedArray = context.getTheme().obtainStyledAttributes(attrs, R.styleable.SettingsGroup, 0, 0);

      try {
        // A missing attribute yields null, which leaves the label empty.
        label.setText(typedArray.getString(0));
      } finally {
        // Recycling in finally returns the TypedArray even if setText throws.
        typedArray.recycle();
      }
    }
  }
}
