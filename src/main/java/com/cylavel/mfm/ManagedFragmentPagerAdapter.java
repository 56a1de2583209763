package com.cylavel.mfm;

import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.Nullable;

/**
 * The class is intended to be used together with {@link androidx.viewpager.widget.ViewPager}.<br>.
 *
 * Unlike {@link androidx.fragment.app.FragmentPagerAdapter} it keeps the fragments it instantiates,
 * so they can be looked up by position or by type.<p>
 *
 * You should implement getItem(int) just as you do for {@link androidx.fragment.app.FragmentPagerAdapter};
 * the number of pages is passed to the constructor and can be changed with {@link #setPageCount(int)}.
 *
 */
public abstract class ManagedFragmentPagerAdapter extends FragmentPagerAdapter {
    /**
     * Use a separate list to store result of {@link #instantiateItem(android.view.ViewGroup, int)}.
     */
    private final List<Fragment> fragments;
    /**
     * Number of pages.
     */
    private int pageCount;

    /**
     * Create new adapter.
     *
     * @param fragmentManager is a manager of fragments instanced by this pager.
     * @param pageCount       is number of pages.
     */
    protected ManagedFragmentPagerAdapter(FragmentManager fragmentManager, int pageCount) {
        super(fragmentManager, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
        this.pageCount = pageCount;
        // The list starts with enough capacity for pageCount but is empty. It grows as pages are
        // created.
        fragments = new ArrayList<Fragment>(pageCount);
    }

    @Override
    public final int getCount() {
        return pageCount;
    }

    /**
     * Update number of pages.
     */
    public void setPageCount(int value) {
        if (pageCount != value) {
            pageCount = value;
            // Notifies the pager only when the count actually changes.
            notifyDataSetChanged();
        }
    }

    @Override
    public final long getItemId(int position) {
        return super.getItemId(position);
    }

    /**
     * Same as {@link androidx.fragment.app.FragmentPagerAdapter#instantiateItem(android.view.ViewGroup, int)} but provide access to a
     * complete set of instantiated fragments.
     *
     * @param container is a pager container.
     * @param position  is position of the page to be instanced.
     * @return a new fragment for specified position.
     */
    @Override
    public final Object instantiateItem(ViewGroup container, int position) {
        Fragment fragment = (Fragment) super.instantiateItem(container, position);
        // Pads the list with nulls so that set() works for any position, including ones created
        // out of order.
        while (fragments.size() <= position) {
            fragments.add(null);
        }
        fragments.set(position, fragment);
        return fragment;
    }

    /**
     * @return fragment created at specified position.
     */
    @Nullable
    public Fragment getFragmentAt(int position) {
        // Returns null for positions that were never created or that lie beyond the list.
        return position < fragments.size() ? fragments.get(position) : null;
    }

    /**
     * @param type fragment type to be searched.
     * @return first fragment which is instance of the type.
     */
    @Nullable
    public <T extends Fragment> T findFragmentByType(Class<T> type) {
        // Null entries never match isInstance, so padding is skipped.
        for (Fragment fragment : fragments) {
            if (type.isInstance(fragment))
                //noinspection unchecked
                return (T) fragment;
        }
        return null;
    }
}
