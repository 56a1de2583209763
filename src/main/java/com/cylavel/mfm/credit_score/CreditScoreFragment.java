/*
 * Renders one section of the score held by the hosting CreditScoreTabsActivity as a stacked list
 * of collapsible items, with a separator between neighbouring items. The section's position
 * arrives through the arguments set by newInstance. onViewReady reads the host's creditScore, so
 * the score must already be loaded when a page is built. Clicking an item header toggles its
 * content pane. The indices of open items are kept in expandedItems, which addItem consults
 * whenever it rebuilds the views.
 */
package com.cylavel.mfm.credit_score;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.cylavel.common.android.AndroidUtils;
import com.cylavel.common.lang.LangUtils;
import com.cylavel.common.system.RecordManaged;
import com.cylavel.mfm.DebugFlags;
import com.cylavel.mfm.common.R;
import com.cylavel.mfm.ui.MfmFragment;
import com.cylavel.mfm.ui.ViewListeners;
import com.cylavel.mfm.util.MfmUtils;
import org.apache.commons.lang3.StringUtils;

import java.util.HashSet;
import java.util.Set;

import roboguice.inject.InjectView;

public class CreditScoreFragment extends MfmFragment {
	// Unique argument key for the index of the shown section
	private final static String sectionIndexKey = LangUtils.newToken();
	@InjectView(R.id.contentPanel)
	private ViewGroup contentPanel;
	/**
	 * Holds the positions, within this section, of items whose content pane is open; the header
	 * click handler adds and removes them.
	 */
	@RecordManaged
	private final Set<Integer> expandedItems = new HashSet<>();

	public CreditScoreFragment() {
		super(com.cylavel.ofxclmobile.R.layout.credit_score_fragment);
	}

	/**
	 * The index is a position in the host's displayData. It is kept in the fragment arguments
	 * rather than in a field, so it is still available when the fragment is re-created.
	 */
	public static CreditScoreFragment newInstance(int index) {
		CreditScoreFragment f = new CreditScoreFragment();
		Bundle args = new Bundle();
		args.putInt(sectionIndexKey, index);
		f.setArguments(args);
		return f;
	}

	@Override
	protected void onViewReady(View view) {
		// This works only while the fragment is hosted by CreditScoreTabsActivity and its
		// creditScore is set; an index outside displayData throws.
		CreditScoreSection cs = ((CreditScoreTabsActivity) getActivity()).creditScore.displayData.get(getArguments().getInt(sectionIndexKey));
		for (int i = 0; i < cs.items.size(); ++i) {
			// The separator goes only between items. For three items the panel gets item, line,
			// item, line, item.
			if (i > 0) {
				ViewListeners.inflateView(com.cylavel.ofxclmobile.R.layout.credit_score_hr, contentPanel);
			}
			addItem(contentPanel, cs.items.get(i), i);
		}
	}

	private void addItem(ViewGroup contentPanel, final CreditScoreItem item, final int index) {
		ViewListeners.inflateView(com.cylavel.ofxclmobile.R.layout.credit_score_item, contentPanel);
		// The new item is taken as the panel's last child, so this relies on the inflation
		// appending at the end.
		View csiItemLayout = contentPanel.getChildAt(contentPanel.getChildCount() - 1);
		final ImageView arrow = (ImageView) csiItemLayout.findViewById(com.cylavel.ofxclmobile.R.id.csiArrowImage);
		final View contentPane = csiItemLayout.findViewById(com.cylavel.ofxclmobile.R.id.csiContentPane);

		ViewListeners.setOnClickListener((View) csiItemLayout.findViewById(com.cylavel.ofxclmobile.R.id.csiHeaderPane), (Runnable) new Runnable() {
			@Override
			public void run() {
				// A pane that is currently GONE is opened; any other visibility closes it.
				boolean expanded = contentPane.getVisibility() == View.GONE;
				setExpanded(expanded, arrow, contentPane);
				if (expanded) {
					expandedItems.add(index);
				} else {
					expandedItems.remove(index);
				}
			}
		});

		AndroidUtils.setTextOrHide((TextView) csiItemLayout.findViewById(com.cylavel.ofxclmobile.R.id.csiIconText), item.iconText);

		((TextView) csiItemLayout.findViewById(com.cylavel.ofxclmobile.R.id.csiTitleText)).setText(Html.fromHtml(item.title), TextView.BufferType.SPANNABLE);

		// With no icon text, the left padding that would leave room for the icon is dropped to 0,
		// and the other paddings are kept.
		if (StringUtils.isBlank(item.iconText)) {
			contentPane.setPadding(0, contentPane.getPaddingTop(), contentPane.getPaddingRight(), contentPane.getPaddingBottom());
		}

		TextView textTextView = (TextView) csiItemLayout.findViewById(com.cylavel.ofxclmobile.R.id.csiTextText);
		if (StringUtils.isBlank(item.text)) {
			textTextView.setVisibility(View.GONE);
		} else {
			textTextView.setText(Html.fromHtml(item.text));
		}

		final TextView phoneText = (TextView) csiItemLayout.findViewById(com.cylavel.ofxclmobile.R.id.csiPhoneText);
		AndroidUtils.setTextAndVisibility(phoneText, item.phone, csiItemLayout.findViewById(com.cylavel.ofxclmobile.R.id.csiPhonePane));
		// The number is put into the tel: URI as given, and the dial handler is attached only when
		// the flag allows it.
		if (DebugFlags.DIAL_SUPPORTED) {
			ViewListeners.setOnClickListener(phoneText, new Runnable() {
				@Override
				public void run() {
					startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + item.phone)));
				}
			});
		}

		final TextView emailText = (TextView) csiItemLayout.findViewById(com.cylavel.ofxclmobile.R.id.csiEmailText);
		AndroidUtils.setTextAndVisibility(emailText, item.email, csiItemLayout.findViewById(com.cylavel.ofxclmobile.R.id.csiEmailPane));
		// This listener is attached even when the email pane has just been hidden.
		ViewListeners.setOnClickListener(emailText, new Runnable() {
			@Override
			public void run() {
				MfmUtils.sendEmailIntent(contentPane.getContext(), item.email);
			}
		});

		TextView webText = (TextView) csiItemLayout.findViewById(com.cylavel.ofxclmobile.R.id.csiWebText);
		// A blank label hides the whole web pane, while a click opens webUrl rather than the label
		// text.
		if (StringUtils.isBlank(item.webText)) {
			csiItemLayout.findViewById(com.cylavel.ofxclmobile.R.id.csiWebPane).setVisibility(View.GONE);
		} else {
			webText.setText(Html.fromHtml(item.webText));
		}
		ViewListeners.setOnClickListener(webText, new Runnable() {
			@Override
			public void run() {
				startActivity(AndroidUtils.createViewIntentForString(item.webUrl));
			}
		});

		// Items start collapsed unless their index was recorded as expanded.
		boolean expanded = expandedItems.contains(index);
		setExpanded(expanded, arrow, contentPane);
	}

	/**
	 * Shows or hides the pane and swaps the arrow drawable together, so the two always match.
	 */
	private void setExpanded(boolean expanded, ImageView arrow, View contentPane) {
		AndroidUtils.setVisible(contentPane, expanded);
		arrow.setImageResource(expanded ? com.cylavel.ofxclmobile.R.drawable.expanded_arrow : com.cylavel.ofxclmobile.R.drawable.collapsed_arrow);
	}
}
