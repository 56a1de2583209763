/*
 * Lists feature notifications as dismissible banners. Each bind sets the title, hides closed
 * items, sends a row tap to the notification's link, and sends the close button to dismiss.
 * Dismissing marks the notification closed and shrinks the row vertically over 300 ms. When the
 * animation ends the row is hidden and the adapter invalidated, so later binds keep it closed.
 */
package com.cylavel.mfm.accounts;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cylavel.common.android.RecyclerAdapter;
import com.cylavel.common.android.ResourceUtils;
import com.cylavel.mfm.deep_linking.DeepLinkNavigator;
import com.cylavel.mfm.ui.ViewListeners;
import com.cylavel.mfm.user_settings.json.FeatureNotification;
import com.cylavel.ofxclmobile.R;

import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;

class NotificationAdapter extends RecyclerAdapter {

    private static final int ANIMATION_DURATION_MS = 300;
    /**
     * Holds the caller's list itself. setNotifications neither copies it nor invalidates the
     * adapter, and dismiss writes the closed flag into these same objects.
     */
    private List<FeatureNotification> notifications = new ArrayList<>();

    @Override
    protected ViewHolder onCreateViewHolder(final ViewGroup parent, final int viewType) {
        return createHolder(parent, viewType);
    }

    @Override
    protected void onBindViewHolder(final ViewHolder holder, final int position) {
        bindHolder((NotificationHolder) holder, position);
    }

    @Inject private DeepLinkNavigator deepLinks;

    NotificationAdapter() {
        // Injection runs in the constructor, so deepLinks is set before any row can be tapped.
        ResourceUtils.ServiceRegistry.injectMembers(this);
    }

    @Override
    public final int getItemCount() {
        return notifications.size();
    }

    protected NotificationHolder createHolder(final ViewGroup parent, final int viewType) {
        // Rejects every view type except the notification type, which getItemViewType returns for
        // all positions.
        androidx.core.util.Preconditions.checkArgument(viewType == NotificationHolder.TYPE_NOTIFICATION,
            (Object) "This class supports only NOTIFICATION_ITEM_TYPE item type");

        return new NotificationHolder(ViewListeners.inflateStyledView(R.layout.accounts_notification, null),
                                      viewType);
    }

    protected void bindHolder(final NotificationHolder holder, final int position) {
        final FeatureNotification notification = notifications.get(position);

        holder.title.setText(notification.text);
        final boolean closed = notification.notificationClosed;
        // Both visibility and scale are reset from the model on each bind. A recycled row that was
        // animated shut therefore reappears at full height for an open notification.
        holder.itemView.setVisibility(closed ? View.GONE : View.VISIBLE);
        holder.itemView.setScaleY(closed ? 0f : 1f);
        ViewListeners.setOnClickListener(holder.itemView, () -> openLink(notification));
        ViewListeners.setOnClickListener(holder.closeButton, () -> dismiss(notification, holder));
    }

    private void openLink(final FeatureNotification notification) {
        deepLinks.navigateToUrl(notification.link);
    }

    private void dismiss(
        final FeatureNotification notification,
        final NotificationHolder holder) {
        
        // The guard ensures that repeated taps during the animation start only one animation and
        // mark the item only once.
        if(!notification.notificationClosed){
            notification.notificationClosed = true;
            animateOut(holder.itemView);
        }
    }

    private void animateOut(final View view) {
        // Animates scaleY from its current value down to 0.
        final ObjectAnimator animator = ObjectAnimator.ofFloat(view, "scaleY", 0f)
            .setDuration(ANIMATION_DURATION_MS);
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(final Animator animation) {
                // The row is hidden only after the shrink finishes. Invalidating then rebinds, and
                // the closed flag keeps the item gone at scale 0.
                view.setVisibility(View.GONE);
                notifyInvalidated();
            }
        });
        animator.start();
    }

    void setNotifications(final List<FeatureNotification> notifications) {
        this.notifications = notifications;
    }

    @Override
    public int getItemViewType(final int position) {
        return NotificationHolder.TYPE_NOTIFICATION;
    }

    @Override
    protected int[] getItemIds() {
        return new int[] {NotificationHolder.TYPE_NOTIFICATION};
    }

    static class NotificationHolder extends ViewHolder {
        private static final int TYPE_NOTIFICATION = 4;
        final TextView title;
        final View closeButton;

        NotificationHolder(final View itemView, final int viewType) {
            super(itemView, viewType);
            title = itemView.findViewById(R.id.notificationTitle);
            closeButton = itemView.findViewById(R.id.close);
        }
    }
}
