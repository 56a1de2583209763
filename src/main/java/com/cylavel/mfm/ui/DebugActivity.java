/*
 * The activity builds its content in code as a frame holding IwsConfigFragment. Static helpers
 * hook a tap listener onto a toolbar, toggle WebView debugging and log region changes.
 */
package com.cylavel.mfm.ui;

import android.view.View;
import android.webkit.WebView;
import android.widget.FrameLayout;

import androidx.appcompat.widget.Toolbar;

import com.cylavel.common.android.context.ActivityLauncher;
import com.cylavel.common.lang.Functions.Consumer2;
import com.cylavel.common.lang.Logger2;
import com.cylavel.mfm.UiRegion;
import com.cylavel.mfm.UiRegionRegistry;

/**
 * Debug screen of debuggable builds: shows the institution's current settings. It is opened by
 * tapping the secret sequence on a screen's toolbar.
 */
public class DebugActivity extends MfmActivity {
    private static final Logger2 log = Logger2.LogFactory.getLogger();

    public DebugActivity() {
        super(UiRegionRegistry.debugScreenRegion);
    }

    @Override
    protected void updateVisibility() {
        // updateVisibility builds the layout here, so the screen needs no layout resource.
        FrameLayout content = new FrameLayout(this);
        // A generated ID gives the fragment transaction a container to target.
        content.setId(View.generateViewId());
        setContentView(content);
        getSupportFragmentManager().beginTransaction()
                .replace(content.getId(), new IwsConfigFragment())
                .commit();
    }

    /** Lets the toolbar open this screen once the secret tap sequence is entered on it. */
    public static void onNavigationClicked(Toolbar toolbar) {
        // This replaces any touch listener already set on the toolbar.
        toolbar.setOnTouchListener(new DebugTapListener(toolbar.getContext()) {
            @Override
            public void onSecretUnlocked() {
                ActivityLauncher.start(DebugActivity.class);
            }
        });
    }

    /** Lets desktop tools inspect the app's web views. */
    public static void setVideoEnabled(boolean enabled) {
        WebView.setWebContentsDebuggingEnabled(enabled);
    }

    /** Logs each screen region the app moves to. */
    public static class RegionChangeListener implements Consumer2<UiRegion> {
        @Override
        public void accept(UiRegion region) {
            // A null region logs "Region: null".
            log.debug("Region: " + (region == null ? null : region.name));
        }
    }
}
