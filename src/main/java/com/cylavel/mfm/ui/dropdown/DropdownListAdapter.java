/*
 * Binds dropdown items to rows of a two-line list layout. Each row's ViewHolder finds an icon and
 * two text lines. If the renderer makes a custom view, it is added to the row and its ItemHolder
 * is kept as the view's tag. For each item, bindHolder fills the text, icon, colors, custom view
 * and content description. The selected row is found by identity.
 */
package com.cylavel.mfm.ui.dropdown;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.cylavel.common.android.AndroidUtils;
import com.cylavel.common.android.ResourceUtils;
import com.cylavel.mfm.ui.BaseListAdapter;
import com.cylavel.mfm.ui.dropdown.ItemRenderer.ItemHolder;
import com.cylavel.mfm.util.MfmUtils;
import com.cylavel.ofxclmobile.R;
import org.apache.commons.lang3.StringUtils;

import java.util.List;

import javax.annotation.Nullable;

public final class DropdownListAdapter<T> extends BaseListAdapter {

    private final ItemRenderer<? super T, ? super ItemHolder> renderer;
    /**
     * Compared with ==, so only the same instance as the dropdown's selection counts as selected.
     */
    private final T selectedItem;
    private boolean highlightSelected;

    @Override
    protected void bindItem(final Object viewHolder, final View view, final Object item) {
        bindHolder((ViewHolder) viewHolder, view, (T) item);
    }

    @Override
    protected Object createViewHolder(final View view) {
        return buildHolder(view);
    }

    DropdownListAdapter(final List<T> items, @Nullable final T selectedItem, ItemRenderer<? super T, ? super ItemHolder> renderer, Boolean highlightSelected) {
        super(items, R.layout.list_item_two_lines_dropdown);
        this.renderer = renderer;
        this.selectedItem = selectedItem;
        this.highlightSelected = highlightSelected;
    }

    protected ViewHolder buildHolder(final View convertView) {
        final ViewHolder holder  = new ViewHolder(convertView);

        // createView may return null; then no custom view is added and bindHolder skips the
        // renderer's bindHolder.
        holder.customView = renderer.createView((ViewGroup) convertView);
        if (holder.customView != null) {
            final ItemHolder ih2 = renderer.createHolder(holder.customView);
            // The holder is kept as the tag so bindHolder can get it back from the reused row.
            holder.customView.setTag(ih2);
            ((ViewGroup) convertView).addView(holder.customView);
        }

        return holder;
    }

    @SuppressWarnings("ConstantConditions")
    protected void bindHolder(final ViewHolder holder, final View convertView, final T item) {
        // A null item clears the texts and hides the icon, leaving the custom view unbound.
        if (item == null) {
            holder.icon.setVisibility(View.GONE);
            holder.primaryText.setText(null);
            holder.secondaryText.setText(null);
            return;
        }

        final int iconResId = renderer.getIconResId(item);
        final CharSequence primaryText = renderer.getPrimaryText(item);
        final CharSequence secondaryText = renderer.getSecondaryText(item);
        // The icon is hidden for a zero id and made visible again otherwise, so a reused row that
        // hid it shows it again.
        if (iconResId == 0) {
            holder.icon.setVisibility(View.GONE);
        } else {
            holder.icon.setImageResource(iconResId);
            holder.icon.setVisibility(View.VISIBLE);
        }

        // For the highlighted selected row, the text is turned into a plain String, which drops
        // any spans, so the selected color isn't overridden by styled text.
        holder.primaryText.setText(item == selectedItem && highlightSelected ? primaryText == null ? null : primaryText.toString() : primaryText);
        holder.secondaryText.setText(item == selectedItem && highlightSelected ? secondaryText == null ? null : secondaryText.toString() : secondaryText);

        // Colors are set only when highlighting; otherwise the layout's own colors stay.
        if (highlightSelected) {
            holder.primaryText.setTextColor(ResourceUtils.getColor(item == selectedItem
                    ? R.color.singleChoiceSelectedText : com.cylavel.mfm.service.R.color.textPrimaryOnBackground));
            holder.secondaryText.setTextColor(ResourceUtils.getColor(item != selectedItem
                    ? com.cylavel.mfm.service.R.color.textDisabledOnBackground : R.color.singleChoiceSelectedText));
        }

        // The second line is hidden when its text is blank.
        AndroidUtils.setVisible(holder.secondaryText, StringUtils.isNotBlank(secondaryText));

        if (holder.customView != null) {
            final ItemHolder ih2 = (ItemHolder) holder.customView.getTag();
            renderer.bindHolder(ih2, item, item == selectedItem);
        }

        // Example: a primary text of "Checking" and a secondary text of "1234" reads "Checking.
        // 1234"; with a blank second line only "Checking" is read.
        MfmUtils.setContentDescriptionText(convertView, new StringBuilder().append(primaryText).append(StringUtils.isNotBlank(secondaryText) ? ". " + secondaryText : "").toString());
    }

    static class ViewHolder {
        TextView primaryText;
        TextView secondaryText;
        ImageView icon;
        View customView;

        ViewHolder(final View convertView) {
            icon = (ImageView) convertView.findViewById(com.google.firebase.R.id.icon);
            primaryText = (TextView) convertView.findViewById(R.id.listItemLine1);
            secondaryText = (TextView) convertView.findViewById(R.id.listItemLine2);
        }
    }
}
