/*
 * Gate shown before a video call. It explains the permissions, then walks the user through
 * overlay, camera and microphone access before starting VideoChatCallActivity. The fragment's
 * continue button calls updateSecureFlag, which opens the system overlay settings if drawing over
 * other apps is not allowed, and otherwise asks for the camera. The settings result (code 1025)
 * and the permission results come back through onActivityResultCustom and onPermissionResult,
 * which either start the call or ask for the next missing permission: camera as id 1, then
 * microphone as id 2. startCall forwards this activity's extras unchanged.
 */
package com.cylavel.mfm.video_chat.presentation.view;

import android.Manifest;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;

import com.cylavel.common.android.AndroidUtils;
import com.cylavel.common.android.AppContextHolder;
import com.cylavel.common.android.ResourceUtils;
import com.cylavel.mfm.UiRegion;
import com.cylavel.mfm.UiRegionRegistry;
import com.cylavel.mfm.accessibility.AccessibilityUtils;
import com.cylavel.mfm.ui.MfmActivity;
import com.cylavel.mfm.ui.MfmFragment;
import com.cylavel.mfm.video_chat.presentation.view.media.VideoChatUtils;
import com.cylavel.ofxclmobile.R;

import roboguice.inject.InjectView;

public class VideoChatPermissionsActivity extends MfmActivity {
    @InjectView(R.id.collapsingToolbarLayout)
    private com.google.android.material.appbar.CollapsingToolbarLayout collapsingToolbarLayout;

    public VideoChatPermissionsActivity() {
        // The public entry uses the call region; the package-level constructor lets a different
        // region be supplied.
        this(UiRegionRegistry.videoChatCallRegion);
    }

    VideoChatPermissionsActivity(UiRegion region) {
        super(
                region,
                new Options()
                        .setAppBarVisible(true)
        );
    }

    @Override
    protected void onRestoreState(Bundle savedInstanceState) {
        setContentView(R.layout.video_chat_permissions_activity);

        // The permission step starts with the toolbar hidden and a white app bar.
        setVideoEnabled(false);

        showPermissionsFragment();
    }

    public void setVideoEnabled(boolean enabled) {
        // INVISIBLE rather than GONE keeps the toolbar's space in the layout.
        toolbar.setVisibility(enabled ? View.VISIBLE : View.INVISIBLE);
        appBarLayout.setBackgroundColor(
                enabled ? ResourceUtils.getColor(R.color.appbarBackground) : Color.WHITE);
        collapsingToolbarLayout.setContentScrimColor(
                enabled ? ResourceUtils.getColor(R.color.appbarBackground) : Color.WHITE);
    }


    public void updateSecureFlag() {
        updateAccountSelector();
    }

    @Override
    protected void onPermissionResult(int permissionId, Object data) {
        // Any result, whatever its id, ends the flow once call permissions and overlay access are
        // both held.
        if (VideoChatUtils.hasCallPermissions() && AndroidUtils.canDrawOverlays()) {
            startCall();
            finish();
        } else {
            // Camera was requested with code 1; ask for the microphone next
            if (permissionId == 1) {

                // The declined text depends on whether accessibility is on; a microphone result
                // (id 2) with permissions still missing asks for nothing further.
                askPermissionsFull(
                        2, null,
                        AccessibilityUtils.isAccessibilityEnabled() ?
                                R.string.videoChatPermissionsDeclinedMessageWhenAccesibilityEnabled :
                                R.string.videoChatPermissionsDeclinedMessage,
                        false,
                        false,
                        true,
                        new String[]{Manifest.permission.RECORD_AUDIO}

                );
            }
        }
    }

    @Override
    protected void navigateBack() {
        // Back simply finishes, leaving the permission flow.
        finish();
    }

    private void startCall() {
        Intent intent = new Intent().setClass(AppContextHolder.context, VideoChatCallActivity.class);
        // Copies every extra from the launching intent, so the call screen gets the same arguments
        // this activity received.
        intent.putExtras(getIntent());
        startActivityForResult(intent, VideoChatBaseFragment.REQUEST_CODE_CALL);
    }

    private void showPermissionsFragment() {
        setVideoEnabled(false);

        AccessibilityUtils.setImportantRecursively(
                (ViewGroup) findViewById(R.id.videoChatPermissionsViewContainer),
                2);


        MfmFragment fragment = VideoChatPermissionsFragment.newInstance();

        getSupportFragmentManager()
                .beginTransaction()
                .addToBackStack(fragment.getTag())
                .add(R.id.videoChatPermissionsViewContainer, fragment)
                .commit();
    }

    public void performBack() {
        // Opens the system overlay permission screen for this package; its result comes back as
        // request 1025.
        startActivityForResult(
                new Intent(
                        Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                        Uri.parse("package:" + AppContextHolder.context.getPackageName())),
                1025);
    }

    public void updateAccountSelector() {
        // Overlay access is checked before the camera, so the camera request (id 1) only happens
        // once overlay access is granted.
        if (!AndroidUtils.canDrawOverlays()) {
            performBack();
        } else {
            askPermissionsFull(1, null,
                    AccessibilityUtils.isAccessibilityEnabled() ?
                            R.string.videoChatPermissionsDeclinedMessageWhenAccesibilityEnabled :
                            R.string.videoChatPermissionsDeclinedMessage,
                    false,
                    false,
                    true,
                    new String[]{Manifest.permission.CAMERA}
            );
        }
    }

    @Override
    protected void onActivityResultCustom(int requestCode, int resultCode, Intent data) {
        if (requestCode == 1025) {
            // Coming back without overlay access stops the flow here, with no request made.
            if (!AndroidUtils.canDrawOverlays()) {
                return;
            }

            // Unlike onPermissionResult, this path starts the call without finishing this
            // activity.
            if (VideoChatUtils.hasCallPermissions()) {
                startCall();
            } else {
                updateAccountSelector();
            }
        }
    }

}
