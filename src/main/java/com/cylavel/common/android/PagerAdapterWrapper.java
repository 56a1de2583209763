/*
 * Wraps a PagerAdapter and forwards each call to it, so that pages are made with the pager's
 * activity entered in ResourceUtils. instantiateItem pushes that activity for the wrapped call and
 * pops it afterwards, as AdapterWrapper does for list views. The constructor registers an observer
 * on the wrapped adapter, so its notifyDataSetChanged also fires on this wrapper, which is the
 * adapter the pager observes.
 */
package com.cylavel.common.android;

import android.database.DataSetObserver;
import android.os.Parcelable;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;

import com.cylavel.common.android.context.EnhancedActivity;

/**
 * PagerAdapter passing every call to the wrapped one, making pages with the pager's activity
 * entered; the wrapped adapter's change notices reach the pager through this one.
 */
public class PagerAdapterWrapper extends PagerAdapter {
    /**
     * Set once by the constructor; every other call is forwarded to it.
     */
    public final PagerAdapter wrapped;

    public PagerAdapterWrapper(PagerAdapter wrapped) {
        this.wrapped = wrapped;
        // Registered once and never removed, so the wrapped adapter keeps a reference to this
        // wrapper for as long as it lives.
        wrapped.registerDataSetObserver(new DataSetObserver() {
            @Override
            public void onChanged() {
                // Calls this wrapper's own notifyDataSetChanged, which reaches the pager; the
                // pager then asks getItemPosition, and that answer also comes from the wrapped
                // adapter.
                notifyDataSetChanged();
            }
        });
    }

    @Override
    public int getCount() {
        return wrapped.getCount();
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        return wrapped.isViewFromObject(view, object);
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        // With no activity found, the page is made with no scope change, and nothing is pushed or
        // popped.
        EnhancedActivity activity = AndroidUtils.getActivityOrNull(container);
        if (activity == null)
            return wrapped.instantiateItem(container, position);
        ResourceUtils.enter(activity);
        try {
            return wrapped.instantiateItem(container, position);
        } finally {
            // The exit runs in finally, so the activity is popped even when the wrapped adapter
            // throws.
            ResourceUtils.exit();
        }
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        wrapped.destroyItem(container, position, object);
    }

    @Override
    public void setPrimaryItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        wrapped.setPrimaryItem(container, position, object);
    }

    @Override
    public void startUpdate(@NonNull ViewGroup container) {
        wrapped.startUpdate(container);
    }

    @Override
    public void finishUpdate(@NonNull ViewGroup container) {
        wrapped.finishUpdate(container);
    }

    @Override
    public int getItemPosition(@NonNull Object object) {
        // Forwarded so that the wrapped adapter alone decides, after a change, which pages stay
        // and which are rebuilt.
        return wrapped.getItemPosition(object);
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return wrapped.getPageTitle(position);
    }

    @Override
    public float getPageWidth(int position) {
        return wrapped.getPageWidth(position);
    }

    @Override
    public Parcelable saveState() {
        // Saved and restored state belongs wholly to the wrapped adapter.
        return wrapped.saveState();
    }

    @Override
    public void restoreState(Parcelable state, ClassLoader loader) {
        wrapped.restoreState(state, loader);
    }
}
