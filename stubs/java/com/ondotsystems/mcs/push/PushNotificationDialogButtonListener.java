// Stand-in for the OnDot CardApp SDK, which can't be had here: a plain card app with no OnDot service or screens behind it.
package com.ondotsystems.mcs.push;

import com.ondotsystems.mcs.push.model.InAppNotificationData;
import com.ondotsystems.mcs.utils.OnDotDialogUtils;

public interface PushNotificationDialogButtonListener {
    void onDialogButtonClicked(OnDotDialogUtils.DialogButtonType dialogButtonType, InAppNotificationData data);
}
