/*
 * Adapter for the card controls list, holding two kinds of rows, activation kinds and cards, each
 * tagged with its own view type. getItemViewType takes the type from the item,
 * createItemViewHolder inflates the matching layout, and onBindViewHolder fills the holder from
 * the item at that position. Card rows show a logo, name and masked number, plus a toggle wired to
 * CardEnableToggleTask when the card supports disabling.
 */
package com.cylavel.mfm.card_controls;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.common.collect.ImmutableMap;
import com.cylavel.common.android.AndroidUtils;
import com.cylavel.common.android.ResourceUtils;
import com.cylavel.mfm.accessibility.SpokenTextFormatter;
import com.cylavel.mfm.card_controls.json.ActivationKind;
import com.cylavel.mfm.card_controls.json.Card;
import com.cylavel.mfm.ui.ClickableViewHolder;
import com.cylavel.mfm.ui.HeaderFooterAdapter;
import com.cylavel.mfm.ui.ViewListeners;
import com.cylavel.ofxclmobile.R;
import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.text.StrSubstitutor;

public class CardListAdapter extends HeaderFooterAdapter<CardListAdapter.AdapterItem> {
	private static final int TYPE_ACTIVATION_KIND=3;
	private static final int TYPE_CARD=4;

	protected CardListAdapter(Context context){
		super(context);
	}

	@Override
	public int getItemViewType(int position) {
		final AdapterItem item= getItem(position);
		// A null item falls back to the base adapter's type, so positions without an item keep the
		// base handling.
		return item == null ? super.getItemViewType(position) : item.getViewType();
	}

	@Override
	public ClickableViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
		switch (viewType) {
		case TYPE_ACTIVATION_KIND:
			return new ActivationKindViewHolder(ViewListeners.inflateStyledView(
					R.layout.cc_list_item_activation_kind, parent, false));
		case TYPE_CARD:
			return new CardViewHolder(ViewListeners.inflateStyledView(
				R.layout.cc_list_item_card, parent, false));
		default:
			// Any type other than the two item types here is rejected.
			throw new IllegalStateException("Unknown viewType " + viewType);
		}
	}

	@Override
	public void onBindViewHolder(ClickableViewHolder holder, int position) {
		// The holder class matches the item class because both follow from the item's view type,
		// so the casts below hold.
		if(holder instanceof ActivationKindViewHolder){
			((ActivationKindViewHolder)holder).bind(((ActivationKindItem)getItem(position)).kind);
		}else if(holder instanceof CardViewHolder){
			((CardViewHolder)holder).bind(((CardItem)getItem(position)).card);
		}
	}

	private static class CardViewHolder extends ClickableViewHolder {
		ImageView logoView;
		TextView displayNameView;
		TextView numberView;
		CompoundButton toggle;

		CardViewHolder(View itemView) {
			super(itemView);

			logoView=(ImageView)itemView.findViewById(R.id.cardTypeLogo);
			displayNameView=(TextView)itemView.findViewById(R.id.cardDisplayName);
			numberView=(TextView)itemView.findViewById(R.id.cardNumber);
			toggle=(CompoundButton)itemView.findViewById(R.id.compoundButton);
		}

		void bind(Card item){
			logoView.setImageResource(CardControlHelpers.cardLogoResource(item.cardType));
			logoView.setContentDescription(ResourceUtils.getStringResource(
					CardControlHelpers.cardAccessibilityDescription(item.cardType)));

			displayNameView.setText(item.cardTypeName);

			// Fills the last4Digits placeholder of the mask string; StringUtils.right keeps the
			// last four characters, so "4111111111111234" gives "1234", a shorter number is kept
			// whole and a null number gives null.
			numberView.setText(StrSubstitutor.replace(
					ResourceUtils.getStringResource(R.string.cardControlsCardMask), ImmutableMap.of(
							"last4Digits", StringUtils.right(item.number, 4))));
			// The spoken form passes the same four digits through the numeric pronouncer for
			// screen readers.
			numberView.setContentDescription(StrSubstitutor.replace(
					ResourceUtils.getStringResource(R.string.cardControlsCardMaskDescription), ImmutableMap.of(
							"last4Digits",SpokenTextFormatter.pronounceNumeric(StringUtils.right(item.number,4)))));

			AndroidUtils.setVisible(toggle, item.isDisableFeatureAvailable());
			if(item.isDisableFeatureAvailable()){
				// The listener is attached before the stored state is applied, so the state is set
				// silently to keep binding from starting a request.
				ViewListeners.setOnCheckedChangeListener(toggle, new CardEnableToggleTask(item));
				ViewListeners.setCheckedSilently(toggle, item.isCardEnabled());
			}

			// Holders are recycled, so the enabled branch resets the filter and alpha that a
			// disabled card may have left on the logo.
			if(item.isCardEnabled()){
				logoView.setColorFilter(null);
				logoView.setAlpha(1.0F);
			}else{
				AndroidUtils.setSaturation(logoView, ResourceUtils.getDimension(R.dimen.cardControlsCardLogoAlpha));
			}

			displayNameView.setTextColor(ResourceUtils.getColor(
					item.isCardEnabled()?com.cylavel.mfm.service.R.color.textPrimaryOnBackground :R.color.textSecondaryOnBackground));
		}
	}

	private static class ActivationKindViewHolder extends ClickableViewHolder{
		ActivationKindViewHolder(View itemView) {
			super(itemView);
			nameView=(TextView)itemView.findViewById(R.id.activationKindNameField);
		}

		TextView nameView;

		void bind(ActivationKind value){
			nameView.setText(value.kind);
		}
	}

	public interface AdapterItem{
		int getViewType();
	}

	public static class CardItem implements AdapterItem {
		final Card card;

		CardItem(Card card) {
			this.card=card;
		}

		@Override
		public int getViewType() {
			return TYPE_CARD;
		}
	}

	public static class ActivationKindItem implements AdapterItem {
		final ActivationKind kind;

		ActivationKindItem(ActivationKind kind){
			this.kind=kind;
		}

		@Override
		public int getViewType() {
			return TYPE_ACTIVATION_KIND;
		}
	}
}
