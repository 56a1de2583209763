/*
 * Concrete account list adapter that inflates the standard account row or the empty-accounts card.
 * It binds the account at each position, or the empty-view texts into the single empty row.
 */
package com.cylavel.mfm.accounts;

import android.view.ViewGroup;

import com.cylavel.common.android.RecyclerAdapter;
import com.cylavel.mfm.ui.ViewListeners;
import com.cylavel.ofxclmobile.R;

public class StandardAccountAdapter extends AccountListAdapter {

	@Override
	protected BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		return this.createAccountViewHolder(parent, viewType);
	}

	StandardAccountAdapter() {
		super();
	}

	StandardAccountAdapter(ViewGroup root) {
		super(root);
	}

	@Override
	protected void onBindViewHolder(BaseViewHolder holder, int position) {

		if (holder.viewType == AccountListAdapter.VIEW_TYPE_ACCOUNT) {
			// Positions are account indexes here because account rows exist only when the list is
			// non-empty.
			holder.bindData(accounts.get(position));
		}
		else if (holder.viewType == VIEW_TYPE_EMPTY && emptyView != null) {
			final EmptyViewHolder emptyHolder = (EmptyViewHolder) holder;
			emptyHolder.headerText.setText(emptyView.header);
			emptyHolder.subHeaderText.setText(emptyView.subHeader);
		}
	}

	/**
	 * Protected, so DetailAccountAdapter can substitute its own layout while keeping this bind
	 * logic.
	 */
	protected BaseViewHolder createAccountViewHolder(ViewGroup parent, int viewType) {
		return (viewType == AccountListAdapter.VIEW_TYPE_ACCOUNT)
				? new AccountViewHolder(ViewListeners.inflateStyledView(R.layout.list_item_account, parent, false), viewType)
				: new EmptyViewHolder(ViewListeners.inflateStyledView(R.layout.empty_accounts_card, parent, false), viewType);
	}
}
