/*
 * Renders eDocs date headers and document rows for EdocsListFragment. A header item carries its
 * date text as data and binds into a single TextView. A list item carries an Edocument, which is
 * bound to the description, the long-format issue date and an accessibility description. When the
 * item is an EdocsItem, its two actions are attached to the row and to the status icon.
 */
package com.cylavel.mfm.edocs;

import android.content.Context;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cylavel.common.android.AppContextHolder;
import com.cylavel.common.android.ResourceUtils;
import com.cylavel.mfm.DateFormats;
import com.cylavel.mfm.edocs.json.Edocument;
import com.cylavel.mfm.ui.SectionAdapter;
import com.cylavel.mfm.ui.ViewListeners;
import com.cylavel.mfm.util.MfmUtils;
import com.cylavel.ofxclmobile.R;

public class EdocsSectionAdapter extends SectionAdapter {

    EdocsSectionAdapter(Context context) {
        super(context);
    }

    /**
     * The header layout's root view is itself the TextView, which is why the view is cast
     * directly.
     */
    private static class HeaderViewHolder extends PlainViewHolder {
        TextView headerText;

        HeaderViewHolder(View view) {
            super(view);
            headerText = (TextView) view;
        }
    }

    @Override
    protected PlainViewHolder createHeaderHolder() {
        return new HeaderViewHolder(ViewListeners.inflateStyledView(R.layout.list_item_edocs_header, null));
    }

    @Override
    protected <T extends PlainViewHolder> void bindPlainHolder(T viewHolder, int position) {
        SectionItem sectionItem = (SectionItem) getItem(position);
        if (sectionItem != null) {
            HeaderViewHolder holder = (HeaderViewHolder) viewHolder;
            // Header data must be a CharSequence. EdocsListFragment supplies the formatted date
            // String.
            holder.headerText.setText((CharSequence) sectionItem.getData());
        }
    }

    private static class ItemViewHolder extends SectionItemViewHolder {
        TextView descriptionText;
        TextView dateText;
        ImageButton statusIcon;

        ItemViewHolder(int layoutId) {
            super(layoutId);
            // Only the divider's left margin is replaced, with the margin16 dimension. The other
            // margins keep their layout values.
            LinearLayout.LayoutParams dividerLayoutParams = (LinearLayout.LayoutParams)divider.getLayoutParams();
            dividerLayoutParams.setMargins((int) AppContextHolder.context.getResources().getDimension(R.dimen.margin16),
                    dividerLayoutParams.topMargin,
                    dividerLayoutParams.rightMargin,
                    dividerLayoutParams.bottomMargin);
            descriptionText = (TextView)itemView.findViewById(R.id.statementDescription);
            dateText = (TextView)itemView.findViewById(R.id.statementDate);
            statusIcon = (ImageButton)itemView.findViewById(R.id.transactionStatusIcon);
        }
    }

    @Override
    protected SectionItemViewHolder createListItemHolder() {
        return new ItemViewHolder(R.layout.list_item_edocs_statement);
    }

    @Override
    protected <T extends SectionItemViewHolder> void bindSectionItemHolder(T viewHolder, int position) {
        ItemViewHolder holder = (ItemViewHolder) viewHolder;
        SectionItem sectionItem = (SectionItem) getItem(position);
        if (sectionItem == null) {
            return;
        }
        // List items must carry an Edocument as data, or this cast fails.
        Edocument document = (Edocument) sectionItem.getData();
        holder.descriptionText.setText(document.getDescription());
        holder.dateText.setText(DateFormats.formatLocalDate(document.issueDate, DateFormats.longDateFormatter));

        // Screen readers announce the date after a label instead of reading the bare date text.
        MfmUtils.setContentDescriptionWithValue(
                holder.dateText,
                ResourceUtils.getText(R.string.estatementDescDate),
                holder.dateText.getText());

        // Plain section items get no listeners. The action named long-click is attached as an
        // ordinary click listener on the status icon.
        if (sectionItem instanceof EdocsItem) {
            EdocsItem edocsItem = (EdocsItem)sectionItem;
            ViewListeners.setOnClickListener(holder.itemView, edocsItem.getClickAction());
            ViewListeners.setOnClickListener(holder.statusIcon, edocsItem.getLongClickAction());
        }
    }
}
