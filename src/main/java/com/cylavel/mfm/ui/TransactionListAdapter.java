/*
 * Section adapter that shows transactions under group headers. populateGroupedItems merges new
 * items with the list rows already held and sorts everything with the given comparator. It then
 * rebuilds the data so that a header is inserted the first time each group key appears, followed
 * by rows. Subclasses supply groupKey and toRow. Headers and rows are inflated from fixed layouts,
 * and rows are bound with title, status text, amount and a status icon.
 */
package com.cylavel.mfm.ui;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.cylavel.mfm.TransactionStatus;
import com.cylavel.ofxclmobile.R;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public abstract class TransactionListAdapter<T> extends SectionAdapter {

   protected TransactionListAdapter(Context context) {
      super(context);
   }

   protected void populateGroupedItems(Collection<T> items, Comparator<T> comparator) {
      // Existing list rows are pulled back in and headers are dropped, so the rebuilt list holds
      // old and new rows together.
      List<T> transactionsList = new ArrayList<>(items);
      for (int i = 0; i < getDataCount(); i++) {
         SectionItem itm = (SectionItem)getItem(i);
         if (itm.getItemType() == ItemViewType.LIST_ITEM) {
            transactionsList.add((T)itm.getData());
         }
      }

      // Grouping only checks whether a key was already seen, so the comparator must keep each
      // group contiguous. With keys sorted A, B, A the result is header A, row, header B, row,
      // row, and the second A row falls under B.
      Collections.sort(transactionsList, comparator);

      Set<String> headers = new HashSet<>();
      List<SectionItem> tempList = new ArrayList<>();

      for (final T transaction : transactionsList) {
         String tag = groupKey(transaction);

         // The HashSet makes each key produce exactly one header.
         if (!headers.contains(tag)) {
            final String header = tag;
            headers.add(header);

            tempList.add(new SectionItem() {

               @Override
               public ItemViewType getItemType() {
                  return ItemViewType.HEADER_ITEM;
               }

               @Override
               public Object getData() {
                  return header;
               }
            });
         }

         tempList.add(new SectionItem() {
            @Override
            public ItemViewType getItemType() {
               return ItemViewType.LIST_ITEM;
            }

            @Override
            public Object getData() {
               // toRow runs each time getData is called, that is on every bind, not once here.
               return toRow(transaction);
            }
         });
      }

      // Clearing first leaves the adapter holding only the rebuilt list.
      clearItems();
      addItems(tempList);
   }

   protected abstract TransactionRow toRow(T transaction);

   protected abstract String groupKey(T transaction);

   @Override
   protected PlainViewHolder createHeaderHolder() {
      return new HeaderViewHolder(ViewListeners.inflateStyledView(R.layout.list_item_transaction_header, null));
   }

   @Override
   protected void bindPlainHolder(PlainViewHolder holder, int position) {
      // Assumes the holder came from createHeaderHolder and the item's data is a CharSequence.
      HeaderViewHolder header = (HeaderViewHolder) holder;
      SectionItem item = (SectionItem) getItem(position);
      header.headerText.setText((CharSequence) item.getData());
   }

   @Override
   protected SectionItemViewHolder createListItemHolder() {
      return new TemplateViewHolder(R.layout.list_item_transaction_template);
   }
   @Override
   protected void bindSectionItemHolder(SectionItemViewHolder holder, int position) {
      TemplateViewHolder item = (TemplateViewHolder) holder;
      TransactionRow row = (TransactionRow) ((SectionItem) getItem(position)).getData();

      item.descriptionText.setText(row.getTitle());
      item.statusText.setText(row.getStatusText());
      item.amountText.setText(row.getAmount());

      // Only SUCCESS, PENDING and FAILED have icons; any other status throws during binding.
      switch (row.getStatus()) {
         case SUCCESS:
            item.statusIcon.setImageResource(R.drawable.mask_status_success);
            item.statusIcon.setBackgroundResource(R.drawable.status_circle_success);
            break;
         case PENDING:
            item.statusIcon.setImageResource(R.drawable.mask_status_pending);
            item.statusIcon.setBackgroundResource(R.drawable.status_circle_pending);
            break;
         case FAILED:
            item.statusIcon.setImageResource(R.drawable.mask_status_failed);
            item.statusIcon.setBackgroundResource(R.drawable.status_circle_failed);
            break;
         default:
            throw new IllegalStateException("Unknown status: " + row.getStatus());
      }
   }
   public static class HeaderViewHolder extends PlainViewHolder {
      public TextView headerText;
      HeaderViewHolder(View itemView) {
         super(itemView);
         // The header layout's root view must itself be a TextView.
         headerText = (TextView) itemView;
      }
   }

   public static class TemplateViewHolder extends SectionItemViewHolder {
      public ImageView statusIcon;
      TextView descriptionText;
      public TextView statusText;
      TextView amountText;


      TemplateViewHolder(int layoutId) {
         super(layoutId);

         statusIcon = (ImageView) itemView.findViewById(R.id.transactionStatusIcon);
         descriptionText = (TextView)itemView.findViewById(R.id.transactionDescription);
         statusText = (TextView) itemView.findViewById(R.id.transactionStatus);
         amountText = (TextView) itemView.findViewById(R.id.transactionAmount);
      }
   }

   /**
    * getViewType is not read by this adapter.
    */
   public interface TransactionRow {
      Object getViewType();

      CharSequence getTitle();

      CharSequence getStatusText();

      CharSequence getAmount();

      TransactionStatus getStatus();
   }
}
