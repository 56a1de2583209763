/*
 * Wraps a RecyclerView adapter, adding a top and a bottom ad row around the wrapped rows when ads
 * exist for the region. Everything else is forwarded with positions shifted past the top ad. Each
 * observer registered here is wrapped so that the wrapped adapter's notifications arrive with
 * shifted positions, and the pair is remembered for unregistering. With an empty view, the ads sit
 * in containers inside it while there are no items and return to the ad row frames otherwise. Each
 * ad row frame is replaced by the frame of the holder last bound for that row.
 */
package com.cylavel.mfm.targeted_ads;

import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.google.common.base.Preconditions;
import com.cylavel.common.android.context.EnhancedActivity;
import com.cylavel.common.android.ResourceUtils;
import com.cylavel.mfm.UiRegion;
import com.cylavel.mfm.analytics.AnalyticsMetaEvent;
import com.cylavel.mfm.analytics.EventType;
import com.cylavel.mfm.analytics.EventTypeProvider;
import com.cylavel.mfm.analytics.MetaEventModifier;
import com.cylavel.mfm.analytics.ResourceNameResolver;
import com.cylavel.mfm.ui.ClickableViewHolder;
import com.cylavel.mfm.ui.EmptyView;
import com.cylavel.mfm.ui.HeaderFooterAdapter;
import com.cylavel.mfm.ui.ItemSource;
import com.cylavel.mfm.ui.MfmActivity;
import com.cylavel.ofxclmobile.R;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.annotation.Nonnull;

