/*
 * Drop-down adapter of card names whose filter asks a supplied search function for matches. It
 * starts with the names of the given code/name pairs. Each filter pass calls the function with the
 * typed text and replaces the adapter contents with the returned names.
 */
package com.cylavel.mfm.card_controls;

import android.content.Context;
import android.widget.ArrayAdapter;
import android.widget.Filter;

import com.cylavel.common.android.AndroidUtils;
import com.cylavel.common.lang.CollectionUtils2;
import com.cylavel.common.lang.LangUtils;
import com.cylavel.common.lang.function.Function2;
import com.cylavel.mfm.CodeNamePair;

import java.util.Collection;

public class CardNameFilterAdapter extends ArrayAdapter<String>{
	@Override
	public Filter getFilter() {
		return filter;
	}

	private static String nameOf(CodeNamePair<String> value){
		return value.name;
	}

	CardNameFilterAdapter(Context context, Function2<String,Collection<String>> searchFunction,
		Collection<CodeNamePair<String>> values){
		super(context, android.R.layout.simple_list_item_1,
				CollectionUtils2.transform(values, CardNameFilterAdapter::nameOf));
		this.searchFunction = searchFunction;
	}

	private final Function2<String,Collection<String>> searchFunction;

	private final Filter filter=new Filter() {
		@Override
		protected FilterResults performFiltering(CharSequence constraint) {
			final FilterResults result=new FilterResults();
			// Filter runs performFiltering on a worker thread, so the search function is called on
			// the main thread and its result handed back.
			result.values=AndroidUtils.callOnMainThread(()->search(constraint));
			return result;
		}

		private Collection search(CharSequence constraint) {
			// A null constraint is passed as an empty string.
			return searchFunction.apply(LangUtils.toStringOrEmpty(constraint));
		}

		@Override
		@SuppressWarnings("unchecked")
		protected void publishResults(CharSequence constraint, FilterResults results) {
			// Change notifications are held off while clearing and adding, then sent once; null
			// results leave the list empty.
			setNotifyOnChange(false);
			clear();
			if(results != null && results.values != null){
				addAll((Collection<String>)results.values);
			}
			setNotifyOnChange(true);
			notifyDataSetChanged();
		}
	};
}
