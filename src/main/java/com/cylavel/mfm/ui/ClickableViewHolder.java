/*
 * Row holder for RecyclerView that sets its item view's clickable flag at construction; the
 * one-argument form makes it clickable.
 */
package com.cylavel.mfm.ui;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class ClickableViewHolder extends RecyclerView.ViewHolder {
   public ClickableViewHolder(View itemView) {
      this(itemView, true);
   }

   public ClickableViewHolder(View itemView, boolean clickable) {
      super(itemView);
      itemView.setClickable(clickable);
   }
}
