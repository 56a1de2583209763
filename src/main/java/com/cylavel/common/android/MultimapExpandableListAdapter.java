/*
 * Shows a Guava ListMultimap as an expandable list. setMultimap splits the multimap into a list of
 * keys for the groups and a parallel list of value lists for the children, then notifies
 * observers. Subclasses supply the group and child views.
 */
package com.cylavel.common.android;

import android.widget.BaseExpandableListAdapter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;

public abstract class MultimapExpandableListAdapter<K, V> extends BaseExpandableListAdapter {

    /**
     * Empty lists until setMultimap runs, so the group count starts at 0.
     */
    private List<K> groupK = Collections.emptyList();
    private List<List<V>> childList = Collections.emptyList();

    public void setMultimap(com.google.common.collect.ListMultimap<K, V> multimap) {
        Set<K> keySet = multimap.keySet();
        groupK = new ArrayList<>(keySet.size());
        childList = new ArrayList<>(keySet.size());
        for (K k : keySet) {
            groupK.add(k);
            // Stores the list that get returns, without copying it.
            childList.add(multimap.get(k));
        }
        notifyDataSetChanged();
    }

    @Override
    public int getGroupCount() {
        return groupK.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        return childList.get(groupPosition).size();
    }

    @Override
    public K getGroup(int groupPosition) {
        return groupK.get(groupPosition);
    }

    @Override
    public V getChild(int groupPosition, int childPosition) {
        return childList.get(groupPosition).get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // Ids are positions only, so children in different groups share ids, and hasStableIds
        // reports false.
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }
}
