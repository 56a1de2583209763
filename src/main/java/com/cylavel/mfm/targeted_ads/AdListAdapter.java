/*
 * Wraps a ListAdapter so that ad views, when any exist for the region, appear as an extra first
 * row and an extra last row around the wrapped items. Each ad sits in its own FrameLayout. If an
 * empty view is given, a matching container is added to it, and a data observer on the wrapped
 * adapter moves each ad between its row frame and that container as the list empties or fills.
 * Position-based calls check for the ad rows first. Otherwise they shift the position down by one
 * when a top ad exists, then delegate.
 */
package com.cylavel.mfm.targeted_ads;

import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.WrapperListAdapter;

import com.google.common.base.Preconditions;
import com.cylavel.common.android.context.EnhancedActivity;
import com.cylavel.common.android.ResourceUtils;
import com.cylavel.mfm.UiRegion;
import com.cylavel.mfm.ui.EmptyView;
import com.cylavel.mfm.ui.MfmActivity;

import java.util.Map;

public class AdListAdapter implements WrapperListAdapter
{
    /**
     * Frame holding the top ad, or null when there is none; its nullness alone decides whether a
     * top row exists.
     */
    private ViewGroup topAdView;
    private ViewGroup bottomAdView;

    /**
     * Containers inside the empty view that hold the ads while the list is empty; null without an
     * empty view.
     */
    private ViewGroup topContainer;
    private ViewGroup bottomContainer;

    private final ListAdapter adapter;

    public AdListAdapter(ListAdapter adapter, EnhancedActivity activity, UiRegion region, EmptyView emptyView)
    {
        this.adapter = adapter;

        // Uses the given region's name. With no region, it uses the activity's region code, which
        // requires an MfmActivity. A null code makes checkNotNull throw NullPointerException.
        String regionCode = Preconditions.checkNotNull(region == null ? ((MfmActivity)activity).getRegionCode() : region.name);
        Map<Alignment,View> map = ResourceUtils.getInstance(AdBannerManager.class).createEmbeddedAds((MfmActivity)activity, regionCode);
        // A null or empty map leaves both ad frames null, so the adapter only passes calls
        // through.
        if(map != null && !map.isEmpty())
        {
            View v;
            if ((v = map.get(Alignment.TOP)) != null)
            {
                topAdView = new FrameLayout(activity);
                topAdView.addView(v, new FrameLayout.LayoutParams(-1, -2)); //MATCH_PARENT, WRAP_CONTENT
                if (emptyView != null)
                {
                    topContainer = new FrameLayout(activity);
                    // Index 0 puts the top container ahead of the empty view's existing children,
                    // while the bottom container below is appended last.
                    emptyView.addView(topContainer, 0, new LinearLayout.LayoutParams(-1, -2)); //MATCH_PARENT, WRAP_CONTENT
                }
            }

            if ((v = map.get(Alignment.BOTTOM)) != null)
            {
                bottomAdView = new FrameLayout(activity);
                bottomAdView.addView(v, new FrameLayout.LayoutParams(-1, -2)); //MATCH_PARENT, WRAP_CONTENT
                if (emptyView != null)
                {
                    bottomContainer = new FrameLayout(activity);
                    emptyView.addView(bottomContainer, new LinearLayout.LayoutParams(-1, -2)); //MATCH_PARENT, WRAP_CONTENT
                }
            }

            if (emptyView != null)
            {
                // Registered on the wrapped adapter only when there is an empty view, since
                // otherwise there are no containers to move the ads into.
                adapter.registerDataSetObserver(new DataSetObserver()
                {
                    @Override
                    public void onChanged()
                    {
                        refreshContainers();
                    }
                    @Override
                    public void onInvalidated()
                    {
                        refreshContainers();
                    }
                });
            }
        }
    }

    @Override
    public void registerDataSetObserver(DataSetObserver observer)
    {
        adapter.registerDataSetObserver(observer);
    }

    @Override
    public void unregisterDataSetObserver(DataSetObserver observer)
    {
        adapter.unregisterDataSetObserver(observer);
    }

