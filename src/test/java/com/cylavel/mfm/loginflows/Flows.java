package com.cylavel.mfm.loginflows;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.IBinder;

import com.cylavel.mfm.AidSetupActivity;
import com.cylavel.mfm.login.LoginActivity;
import com.cylavel.mfm.security.SecurityEncryptAndDecryptService;
import com.cylavel.mfm.testing.AppDriver;
import com.cylavel.ofxclmobile.R;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import java.lang.reflect.Field;
import java.util.Map;

import roboguice.RoboGuice;
import stubs.keystore.AndroidKeyStore;
import stubs.server.StandInServer;

/** Shared steps of the sign-in tests: activation to the login screen, then a user's credentials on it. */
final class Flows {
    private Flows() {
    }

    /** Launches the app, activates it against the stand-in server and returns on the login screen. */
    static AppDriver toLogin() {
        AndroidKeyStore.install();
        AppDriver app = AppDriver.launch();
        // The app binds its crypto service as Android would: Robolectric connects a binder only when one is registered.
        Application ctx = RuntimeEnvironment.getApplication();
        Intent intent = new Intent(ctx, SecurityEncryptAndDecryptService.class);
        // It runs in a process of its own there, with its own injector: here the app's injector is put back after it starts.
        Map<Object, Object> injectors = field("injectors"), resources = field("resourceListeners"), views = field("viewListeners");
        Object injector = injectors.get(ctx), resource = resources.get(ctx), view = views.get(ctx);
        IBinder binder = Robolectric.buildService(SecurityEncryptAndDecryptService.class, intent).create().get().onBind(intent);
        injectors.put(ctx, injector);
        resources.put(ctx, resource);
        views.put(ctx, view);
        Shadows.shadowOf(ctx).setComponentNameAndServiceForBindService(new ComponentName(ctx, SecurityEncryptAndDecryptService.class), binder);
        app.waitFor(AidSetupActivity.class);
        app.type(R.id.loadIwsParamsIdText, StandInServer.baseUrl());
        app.click(R.id.loadIwsParamsButton);
        app.waitFor(LoginActivity.class);
        return app;
    }

    @SuppressWarnings("unchecked")
    private static Map<Object, Object> field(String name) {
        try {
            Field f = RoboGuice.class.getDeclaredField(name);
            f.setAccessible(true);
            return (Map<Object, Object>) f.get(null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    static void signIn(AppDriver app, String user, String password) {
        app.type(R.id.loginField, user);
        app.type(R.id.passwordField, password);
        app.click(R.id.signin_button);
    }
}
