/*
 * Picks a drawer for a DrawerLayout: the main drawer when the auth component reports a signed-in
 * session at call time, otherwise the login drawer, which is also the default.
 */
package com.cylavel.mfm.drawer;

import androidx.drawerlayout.widget.DrawerLayout;

import com.cylavel.mfm.auth.AuthComponent;

import javax.inject.Inject;
import javax.inject.Singleton;

@Singleton
public class DrawerFactory {
    public interface DrawerComponentFactory {
        MainDrawer createMainDrawer(DrawerLayout drawerLayout);
        LoginDrawer createLoginDrawer(DrawerLayout drawerLayout);
    }

    @Inject private AuthComponent loginSession;
    @Inject private DrawerComponentFactory assistedFactory;

    public BaseDrawer createDrawer(final DrawerLayout layout) {
        return loginSession.isSignedIn() ?
                assistedFactory.createMainDrawer(layout) :
                assistedFactory.createLoginDrawer(layout);
    }

    public BaseDrawer createDefaultDrawer(final DrawerLayout layout) {
        return assistedFactory.createLoginDrawer(layout);
    }
}
