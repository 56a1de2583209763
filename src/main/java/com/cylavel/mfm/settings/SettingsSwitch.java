/*
 * Composite settings row holding a title, a SwitchCompat toggle, a description that can change
 * when the switch is off, a loading spinner and an optional help button. init reads the
 * SettingsSwitch styled attributes, inflates settings_switch into this frame and looks up the
 * child views; outside the layout editor it also wires the description refresh, the help button
 * and accessibility. The toggle's content description joins title and current description, so the
 * title and description views are hidden from accessibility and the toggle is read as one item.
 */
package com.cylavel.mfm.settings;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.core.view.ViewCompat;

import com.cylavel.common.android.AndroidUtils;
import com.cylavel.mfm.how_it_works.HowItWorksActivity;
import com.cylavel.mfm.ui.ViewListeners;
import com.cylavel.ofxclmobile.R;
import org.apache.commons.lang3.StringUtils;

public class SettingsSwitch extends FrameLayout {
  /**
   * Protected so subclasses can attach their own listeners, as BiometricSettingsSwitch does.
   */
  protected SwitchCompat toggle;
  private ProgressBar progressBar;
  /**
   * description is shown while checked, or always when descriptionOff is blank; descriptionOff
   * replaces it while unchecked.
   */
  private CharSequence description, descriptionOff;
  private TextView descriptionView;
  private ImageView helpButton;
  private String howItWorksFeature;
  private String howItWorksSection;
  /**
   * Saved in init so setLoading can put them back after clearing them.
   */
  private Drawable onDrawable, offDrawable;
  private final Object lock = new Object();
  private TextView titleView;

  public SettingsSwitch(Context context) {
    super(context);
    init(context, null);
  }

  public SettingsSwitch(Context context, AttributeSet attrs) {
    super(context, attrs);
    init(context, attrs);
  }

  public SettingsSwitch(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
    init(context, attrs);
  }

  private void init(Context context, AttributeSet attrs) {
    CharSequence title = null;

    // Without attrs every text stays null, so the title is empty and the description view hidden.
    if (attrs != null) {
      TypedArray typedArray = context.getTheme().obtainStyledAttributes(attrs, R.styleable.SettingsSwitch, 0, 0);

      try {
        title = typedArray.getText(4);
        description = typedArray.getText(0);
        descriptionOff = typedArray.getText(1);
        howItWorksFeature = typedArray.getString(3);
        howItWorksSection = typedArray.getString(2);
      } finally {
        typedArray.recycle();
      }
    }

    if (isInEditMode()) {
      inflate(context, R.layout.settings_switch, this);
    } else {
      ViewListeners.inflateView(R.layout.settings_switch, this);
    }

    titleView = (TextView) findViewById(R.id.settingsSwitchTitle);
    titleView.setText(title);

    toggle = findViewById(R.id.settingsSwitchToggle);
    progressBar = findViewById(R.id.progressBar);
    descriptionView = findViewById(R.id.settingsSwitchDescription);
    helpButton = findViewById(R.id.settingsSwitchHowItWorksButton);

    // The layout editor stops here, so listeners, help lookup, accessibility flags and saved
    // drawables are set up only at runtime.
    if (isInEditMode()) {
      return;
    }
    // Registered only when an off text exists at inflation; an off text supplied later through
    // setDescriptionOff is applied by that call and by setCheckedSilently, not on each user
    // toggle.
    if (StringUtils.isNotBlank(descriptionOff)) {
      ViewListeners.setOnCheckedChangeListener(toggle, lock, this::updateDescription);
    }

    updateDescription();
    updateHowItWorks();

    // 2 is IMPORTANT_FOR_ACCESSIBILITY_NO, so screen readers skip these views and read the
    // toggle's combined content description instead.
    ViewCompat.setImportantForAccessibility(titleView, 2);
    ViewCompat.setImportantForAccessibility(descriptionView, 2);

    // The thumb is saved as onDrawable and the track as offDrawable; setLoading restores each to
    // the slot it came from.
    onDrawable = toggle.getThumbDrawable();
    offDrawable = toggle.getTrackDrawable();
  }

  public void setTitle(CharSequence title) {
    titleView.setText(title);
  }

  /**
   * While loading, the spinner shows, thumb and track are cleared and clicks are blocked; passing
   * false restores both saved drawables and clickability.
   */
  public void setLoading(boolean loading) {
    AndroidUtils.setVisible(progressBar, loading);
    toggle.setThumbDrawable(loading ? null : onDrawable);
    toggle.setTrackDrawable(loading ? null : offDrawable);
    toggle.setClickable(!loading);
  }

  /**
   * The description is refreshed here directly, because the checked-change listener that would do
   * it is absent when no off text was set at inflation.
   */
  public void setCheckedSilently(boolean checked) {
    ViewListeners.setCheckedSilently(toggle, checked);
    updateDescription();
  }

  public void setDescription(CharSequence description) {
    this.description = description;
    updateDescription();
  }

  public void setDescriptionOff(CharSequence descriptionOff) {
    this.descriptionOff = descriptionOff;
    updateDescription();
  }

  /**
   * Only the toggle is disabled; this FrameLayout's own enabled state is not passed to super and
   * stays unchanged.
   */
  @Override
  public void setEnabled(boolean enabled) {
    toggle.setEnabled(enabled);
  }

  private void updateDescription() {
    // Example: with description "On" and descriptionOff "Off", unchecked shows "Off" and checked
    // shows "On"; with a blank descriptionOff it shows "On" either way.
    CharSequence text = toggle.isChecked() || StringUtils.isBlank(this.descriptionOff) ? description : this.descriptionOff;
    descriptionView.setText(text);
    AndroidUtils.setVisible(descriptionView, StringUtils.isNotBlank(text));

    final CharSequence contentDescription;
    // Example: title "Alerts" with text "On" gives "Alerts. On"; a blank text gives just "Alerts".
    if (StringUtils.isBlank(text)) {
      contentDescription = titleView.getText();
    } else {
      contentDescription = titleView.getText() + ". " + text;
    }
    toggle.setContentDescription(contentDescription);
  }

  private void updateHowItWorks() {
    // Help shows only when a feature name is set and HowItWorksActivity reports help for that
    // feature and section, which may be null.
    boolean hasHelp = StringUtils.isNotBlank(howItWorksFeature)
        && HowItWorksActivity.hasHelpFor(howItWorksFeature, howItWorksSection);

    AndroidUtils.setVisible(helpButton, hasHelp);
    if (hasHelp) {
      // The click listener is attached only when help exists, since the button is hidden
      // otherwise.
      ViewListeners.setOnClickListener(helpButton, this::openHowItWorks);
    }
  }

  private void openHowItWorks() {
    // Opens help for the same feature and section pair that updateHowItWorks checked.
    HowItWorksActivity.showHelpForAny(howItWorksFeature, howItWorksSection);
  }
}
