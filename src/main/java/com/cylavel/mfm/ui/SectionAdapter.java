/*
 * Adapts a list of SectionItem entries for a RecyclerView, where each item reports one of the
 * ItemViewType values. getItemViewType maps an item to its type number, and createItemViewHolder
 * turns the HEADER_ITEM and LIST_ITEM numbers into holders from the subclass's factory methods.
 * onBindViewHolder then sends each holder, by its class, to the matching abstract bind method.
 * List-item rows show their divider only when the row above is also a list item, and getDataCount
 * counts only LIST_ITEM entries.
 */
package com.cylavel.mfm.ui;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.cylavel.common.android.AndroidUtils;
import com.cylavel.ofxclmobile.R;

public abstract class SectionAdapter extends HeaderFooterAdapter<SectionAdapter.SectionItem> {

    /**********************************************************************************************
     ItemViewType
     **********************************************************************************************/

    public enum ItemViewType {

        /**
         * Each number is compared against the viewType in createItemViewHolder, so a type returned
         * by the base class that equals one of these would be routed to these holders.
         */
        HEADER_ITEM(3), LIST_ITEM(4), NO_RESULTS_ITEM(5), SHOW_HIDE_ITEM(6);

        public final int type;

        ItemViewType(int type) {
            this.type = type;
        }
    }


    /**********************************************************************************************
     SectionItem
     **********************************************************************************************/

    public interface SectionItem {

        /**
         * Decides both the view type number and which holder kind the item gets.
         */
        ItemViewType getItemType();

        Object getData();
    }


    /**********************************************************************************************
     PlainViewHolder
     **********************************************************************************************/

    public static class PlainViewHolder extends ClickableViewHolder {

        protected PlainViewHolder(View view) {
            super(view, false);
        }
    }


    /**********************************************************************************************
     SectionItemViewHolder
     **********************************************************************************************/

    public static class SectionItemViewHolder extends ClickableViewHolder {

        /**
         * Separator taken from the shared row layout; onBindViewHolder shows or hides it on every
         * bind.
         */
        protected View divider;

        /**
         * The subclass's content layout is inflated without a parent and appended after the shared
         * row layout's own children. Because the divider lives in the shared row, every subclass
         * gets the same divider handling without declaring it.
         */
        protected SectionItemViewHolder(int contentLayoutResId) {
            super(ViewListeners.inflateStyledView(R.layout.list_item_section_adapter, null));

            ViewGroup content = (ViewGroup) itemView;
            View view = ViewListeners.inflateStyledView(contentLayoutResId, null);
            content.addView(view);
            divider = itemView.findViewById(R.id.sectionItemDivider);
        }
    }


    /**********************************************************************************************
     SectionAdapter
     **********************************************************************************************/

    protected SectionAdapter(Context context) {
        super(context);
    }


    /**********************************************************************************************
     Abstract methods
     **********************************************************************************************/

    protected abstract PlainViewHolder createHeaderHolder();

    protected abstract SectionItemViewHolder createListItemHolder();

    protected abstract <T extends PlainViewHolder> void bindPlainHolder(T holder, int position);

    protected abstract <T extends SectionItemViewHolder> void bindSectionItemHolder(
            T holder, int position);


    /***********************************************************************************************
     HeaderFooterAdapter Overrides
     **********************************************************************************************/

    @Override
    public int getItemViewType(int position) {
        SectionItem item = getItem(position);
        // A null item falls back to the base class's type; otherwise the item's own number is
        // used, so a LIST_ITEM at any position yields 4.
        return item == null ? super.getItemViewType(position) : item.getItemType().type;
    }

    @Override
    public ClickableViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
        if (viewType == ItemViewType.HEADER_ITEM.type) {
            return createHeaderHolder();
        }
        else if (viewType == ItemViewType.LIST_ITEM.type) {
            ClickableViewHolder holder = createListItemHolder();
            // Full width and wrap height are set here because the row was inflated with a null
            // parent and so carries no layout params of its own.
            holder.itemView.setLayoutParams(
                    new RecyclerView.LayoutParams(
                            RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.WRAP_CONTENT));
            return holder;
        }
        else {
            // NO_RESULTS_ITEM, SHOW_HIDE_ITEM and any other type get no holder from this method.
            return null;
        }
    }

    @Override
    public void onBindViewHolder(ClickableViewHolder holder, final int position) {
        // PlainViewHolder is checked first; a holder that is neither kind is left unbound here.
        if (holder instanceof PlainViewHolder) {
            bindPlainHolder((PlainViewHolder) holder, position);
        }
        else if (holder instanceof SectionItemViewHolder) {
            final SectionItemViewHolder itemHolder = (SectionItemViewHolder) holder;

            // The divider shows only when the previous position holds a LIST_ITEM, and position >
            // 0 keeps index -1 from being read. For example, with a header at 0 and list items at
            // 1 and 2, row 1 has no divider and row 2 has one.
            AndroidUtils.setVisible(
                    itemHolder.divider,
                    position > 0
                            && position < getItemCount()
                            && getItem(position - 1) != null
                            && getItem(position - 1).getItemType() == ItemViewType.LIST_ITEM);

            bindSectionItemHolder(itemHolder, position);
        }
    }

    // Return only actual data items
    @Override
    public int getDataCount() {
        // Only LIST_ITEM entries count, so one header followed by three list items gives 3.
        int count = 0;

        for (SectionItem item: items) {
            if (item.getItemType() == ItemViewType.LIST_ITEM) {
                count++;
            }
        }

        return count;
    }
}