    @Override
    public int getCount()
    {
        int count = adapter.getCount();
        // Ad rows are counted only when there are items. For example, 5 items with both ads give
        // 7, while 0 items give 0, so an empty list shows no ad rows.
        return count > 0 ? count + (topAdView == null ? 0 : 1) + (bottomAdView == null ? 0 : 1) : count;
    }

    @Override
    public Object getItem(int position)
    {
        if(position == 0 && topAdView != null)
        {
            return topAdView;
        }
        if(position == getCount()-1 && bottomAdView != null)
        {
            return bottomAdView;
        }
        // Other positions shift down past the top ad; for example, position 3 with a top ad reads
        // wrapped item 2.
        return adapter.getItem(position - (topAdView == null ? 0 : 1));
    }

    @Override
    public long getItemId(int position)
    {
        if((position == 0 && topAdView != null) ||
           (position == getCount()-1 && bottomAdView != null))
        {
            // Ad rows use their own position as id.
            return position;
        }
        return adapter.getItemId(position - (topAdView == null ? 0 : 1));
    }

    @Override
    public boolean hasStableIds()
    {
        return adapter.hasStableIds();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        if (position == 0 && topAdView != null)
        {
            // The same ad frame is returned every time, and convertView is ignored for ad rows.
            return topAdView;
        }
        if (position == getCount() - 1 && bottomAdView != null)
        {
            return bottomAdView;
        }
        return adapter.getView(position - (topAdView == null ? 0 : 1), convertView, parent);
    }

    @Override
    public int getItemViewType(int position)
    {
        if((position == 0 && topAdView != null) ||
           (position == getCount()-1 && bottomAdView != null))
        {
            // -1 equals Adapter.IGNORE_ITEM_VIEW_TYPE, so ListView does not recycle ad row views
            // and getViewTypeCount need not count them.
            return -1;
        }
        return adapter.getItemViewType(position - (topAdView == null ? 0 : 1));
    }

    @Override
    public int getViewTypeCount()
    {
        return adapter.getViewTypeCount();
    }

    @Override
    public boolean isEmpty()
    {
        // Uses the wrapped adapter's emptiness, which matches getCount adding no ad rows to an
        // empty list.
        return adapter.isEmpty();
    }

    @Override
    public boolean areAllItemsEnabled()
    {
        return adapter.areAllItemsEnabled();
    }

    @Override
    public boolean isEnabled(int position)
    {
        // Ad rows report enabled; other rows take the wrapped adapter's answer at the shifted
        // position.
        return (position == 0 && topAdView != null)
                || (position == getCount()-1 && bottomAdView != null)
                || (adapter.isEnabled(position - (topAdView == null ? 0 : 1)));
    }

    @Override
    public ListAdapter getWrappedAdapter()
    {
        return adapter;
    }

    // Shows the ads inside the empty view while the list is empty, inside the list otherwise.
    private void refreshContainers()
    {
        // moveFirstChild does nothing when its source is null or childless, so a repeated
        // notification in the same state leaves the ads where they are.
        if(adapter.isEmpty())
        {
            moveFirstChild(topAdView, topContainer);
            moveFirstChild(bottomAdView, bottomContainer);
        } else
        {
            moveFirstChild(topContainer, topAdView);
            moveFirstChild(bottomContainer, bottomAdView);
        }
    }

    /**
     * Moves at most one view, the source's first child, into the destination with MATCH_PARENT
     * width and WRAP_CONTENT height. A null or childless source does nothing, but the destination
     * must be non-null whenever the source holds a child.
     */
    static void moveFirstChild(ViewGroup srcContainer, ViewManager dstContainer)
    {
        if(srcContainer != null && srcContainer.getChildCount() > 0)
        {
            View v = srcContainer.getChildAt(0);
            // The view is removed first because a view can have only one parent, and addView
            // throws IllegalStateException for a view that still has one.
            srcContainer.removeViewAt(0);
            dstContainer.addView(v, new FrameLayout.LayoutParams(-1, -2));
        }
    }
}
