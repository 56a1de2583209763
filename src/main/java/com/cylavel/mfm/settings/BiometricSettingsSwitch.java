/*
 * Settings switch whose toggle starts biometric setup when changed. showPrompt registers a
 * checked-change callback on the inherited toggle through ViewListeners, and that callback calls
 * authenticate, which passes the caller's success, failure and isActive callbacks unchanged to the
 * feature controller. The switch itself does not update its state afterward; that is left to those
 * callbacks.
 */
package com.cylavel.mfm.settings;

import android.content.Context;
import android.util.AttributeSet;

import com.cylavel.common.android.ViewScope;
import com.cylavel.mfm.MfmApp;
import com.cylavel.mfm.biometric.BiometricFeatureController;
import com.cylavel.mfm.ui.ViewListeners;

public class BiometricSettingsSwitch extends SettingsSwitch {
  public BiometricSettingsSwitch(Context context) {
    super(context);
  }

  public BiometricSettingsSwitch(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  public BiometricSettingsSwitch(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
  }

  /**
   * Call only after construction, since toggle is assigned in the SettingsSwitch initializer. The
   * callback receives no checked state, so authenticate cannot tell whether the switch was turned
   * on or off.
   */
  void showPrompt(BiometricFeatureController feature, Runnable success, Runnable failure, Runnable isActive) {
    ViewListeners.setOnCheckedChangeListener(toggle,
        () -> {
          authenticate(feature, success, failure, isActive);
        });
  }

  /**
   * Static, so it works only from its arguments and the institution returned by MfmApp.
   */
  private static void authenticate(
      BiometricFeatureController feature,
      Runnable success,
      Runnable failure,
      Runnable isActive) {
    // Enrolls when ViewScope reports support, and otherwise enables directly for the user. Both
    // paths run for the institution's last logged-in user.
    if (ViewScope.isSupported()) {
      feature.enroll(MfmApp.getInstitution().getLastLoggedUser(), success, failure, isActive);
    } else {
      feature.enableForUser(MfmApp.getInstitution().getLastLoggedUser(),
          success,
          failure,
          isActive);
    }
  }
}
