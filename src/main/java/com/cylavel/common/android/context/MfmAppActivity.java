/*
 * Platform Activity base. When the class is first loaded and AppContextHolder is not valid, it
 * starts the package's launch activity and exits the process. Each user interaction is then
 * recorded by the registered Tracer.
 */
package com.cylavel.common.android.context;

import android.app.Activity;

import com.cylavel.common.android.AppContextHolder;
import com.cylavel.common.android.ResourceUtils;
import com.cylavel.common.system.Tracer;

public class MfmAppActivity extends Activity {
  static {
    if (!AppContextHolder.isValid()) {
      AppContextHolder.appContext.startActivity(
          AppContextHolder.appContext.getPackageManager()
              .getLaunchIntentForPackage(AppContextHolder.packageName)
      );
      System.exit(0);
    }
  }

  @Override
  public void onUserInteraction() {
    super.onUserInteraction();
    ResourceUtils.ServiceRegistry.getInstance(Tracer.class).recordInteraction();
  }
}
