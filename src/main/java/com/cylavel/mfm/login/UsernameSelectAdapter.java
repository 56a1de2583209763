/*
 * List adapter for choosing a saved user. It snapshots the institution's users sorted by user id
 * and shows each id masked. Each row's clear button deletes that user after biometric
 * authentication. Deletion updates this list, the institution, push subscriptions and cookies, and
 * records the id for callers to read.
 */
package com.cylavel.mfm.login;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.cylavel.common.android.AndroidUtils;
import com.cylavel.common.android.ResourceUtils;
import com.cylavel.common.lang.TextUtil;
import com.cylavel.mfm.AppState;
import com.cylavel.mfm.MfmApp;
import com.cylavel.mfm.UserProfile;
import com.cylavel.mfm.biometric.BiometricLoginController;
import com.cylavel.mfm.push_notifications.IwsPushNotificationService;
import com.cylavel.mfm.ui.ViewListeners;
import com.cylavel.ofxclmobile.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class UsernameSelectAdapter extends BaseAdapter {
    private final List<? extends UserProfile> users;
    /**
     * Count of trailing characters left visible, taken from the institution's state field.
     */
    private final int maskLength;
    private final List<String> deletedUsernames;

    UsernameSelectAdapter() {
        // This copy lets sorting and row removal leave the institution's map untouched.
        users = new ArrayList<>(MfmApp.getInstitution().getUsersByKey().values());
        Collections.sort(users, UserProfile.USER_ID_ORDER);
        maskLength = MfmApp.getInstitution().state;
        deletedUsernames = new ArrayList<>();
    }

    @Override
    public int getCount() {
        return users.size();
    }

    @Override
    public Object getItem(int position) {
        return users.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = ViewListeners.inflateStyledView(R.layout.list_item_select_username, null);
        }

        TextView userLoginView = (TextView) convertView.findViewById(R.id.user_login);
        userLoginView.setText(TextUtil.maskAllButLast(users.get(position).userId, '•', maskLength));

        ImageView clearButton = (ImageView) convertView.findViewById(R.id.clear);
        // The listener is rebound on each getView, so recycled views capture their current
        // position.
        ViewListeners.setOnClickListener(clearButton, () -> confirmDelete(position));

        return convertView;
    }

    private void confirmDelete(int position) {
        UserProfile user = users.get(position);

        // Deletion runs only as the success callback of this user's biometric authentication.
        ResourceUtils.injector.getInstance(BiometricLoginController.class)
            .authenticate(user, () -> deleteUser(position, user));
    }

    private void deleteUser(int position, UserProfile user) {
        // This uses the position captured at bind time. notifyDataSetChanged below rebinds rows,
        // so later clicks use the shifted positions.
        users.remove(position);
        deletedUsernames.add(user.userId);
        MfmApp.getInstitution().removeUser(user.userId);
        ResourceUtils.injector.getInstance(IwsPushNotificationService.class).unsubscribe(user.userId);

        notifyDataSetChanged();
        // Waits for the cache refresher to go idle on a pool thread rather than the UI thread.
        MfmApp.cachedThreadPool.execute(AppState.cacheRefresher::awaitIdle);
        AndroidUtils.clearCookies();

        AndroidUtils.showToastResource(R.string.msgUserDeleted);
        // Removing the last saved user finishes the current activity.
        if (users.isEmpty()) {
            ResourceUtils.getCurrentActivity().finish();
        }
    }

    /**
     * Returns the live list, not a copy; it grows with each deletion.
     */
    List<String> getDeletedUsernames(){
        return deletedUsernames;
    }
}
