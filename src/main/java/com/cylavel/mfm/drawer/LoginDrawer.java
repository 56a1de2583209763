/*
 * Drawer that DrawerFactory uses when nobody is signed in. It is backed by IwsMenu, and its header
 * holds a sign-off button.
 */
package com.cylavel.mfm.drawer;

import android.view.View;

import com.cylavel.common.android.AndroidUtils;
import com.cylavel.common.android.ResourceUtils;
import com.cylavel.mfm.RootActivity;
import com.cylavel.mfm.menu.IwsMenu;
import com.cylavel.mfm.ui.MfmActivity;
import com.cylavel.mfm.ui.ViewListeners;
import com.cylavel.ofxclmobile.R;

import javax.inject.Inject;

public class LoginDrawer extends BaseDrawer {
    @Inject
    private LoginDrawer(final IwsMenu menuProvider) {
        super(menuProvider);
    }

    @Override
    protected View createHeaderView() {
        final View result = ViewListeners.inflateStyledView(R.layout.login_drawer_header, headerContainer, true);

        final View signOffIcon = result.findViewById(R.id.drawerHeaderSignOff);
        // The button shows only when the activity's rootScreen flag is set, and it signs off
        // directly, with no confirmation dialog as in MainDrawer.
        AndroidUtils.setVisible(signOffIcon, ((MfmActivity) ResourceUtils.currentActivity()).rootScreen);
        ViewListeners.setOnClickListener(signOffIcon, RootActivity::signOff);

        return result;
    }
}
