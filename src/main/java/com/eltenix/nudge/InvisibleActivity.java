/*
 * Hosts one runtime location permission request and closes once the user answers it. The
 * "permission" extra picks the set: an empty value requests fine and background location,
 * "foreground_loc" requests fine only, and "background_loc" requests background only. The result
 * is passed to the NudgeManager singleton, when one exists, before the activity finishes.
 */
package com.eltenix.nudge;

import android.Manifest;
import android.os.Bundle;
import android.util.Log;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;

public class InvisibleActivity extends AppCompatActivity {
    private static final String TAG = InvisibleActivity.class.getSimpleName();
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_invisible);
        Log.e(TAG, "onCreate: ");

        // The intent must carry the "permission" extra, because a missing extra comes back null
        // and the equalsIgnoreCase call would throw. The three checks compare against different
        // values, so at most one request is made.
        if (getIntent().getStringExtra("permission").equalsIgnoreCase("")) {
            Log.e(TAG, "onCreate: ask both location permission");
            // All three branches use the same request code, so the result handler cannot tell them
            // apart by code.
            ActivityCompat.requestPermissions(this,
                    new String[] {Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_BACKGROUND_LOCATION},
                    123);
        }

        if (getIntent().getStringExtra("permission").equalsIgnoreCase("foreground_loc")) {
            Log.e(TAG, "onCreate: ask foreground location permission");
            ActivityCompat.requestPermissions(
                    this,
                    new String[] {Manifest.permission.ACCESS_FINE_LOCATION},
                    123);
        }

        if (getIntent().getStringExtra("permission").equalsIgnoreCase("background_loc")) {
            Log.e(TAG, "onCreate: ask background location permission");
            ActivityCompat.requestPermissions(
                    this,
                    new String[] {Manifest.permission.ACCESS_BACKGROUND_LOCATION},
                    123);
        }
    }

        /**
         * Forwards the arrays unchanged, then calls finish() so the invisible activity does not
         * stay on the back stack.
         */
        @Override
        public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
            Log.e(TAG, "onRequestPermissionsResult: ");
            if (NudgeManager.getInstance() != null) {
                NudgeManager.getInstance().onRequestPermissionsResult(requestCode, permissions, grantResults);
            }

            Log.e(TAG, "onRequestPermissionsResult: finish");
            finish();
        }
    }