public class RecyclerAdAdapter<VH extends RecyclerView.ViewHolder, T> extends RecyclerView.Adapter<VH>
        implements EventTypeProvider, ResourceNameResolver, MetaEventModifier, ItemSource<T>
{
    /**
     * Frame currently holding the top ad, or null when there is no top ad. It starts as a private
     * frame and is later replaced by a bound holder's frame, and its nullness alone decides
     * whether a top row exists.
     */
    private ViewGroup topAdView;
    private ViewGroup topContainer;
    private ViewGroup bottomAdView;
    private ViewGroup bottomContainer;

    /**
     * Receives every call that is not about an ad row.
     */
    public final RecyclerView.Adapter<VH> delegate;

    /**
     * Maps each observer given to registerAdapterDataObserver to the shifting wrapper registered
     * on the delegate. Registering the same observer again replaces the stored mapping, but the
     * earlier wrapper stays registered on the delegate.
     */
    private final Map<RecyclerView.AdapterDataObserver, RecyclerView.AdapterDataObserver> shiftedObservers = new HashMap<>();

    public RecyclerAdAdapter(RecyclerView.Adapter<VH> adapter, final EnhancedActivity activity, UiRegion region, EmptyView emptyView)
    {
        delegate = adapter;

        // Uses the given region's name. With no region, it uses the activity's region code, which
        // requires an MfmActivity. A null code makes checkNotNull throw NullPointerException.
        String regionCode = Preconditions.checkNotNull(region == null ? ((MfmActivity)activity).getRegionCode() : region.name);
        Map<Alignment,View> map = ResourceUtils.getInstance(AdBannerManager.class).createEmbeddedAds((MfmActivity)activity, regionCode);
        // A null or empty map leaves both ad frames null, so no ad rows are ever added.
        if(map != null && !map.isEmpty())
        {
            View v;
            if ((v = map.get(Alignment.TOP)) != null)
            {
                topAdView = new FrameLayout(activity);
                // The ad sits inside a frame so it can be moved out to the empty view and back;
                // a bound ad row takes the ad into its own frame (see moveAdInto).
                topAdView.addView(v, new FrameLayout.LayoutParams(-1, -2)); //MATCH_PARENT, WRAP_CONTENT
                if (emptyView != null)
                {
                    topContainer = new FrameLayout(activity);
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
                // Registered on the delegate directly rather than through a shifting wrapper,
                // since it only rechecks emptiness. Change and move callbacks are not overridden
                // because they leave the item count unchanged.
                adapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver()
                {
                    @Override
                    public void onChanged()
                    {
                        refreshContainers();
                    }

                    @Override
                    public void onItemRangeInserted(int positionStart, int itemCount)
                    {
                        refreshContainers();
                    }

                    @Override
                    public void onItemRangeRemoved(int positionStart, int itemCount)
                    {
                        refreshContainers();
                    }
                });
                // Run once now so that an adapter that starts empty shows its ads in the empty
                // view from the start.
                refreshContainers();
            }
        }
    }

    @Override
    public void onBindViewHolder(VH holder, int position)
    {
        // Ad rows only take the ad into their frame; delegate rows are bound with the shifted
        // position.
        if(getItemViewType(position) != R.id.recyclerAdTopViewType && getItemViewType(position) != R.id.recyclerAdBottomViewType)
        {
            delegate.onBindViewHolder(holder, toDelegatePosition(position));
        }
        else
        {
            moveAdInto(holder, getItemViewType(position));
        }
    }

    @Override
    public void onBindViewHolder(VH holder, int position, List<Object> payloads)
    {
        // Same dispatch as the two-argument bind; payloads go only to the delegate.
        if(getItemViewType(position) != R.id.recyclerAdTopViewType && getItemViewType(position) != R.id.recyclerAdBottomViewType)
        {
            delegate.onBindViewHolder(holder, toDelegatePosition(position), payloads);
        }
        else
        {
            moveAdInto(holder, getItemViewType(position));
        }
    }

    // The list may hold more than one holder of an ad row (e.g. during item animations), so the
    // ad moves into the frame of the holder being bound, which then stands for the row.
    private void moveAdInto(VH holder, int viewType)
    {
        // onCreateViewHolder gives ad holders a FrameLayout item view, so this cast holds for ad
        // view types.
        ViewGroup frame = (ViewGroup)holder.itemView;
        if(viewType == R.id.recyclerAdTopViewType && topAdView != frame)
        {
            // If the ad is currently in the empty view's container, the old frame is childless and
            // nothing moves. The holder's frame still becomes the row frame, so the next refresh
            // moves the ad into it.
            AdListAdapter.moveFirstChild(topAdView, frame);
            topAdView = frame;
        }
        else if(viewType == R.id.recyclerAdBottomViewType && bottomAdView != frame)
        {
            AdListAdapter.moveFirstChild(bottomAdView, frame);
            bottomAdView = frame;
        }
    }

    @Override
    public VH onCreateViewHolder(ViewGroup parent, int viewType)
    {
        switch(viewType)
        {
            case R.id.recyclerAdTopViewType:
            case R.id.recyclerAdBottomViewType:
                // Each holder gets its own frame; the ad moves in when the holder is bound.
                return (VH)new ClickableViewHolder(new FrameLayout(parent.getContext()));
            default:
                return delegate.onCreateViewHolder(parent, viewType);
        }
    }

    @Override
    public int getItemViewType(int position)
    {
        // Ad types are checked before delegating, so with a top ad the delegate never sees
        // position 0 as one of its own rows.
        if(position == 0 && topAdView != null)
        {
            return R.id.recyclerAdTopViewType;
        }
        // With 4 delegate items and both ads, getItemCount is 6: position 0 is the top ad, 5 is
        // the bottom ad, and 1 to 4 map to delegate 0 to 3.
        if(position == getItemCount()-1 && bottomAdView != null)
        {
            return R.id.recyclerAdBottomViewType;
        }
        return delegate.getItemViewType(toDelegatePosition(position));
    }

    @Override
    public long getItemId(int position)
    {
        if((position == 0 && topAdView != null) || (position == getItemCount()-1 && bottomAdView != null))
        {
            // Ad rows use their own position as id.
            return position;
        }
        return delegate.getItemId(toDelegatePosition(position));
    }

    @Override
    public int getItemCount()
    {
        int count = delegate.getItemCount();
        // No ad rows are counted while the delegate is empty, so an empty list has no rows at all.
        return count > 0 ? count + (topAdView == null ? 0 : 1) + (bottomAdView == null ? 0 : 1) : count;
    }

    public boolean hasBottomAd()
    {
        return bottomAdView!=null;
    }

    public boolean hasTopAd()
    {
        return topAdView!=null;
    }

    @Override
    public void setHasStableIds(boolean hasStableIds)
    {
        // Forwards to the delegate without calling super, so this wrapper's own hasStableIds keeps
        // its default.
        delegate.setHasStableIds(hasStableIds);
    }

    @Override
    public void onViewRecycled(VH holder)
    {
        // Holders of ad rows are passed on too, as the lifecycle callbacks do no view type check.
        delegate.onViewRecycled(holder);
    }

    @Override
    public boolean onFailedToRecycleView(VH holder)
    {
        return delegate.onFailedToRecycleView(holder);
    }

    @Override
    public void onViewAttachedToWindow(VH holder)
    {
        delegate.onViewAttachedToWindow(holder);
    }

    @Override
    public void onViewDetachedFromWindow(VH holder)
    {
        delegate.onViewDetachedFromWindow(holder);
    }

    @Override
    public void registerAdapterDataObserver(RecyclerView.AdapterDataObserver observer)
    {
        // Each call creates a fresh wrapper, and the map keeps it so that
        // unregisterAdapterDataObserver can find it.
        RecyclerView.AdapterDataObserver shifted = shifted(observer);
        shiftedObservers.put(observer, shifted);
        delegate.registerAdapterDataObserver(shifted);
    }

    private RecyclerView.AdapterDataObserver shifted(final RecyclerView.AdapterDataObserver observer)
    {
        return new RecyclerView.AdapterDataObserver()
        {
            @Override
            public void onChanged()
            {
                observer.onChanged();
            }

            @Override
            public void onItemRangeChanged(int positionStart, int itemCount, Object payload)
            {
                // RecyclerView delivers the two-argument range change through this payload form,
                // so one override covers both. A change at delegate position 2 is reported at 3
                // when a top ad exists.
                observer.onItemRangeChanged(positionStart + (topAdView == null ? 0 : 1), itemCount, payload);
            }

            @Override
            public void onItemRangeInserted(int positionStart, int itemCount)
            {
                // When the inserted range is the whole delegate, the list has just gone from empty
                // to filled and the ad rows appear as well, so a full change is sent instead. For
                // example, inserting 3 items into an empty delegate with both ads makes
                // getItemCount jump from 0 to 5.
                if (delegate.getItemCount() == itemCount)
                {
                    observer.onChanged();
                }
                else
                {
                    observer.onItemRangeInserted(positionStart + (topAdView == null ? 0 : 1), itemCount);
                }
            }

            @Override
            public void onItemRangeRemoved(int positionStart, int itemCount)
            {
                // Removing the last items also drops the ad rows, so a full change replaces the
                // removal.
                if (delegate.getItemCount() == 0)
                {
                    observer.onChanged();
                }
                else
                {
                    observer.onItemRangeRemoved(positionStart + (topAdView == null ? 0 : 1), itemCount);
                }
            }

            @Override
            public void onItemRangeMoved(int fromPosition, int toPosition, int itemCount)
            {
                // Both ends shift by the same offset; a move never changes emptiness, so the ad
                // rows stay.
                int offset = topAdView == null ? 0 : 1;
                observer.onItemRangeMoved(fromPosition + offset, toPosition + offset, itemCount);
            }
        };
    }

    @Override
    public void unregisterAdapterDataObserver(RecyclerView.AdapterDataObserver observer)
    {
        // For an observer that was never registered, the map yields null, which is what the
        // delegate then receives.
        delegate.unregisterAdapterDataObserver(shiftedObservers.remove(observer));
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView)
    {
        delegate.onAttachedToRecyclerView(recyclerView);
    }

    @Override
    public void onDetachedFromRecyclerView(RecyclerView recyclerView)
    {
        delegate.onDetachedFromRecyclerView(recyclerView);
    }

    /**
     * Reverses the top-ad shift: with a top ad, position 1 maps to delegate 0, and without one,
     * positions pass through unchanged. Bottom ad positions are not treated specially here.
     */
    public int toDelegatePosition(int position)
    {
        return position - (topAdView == null ? 0 : 1);
    }

    // Ads go into the empty view when there are no items, or when only header/footer rows are shown.
    private void refreshContainers()
    {
        // A HeaderFooterAdapter with headers or footers has a non-zero count even with no items,
        // so it is checked on its own. Because moveFirstChild skips empty sources, a second call
        // in the same state moves nothing.
        if (this.delegate.getItemCount() == 0 || (delegate instanceof HeaderFooterAdapter && ((HeaderFooterAdapter)delegate).isItemsEmpty()
                && (((HeaderFooterAdapter)delegate).getHeaderCount() > 0 || ((HeaderFooterAdapter)delegate).getFooterCount() > 0)))
        {
            AdListAdapter.moveFirstChild(topAdView, topContainer);
            AdListAdapter.moveFirstChild(bottomAdView, bottomContainer);
        }
        else
        {
            AdListAdapter.moveFirstChild(topContainer, topAdView);
            AdListAdapter.moveFirstChild(bottomContainer, bottomAdView);
        }
    }

    @Override
    public T getItem(int position)
    {
        // Ad rows have no item and return null.
        int type = getItemViewType(position);
        if(type == R.id.recyclerAdTopViewType
                || type == R.id.recyclerAdBottomViewType)
        {
            return null;
        }
        // This cast requires the delegate to be a HeaderFooterAdapter; any other delegate makes it
        // throw ClassCastException.
        return (T)((HeaderFooterAdapter)delegate).getItem(toDelegatePosition(position));
    }

    @Nonnull
    @Override
    public EventType getEventType()
    {
        // Falls back to EventType.EVENT_TYPE when the delegate provides no event type.
        return (delegate instanceof EventTypeProvider) ? ((EventTypeProvider)delegate).getEventType() : EventType.EVENT_TYPE;
    }

    @Nonnull
    @Override
    public AnalyticsMetaEvent applyModifier(int viewType, AnalyticsMetaEvent event)
    {
        if (delegate instanceof MetaEventModifier)
        {
            // The viewType argument goes through toDelegatePosition, so with a top ad it reaches
            // the delegate reduced by one.
            event = ((MetaEventModifier)delegate).applyModifier(toDelegatePosition(viewType), event);
        }
        return event;
    }

    @Nonnull
    @Override
    public String getResourceName(int viewType)
    {
        // Uses the delegate's resolver with the same reduced argument; otherwise it builds a name
        // from the prefix and the unchanged view type.
        return (delegate instanceof ResourceNameResolver) ? ((ResourceNameResolver) delegate).getResourceName(toDelegatePosition(viewType)) : "MENU_LISTITEM_" + viewType;
    }
}
