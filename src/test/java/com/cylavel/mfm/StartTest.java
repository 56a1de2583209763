package com.cylavel.mfm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import com.cylavel.common.android.AndroidConstants;
import com.cylavel.common.android.PreferenceStorage;
import com.cylavel.mfm.database.DatabaseManager;
import com.cylavel.mfm.login.LoginActivity;
import com.cylavel.mfm.testing.AppDriver;
import com.cylavel.ofxclmobile.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.server.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
    @Test
    public void launcherGoesThroughActivationToLogin() {
        // The process start (the app's database set-up) leaves the app's files folder in place; moved into
        // the database folder, it left that folder filled, and the next start stopped there.
        assertTrue(AndroidConstants.filesDirectory.isDirectory());
        // A database an older app left at version 1.0 is migrated with what it holds, not emptied.
        DatabaseManager.InstanceHolder.INSTANCE.jdbcTemplate.execute("CREATE TABLE property (code VARCHAR(255) PRIMARY KEY, value VARCHAR);"
            + "INSERT INTO property VALUES ('DATABASE_VERSION', '1.0'), ('INSTALLATIONID', 'install-1')");
        AppDriver app = AppDriver.launch();
        app.waitFor(AidSetupActivity.class);
        assertEquals("install-1", AndroidConstants.installationId);
        app.type(R.id.loadIwsParamsIdText, StandInServer.baseUrl());
        app.click(R.id.loadIwsParamsButton);
        app.waitFor(LoginActivity.class);
        // The database password comes from this install's own random key, not a value every install shares.
        assertNotEquals("secret_key", PreferenceStorage.get("DATABASE_PASSWORD_KEY"));
    }
}
