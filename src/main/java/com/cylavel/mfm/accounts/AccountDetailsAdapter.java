/*
 * Shows an account's labeled details in a RecyclerView, giving each item one of three row layouts:
 * a single value, several stacked values, or a value the user can switch between masked and
 * unmasked. getItemViewType picks the layout from the item's details, createHolder builds the
 * matching holder, and bind sets the shared label before handing off to the subclass's
 * bindContent. Mask state is not kept in the rows. It lives in the MaskToggleListener given to the
 * constructor, which createHolder passes to each masked holder so the state survives view
 * recycling. Each row also gets spoken content descriptions, with routing and account numbers
 * passed through a pronunciation formatter.
 */
package com.cylavel.mfm.accounts;

import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.view.AccessibilityDelegateCompat;
import androidx.core.view.ViewCompat;
import androidx.core.view.accessibility.AccessibilityNodeInfoCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.google.common.collect.ImmutableMap;
import com.cylavel.common.android.ResourceUtils;
import com.cylavel.common.lang.function.Function2;
import com.cylavel.mfm.MfmApp;
import com.cylavel.mfm.accessibility.SpokenTextFormatter;
import com.cylavel.mfm.accounts.json.DisplayDetails;
import com.cylavel.mfm.ui.ViewListeners;
import com.cylavel.ofxclmobile.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class AccountDetailsAdapter extends RecyclerView.Adapter
{
	/**
	 * Base holder for all three row layouts; each layout must contain a TextView with id label.
	 * The TYPE constants are the values getItemViewType returns and createHolder switches on.
	 */
	static abstract class DetailsViewHolder extends RecyclerView.ViewHolder
	{
		static final int TYPE_SINGLE = 0;
		static final int TYPE_MULTIPLE = 1;
		static final int TYPE_MASKED = 2;

		TextView labelView;

		DetailsViewHolder(View view)
		{
			super(view);
			labelView = (TextView)view.findViewById(R.id.label);
		}

		final void bind(DisplayItem item)
		{
			// A color of -1 is the DisplayItem default and means "use the theme's primary text
			// color". Holders are recycled, so the else branch is needed to undo a custom color
			// left by an earlier item.
			if(item.color != -1)
				labelView.setTextColor(item.color);
			else
				labelView.setTextColor(ResourceUtils.getColor(com.cylavel.mfm.service.R.color.text_primary_on_background));

			labelView.setText(item.label);

			labelView.setContentDescription(SpokenTextFormatter.pronounceUnformatted(item.label));

			// Items with null or empty values show only their label, so every bindContent can rely
			// on values[0] existing.
			if(item.details.values == null || item.details.values.length <= 0)
				return;

			bindContent(item);
		}

		abstract void bindContent(DisplayItem item);
	}

	static class SingleValueViewHolder extends DetailsViewHolder
	{
		TextView valueView;

		SingleValueViewHolder(ViewGroup parent)
		{
			super(ViewListeners.inflateStyledView(R.layout.item_labeled_single_value, parent, false));
			valueView = (TextView)itemView.findViewById(R.id.value);
		}

		@Override
		void bindContent(DisplayItem item)
		{
			// Resets the value color for the same recycling reason as the label color in bind.
			if(item.color != -1)
				valueView.setTextColor(item.color);
			else
				valueView.setTextColor(ResourceUtils.getColor(com.cylavel.mfm.service.R.color.text_primary_on_background));

			valueView.setText(item.details.values[0]);

			// The description is built from the text the view now shows, so for the three number
			// codes in formatters it is read out by pronounceUnformatted and otherwise spoken as
			// displayed.
			valueView.setContentDescription(formatAccessibleValue(item.details.code, valueView.getText().toString()));
			itemView.setContentDescription(MfmApp.getString(
					R.string.accessibilityAccountDetailsGeneralTemplate,
					"label", labelView.getContentDescription(),
					"value", valueView.getContentDescription()
			));
		}
	}

	static class MultiValueViewHolder extends DetailsViewHolder
	{
		LinearLayout valuesContainer;

		MultiValueViewHolder(ViewGroup parent)
		{
			super(ViewListeners.inflateStyledView(R.layout.item_labeled_multiple_values, parent, false));
			valuesContainer = (LinearLayout)itemView.findViewById(R.id.values);
		}

		@Override
		void bindContent(DisplayItem item)
		{
			// Recycled holders still contain the value views of the previous item; without
			// clearing, values would pile up across binds.
			valuesContainer.removeAllViews();
			for(String value : item.details.values)
			{
				// The RecyclerView, which is itemView's parent, supplies layout parameters for
				// inflation, but the view is attached to valuesContainer instead, which is why
				// attachToRoot is false.
				TextView textView = (TextView)ViewListeners.inflateStyledView(R.layout.labeled_values_record, (ViewGroup)itemView.getParent(), false);
				textView.setText(value);
				textView.setContentDescription(SpokenTextFormatter.pronounce(value));
				valuesContainer.addView(textView);
			}
		}
	}

	/**
	 * Row for a value with masked and unmasked forms; a click on the row, the value or the eye
	 * icon switches between them.
	 */
	static class MaskedValueViewHolder extends DetailsViewHolder
	{
		TextView valueView;
		ImageView iconView;

		MaskToggleListener listener;

		MaskedValueViewHolder(ViewGroup parent, MaskToggleListener listener)
		{
			super(ViewListeners.inflateStyledView(R.layout.item_labeled_masked_value, parent, false));
			valueView = (TextView)itemView.findViewById(R.id.value);
			iconView = (ImageView)itemView.findViewById(com.cylavel.mfm.common.R.id.image);
			this.listener = listener;
		}

		@Override
		void bindContent(DisplayItem item)
		{
			String toggleKey = item.details.code;
			// The detail code is the key into the listener's state, so any items that share a code
			// also share one mask state.
			ViewListeners.setOnClickListeners(() -> toggleMask(toggleKey, item), itemView, valueView, iconView);
			valueView.setOnTouchListener(AccountDetailsAdapter.MaskedValueViewHolder::onTouchFocus);

			// The state is read from the listener on every bind, not cached, so a recycled holder
			// shows the correct form for its new item.
			boolean isUnmasked = listener.isUnmasked(toggleKey);
			showValue(item, isUnmasked);
		}

		private void toggleMask(String toggleKey, DisplayItem item)
		{
			// Flips the stored state and then reads it back instead of assuming the listener kept
			// the value it was given.
			listener.onToggle(toggleKey, !listener.isUnmasked(toggleKey));
			boolean isUnmasked = listener.isUnmasked(toggleKey);
			showValue(item, isUnmasked);
		}

		// Focuses the value on touch without consuming the event
		private static boolean onTouchFocus(View v, MotionEvent e)
		{
			if(e.getAction() == MotionEvent.ACTION_DOWN)
				v.requestFocus();
			return false;
		}

		private void showValue(DisplayItem item, boolean isUnmasked)
		{
			DisplayDetails displayDetails = item.details;
			// Both index 0 reads are covered here: getItemViewType picks this holder only when
			// unmaskedValues is non-empty, and bind calls bindContent only when values is
			// non-empty.
			String value = isUnmasked ? displayDetails.unmaskedValues[0] : displayDetails.values[0];
			valueView.setText(value);

			valueView.setContentDescription(formatAccessibleValue(item.details.code, value));
			iconView.setImageResource(isUnmasked ? R.drawable.mask_eye_crossed : R.drawable.mask_eye);
			itemView.setContentDescription(isUnmasked ? MfmApp.getString(R.string.accessibilityAccountDetailsItemUnmasked,
					"label", labelView.getContentDescription(),
					"value", valueView.getContentDescription())
					: MfmApp.getString(R.string.accessibilityAccountDetailsItemMasked,
					"label", labelView.getContentDescription()
			));
			// A new delegate is set on each change so the spoken label of the click action matches
			// the current state, for example "unmask" while masked.
			ViewCompat.setAccessibilityDelegate(itemView, new AccessibilityDelegateCompat() {
				@Override
				public void onInitializeAccessibilityNodeInfo(View host, AccessibilityNodeInfoCompat info)
				{
					super.onInitializeAccessibilityNodeInfo(host, info);
					// 16 is the click action
					info.addAction(new AccessibilityNodeInfoCompat.AccessibilityActionCompat(16, isUnmasked
							? ResourceUtils.getText(R.string.accessibilityAccountDetailsItemUnmaskedActionClick)
							: ResourceUtils.getText(R.string.accessibilityAccountDetailsItemMaskedActionClick)));
				}
			});

		}
	}

	/**
	 * Implemented by the adapter's owner, which keeps the unmasked flag per detail code.
	 */
	interface MaskToggleListener
	{
		boolean isUnmasked(String key);

		void onToggle(String key, boolean unmasked);
	}

	private final ArrayList<DisplayItem> items = new ArrayList<>();

	private final AccountDetailsAdapter.MaskToggleListener listener;

	private static String toAccessibleText(String s)
	{
		return SpokenTextFormatter.pronounceUnformatted(s);
	}

	private static final Function2<String, String> maskFormatter = AccountDetailsAdapter::toAccessibleText;

	/**
	 * Only these three codes get the unformatted pronunciation; the same formatter instance serves
	 * all of them.
	 */
	private static final Map<String, Function2<String, String>> formatters = ImmutableMap.of(
			"RoutingNumber", maskFormatter,
			"MaskedAccountNumber",maskFormatter,
			"MicrAccountNumber", maskFormatter);

	/**
	 * Example: a code of "RoutingNumber" runs the value through pronounceUnformatted, while any
	 * code not in the map returns the value unchanged.
	 */
	private static String formatAccessibleValue(String code, String value)
	{
		return formatters.containsKey(code) ? formatters.get(code).apply(value) : value;
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
	{
		return createHolder(parent, viewType);
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position)
	{
		bindViewHolder((AccountDetailsAdapter.DetailsViewHolder)holder, position);
	}

	public AccountDetailsAdapter(MaskToggleListener listener)
	{
		this.listener = listener;
	}

	public AccountDetailsAdapter.DetailsViewHolder createHolder(ViewGroup parent, int viewType)
	{
		switch(viewType) {
			case AccountDetailsAdapter.DetailsViewHolder.TYPE_MULTIPLE:
				return new AccountDetailsAdapter.MultiValueViewHolder(parent);
			case AccountDetailsAdapter.DetailsViewHolder.TYPE_MASKED:
				return new AccountDetailsAdapter.MaskedValueViewHolder(parent, listener);
			default:
				return new AccountDetailsAdapter.SingleValueViewHolder(parent);
		}
	}

	public void bindViewHolder(AccountDetailsAdapter.DetailsViewHolder holder, int i)
	{
		holder.bind(items.get(i));
	}

	@Override
	public int getItemCount()
	{
		return items.size();
	}

	@Override
	public int getItemViewType(int position)
	{
		// Order of checks: any non-empty unmaskedValues gives TYPE_MASKED, even when there are
		// several values. Otherwise more than one value gives TYPE_MULTIPLE, for example values of
		// length 2. Anything else, including null or empty values, gives TYPE_SINGLE.
		return items.get(position).details.unmaskedValues != null && items.get(position).details.unmaskedValues.length > 0
				? AccountDetailsAdapter.DetailsViewHolder.TYPE_MASKED
				: items.get(position).details.values != null && items.get(position).details.values.length > 1
				? AccountDetailsAdapter.DetailsViewHolder.TYPE_MULTIPLE
				: AccountDetailsAdapter.DetailsViewHolder.TYPE_SINGLE;
	}

	@Override
	public long getItemId(int position)
	{
		// The id comes from the detail code's hash, so it follows the code rather than the item's
		// position.
		return (long)items.get(position).details.code.hashCode();
	}

	public AccountDetailsAdapter.DisplayItem getItem(int position)
	{
		return items.get(position);
	}

	/**
	 * Appends to the current list instead of replacing it, so replacing the contents means calling
	 * clearItems first.
	 */
	public void setItems(List<AccountDetailsAdapter.DisplayItem> items)
	{
		this.items.addAll(items);
		notifyDataSetChanged();
	}

	public void clearItems()
	{
		items.clear();
		// Also shrinks the backing array, so an emptied adapter does not keep the capacity of its
		// largest list.
		items.trimToSize();
		notifyDataSetChanged();
	}

	/**
	 * One row: label text, the details that choose and fill the layout, and an optional color
	 * where -1 means the theme default.
	 */
	static class DisplayItem
	{
		String label;
		DisplayDetails details;
		int color = -1;

		public AccountDetailsAdapter.DisplayItem setDetails(DisplayDetails details)
		{
			this.details = details;
			return this;
		}

		AccountDetailsAdapter.DisplayItem setColor(int color)
		{
			this.color = color;
			return this;
		}
	}
}
