/*
 * Variant of the standard adapter that inflates the detail layout with a flat button background
 * for whatever view type is requested. After the normal bind it hides each account row's amount
 * divider and shows the item divider between rows.
 */
package com.cylavel.mfm.accounts;

import android.view.ViewGroup;

import com.cylavel.common.android.RecyclerAdapter;
import com.cylavel.common.android.ViewHelper;
import com.cylavel.mfm.ui.ViewListeners;
import com.cylavel.ofxclmobile.R;

public class DetailAccountAdapter extends StandardAccountAdapter  {

	@Override
	protected BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		return this.createAccountViewHolder(parent, viewType);
	}

	DetailAccountAdapter() {
		super();
	}

	DetailAccountAdapter(ViewGroup root) {
		super(root);
	}

	@Override
	protected BaseViewHolder createAccountViewHolder(ViewGroup parent, int viewType) {
		// Holders come from the detail layout, not the standard one.
		AccountViewHolder viewHolder = new AccountViewHolder(ViewListeners.inflateStyledView(R.layout.list_item_account_detail_view, parent, false), viewType);
		viewHolder.itemView.setBackgroundResource(com.cylavel.mfm.service.R.drawable.button_flat);
		return viewHolder;
	}

	@Override
	protected void onBindViewHolder(BaseViewHolder holder, int position) {
		// The superclass bind runs first because bindData hides itemDivider, and the visibility
		// set below has to win.
		super.onBindViewHolder(holder, position);

		//hide the amount divider and show the item divider on every account except the last one
		if (holder.viewType == AccountListAdapter.VIEW_TYPE_ACCOUNT) {
			AccountViewHolder accountViewHolder = (AccountViewHolder) holder;
			ViewHelper.setVisible(accountViewHolder.amountDivider, false);
			// indexOf returns the first equal element, which matches position when the accounts
			// are distinct. Example: with three accounts, rows 0 and 1 show the divider and row 2
			// does not.
			int accountIndex = accounts.indexOf(accounts.get(position));
			ViewHelper.setVisible(accountViewHolder.itemDivider, accountIndex < accounts.size() - 1);
		}
	}
}
