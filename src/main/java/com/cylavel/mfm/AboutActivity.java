package com.cylavel.mfm;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cylavel.common.android.AndroidUtils;
import com.cylavel.common.android.ResourceUtils;
import com.cylavel.common.lang.CollectionUtils2;
import com.cylavel.common.lang.LangUtils;
import com.cylavel.common.lang.Logger2;
import com.cylavel.mfm.AboutActivity.AboutScreenStructureModel.ItemModel;
import com.cylavel.mfm.AboutActivity.AboutScreenStructureModel.Section;
import com.cylavel.mfm.accessibility.SpokenTextFormatter;
import com.cylavel.mfm.iws.IwsHosts;
import com.cylavel.mfm.iws.IwsLoadActivity;
import com.cylavel.mfm.iws.ViewConfig;
import com.cylavel.mfm.ui.ViewListeners;
import com.cylavel.ofxclmobile.R;
import org.apache.commons.lang3.StringUtils;

import org.springframework.web.util.UriComponentsBuilder;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.Nullable;
import javax.inject.Inject;

import roboguice.inject.InjectView;

public class AboutActivity extends IwsLoadActivity
{
	private static final Logger2 logger = Logger2.LogFactory.getLogger();

	public AboutActivity()
	{
		super(UiRegionRegistry.aboutRegion, new Options().setAppBarVisible(true).setAppbarRatio(AppbarRatio.EXTENDED));
	}

	@InjectView(R.id.logo)
	private View logoView;
	@InjectView(R.id.aboutActivityTextVersion)
	private TextView versionText;
	@InjectView(R.id.aboutActivityTextCopyright)
	private TextView copyrightText;
	@InjectView(R.id.aboutActivityFI)
	private TextView fiNameText;
	@InjectView(R.id.loadIwsParamsLayout)
	private LinearLayout iwsParamsLayout;
	@InjectView(R.id.structureLayout)
	private LinearLayout structureLayout;

	/**
	 * Institution settings supplying the FI name and every fixed item; handleRegionIntent's
	 * fallback dialog reads them through MfmApp.getInstitution instead.
	 */
	@Inject
	private InstitutionSettings session2;

	@Override
	protected void updateVisibility()
	{
		// Inflates the content and the collapsing app bar layout before any of the views below are
		// filled.
		inflateContent(R.layout.about_activity, 0, R.layout.about_activity_appbar_collapsing);
		// Lets the app bar take the height of its content instead of the height set in its layout.
		getAppBarLayout().getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
		setTitle(R.string.titleAbout);
		logoView.setContentDescription(MfmApp.getString(R.string.logoAccessibilityDescription));
		// The version label resource is a format string; the same filled text goes through
		// pronounceFormatted to build its spoken description.
		String versionTextString = String.format(
			ResourceUtils.getString(R.string.aboutActivityLabelVersion),
			"4.42.61");
		versionText.setText(versionTextString);
		versionText.setContentDescription(SpokenTextFormatter.pronounceFormatted(versionTextString));
		copyrightText.setText(AndroidUtils.fromHtml(MfmApp.getString(R.string.aboutActivityLabelCopyright, "yearOfBuild", ResourceUtils.getString(R.string.yearOfBuild))));
		fiNameText.setText(session2.fiName);
		setUpIwsParams();
		setUpFiSelection();
		buildStructureLayout();
	}

	private void setUpIwsParams()
	{
		// The activation form appears only when activation is enabled and no valid session exists,
		// pre-filled with the current host; otherwise it is GONE, so it takes no space in the
		// layout.
		if (ResourceConstants.showActivation && !session.isSessionValid())
		{
			iwsParamsLayout.setVisibility(View.VISIBLE);
			idInput.setText(IwsHosts.getHost());
			ViewListeners.setOnClickListener(loadButton, new LoadIwsRunnable());
		}
		else
			iwsParamsLayout.setVisibility(View.GONE);
	}

	private void buildStructureLayout()
	{
		// Clears earlier rows so that a repeated updateVisibility call rebuilds the list instead
		// of appending duplicates.
		structureLayout.removeAllViews();
		for (Section section : buildStructureModel().sections)
		{
			// Hr
			structureLayout.addView(ViewListeners.inflateStyledView(R.layout.item_about_screen_divider, null));
			for (ItemModel itemModel : section.items)
			{
				// TEXT items use the plain text row; ADDRESS, PHONE and URL items use the action
				// row.
				View v = ViewListeners.inflateStyledView(itemModel.type == ItemModel.Type.TEXT ? R.layout.item_about_screen_text : R.layout.item_about_screen_action, null);
				ImageView imageView = (ImageView) v.findViewById(com.cylavel.mfm.common.R.id.image);
				TextView label = (TextView) v.findViewById(R.id.label);
				TextView value = (TextView) v.findViewById(com.google.firebase.R.id.text);
				// Icon names are looked up as lowercase drawable names, so "Mask_Phone" resolves
				// as mask_phone; a blank name gives 0, and the image is shown only for a positive
				// id.
				int previewIcon = StringUtils.isNotBlank(itemModel.icon) ? ResourceUtils.getDrawableId(itemModel.icon.toLowerCase()) : 0;
				AndroidUtils.setVisible(imageView, previewIcon > 0);
				if (previewIcon > 0)
					imageView.setImageResource(previewIcon);
				// A row without a label or a value hides that text view.
				AndroidUtils.setTextOrHide(label, itemModel.label);
				AndroidUtils.setTextOrHide(value, itemModel.value);
				if (StringUtils.isNotEmpty(itemModel.labelDescription))
					label.setContentDescription(itemModel.labelDescription);
				// Without an explicit value description, only TEXT values get a spoken form
				// through pronounceUnformatted; other types get no value description here.
				if (StringUtils.isNotEmpty(itemModel.valueDescription))
					value.setContentDescription(itemModel.valueDescription);
				else
				{
					if (itemModel.type == ItemModel.Type.TEXT)
						value.setContentDescription(SpokenTextFormatter.pronounceUnformatted(itemModel.value));
				}
				// The action targets the item's link when set, else its value. TEXT items, and
				// address or phone items whose action is turned off, get null and so are not
				// clickable.
				Runnable runnable = createActionRunnable(itemModel.type, LangUtils.firstNonNull(itemModel.link, itemModel.value));
				if (runnable != null)
					ViewListeners.setOnClickListener(value, runnable);
				structureLayout.addView(v);
			}
		}
	}

	/**
	 * Returns a click action for ADDRESS items only when address links are enabled, for PHONE
	 * items only when dialing is supported, and for URL items; any other case, or a null intent,
	 * gives null. An address first targets the maps app and falls back to a web maps page when no
	 * activity can resolve that intent. The map and dial intents carry FLAG_ACTIVITY_NEW_TASK
	 * because handleRegionIntent starts them from a context obtained through ResourceUtils.
	 */
	private Runnable createActionRunnable(@Nullable ItemModel.Type type, String itemValue)
	{
		Intent intent;
		if (type == ItemModel.Type.ADDRESS && MfmApp.getInstitution().config.addressLinksEnabled)
		{
			intent = buildGoogleMapsIntent(itemValue);
			if (!AndroidUtils.isIntentResolvable(intent))
				intent = buildWebMapsIntent(itemValue);
		}
		else
		{
			if (type == ItemModel.Type.PHONE && DebugFlags.DIAL_SUPPORTED)
				intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + itemValue)).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			else
				intent = type == ItemModel.Type.URL ? AndroidUtils.createViewIntentForString(itemValue) : null;
		}
		if (intent == null)
			return null;
		// Copied to a final local because intent is reassigned above and the lambda can only
		// capture an effectively final variable.
		final Intent myIntent = intent;
		return () -> handleRegionIntent(myIntent);
	}

	/**
	 * Any exception from startActivity, such as no matching activity, is logged and treated like a
	 * null intent, so the user always gets either the launched activity or the contact dialog.
	 */
	private static void handleRegionIntent(@Nullable Intent intent)
	{
		boolean success = false;
		if (intent != null)
		{
			try
			{
				ResourceUtils.getContext().startActivity(intent);
				success = true;
			}
			catch (Exception ex)
			{
				logger.e(ex);
			}
		}
		if (!success)
		{
			// Nothing could handle the intent: show the contact details in a dialog instead
			InstitutionSettings s = MfmApp.getInstitution();
			MfmApp.showDialog(s.fiName + "\n\n" + s.address + "\n\n" + s.phone + "\n\n" + s.website);
		}
	}

	/**
	 * Builds a geo URI with path 0,0 and the address percent-encoded in q (a space becomes %20),
	 * tied to the maps app package so isIntentResolvable reports whether that app can open it.
	 */
	private Intent buildGoogleMapsIntent(String address)
	{
		return AndroidUtils.createViewIntentForString(UriComponentsBuilder.newInstance()
			.scheme("geo")
			.path("0,0")
			.queryParam("q", address)
			.build()
			.encode()
			.toString()
		)
			.setPackage("com.google.android.apps.maps")
			.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	}

	/**
	 * Web fallback: the same encoded address goes in the q parameter of a maps.google.com URL with
	 * no package set, so any app that handles the URL can open it.
	 */
	private Intent buildWebMapsIntent(String address)
	{
		return AndroidUtils.createViewIntentForString(UriComponentsBuilder.newInstance()
			.scheme("http")
			.host("maps.google.com")
			.path("maps")
			.queryParam("q", address)
			.build()
			.encode()
			.toString()
		)
			.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	}

	/**
	 * When aboutConfig.enabled is not set or it has no sections, a fixed layout is built from the
	 * institution settings: address, phone and website, plus a routing-number section only when a
	 * routing number is present. Otherwise the configured sections are used.
	 */
	private AboutScreenStructureModel buildStructureModel()
	{
		if (!session2.config.aboutConfig.enabled || session2.config.aboutConfig.sections.isEmpty())
		{
			AboutScreenStructureModel result = new AboutScreenStructureModel();
			Section mainSection = new Section();
			mainSection.items.add(createAddressItem());
			mainSection.items.add(createPhoneItem());
			mainSection.items.add(createWebsiteItem());
			result.sections.add(mainSection);
			if (StringUtils.isNotEmpty(session2.config.routingNumber))
			{
				Section additionalSection = new Section();
				additionalSection.items.add(createRoutingNumberItem());
				result.sections.add(additionalSection);
			}
			return result;
		}
		return buildStructureFromParams(session2.config.aboutConfig);
	}

	/**
	 * The spoken description gets the action hint only when address links are enabled, which is
	 * also the only case where createActionRunnable makes the address clickable.
	 */
	private ItemModel createAddressItem()
	{
		ItemModel item = new ItemModel();
		item.type = ItemModel.Type.ADDRESS;
		item.icon = ItemModel.Type.getDefaultIcon(item.type);
		item.value = session2.address;
		item.valueDescription = MfmApp.getString(R.string.aboutActivityAddressAccessibilityContentDescription);
		if (session2.config.addressLinksEnabled)
			item.valueDescription += " " + ResourceUtils.getString(R.string.aboutActivityAddressAccessibilityAction);
		return item;
	}

	/**
	 * The dial hint is added under the same DebugFlags.DIAL_SUPPORTED check that lets
	 * createActionRunnable build a dial intent.
	 */
	private ItemModel createPhoneItem()
	{
		ItemModel item = new ItemModel();
		item.type = ItemModel.Type.PHONE;
		item.icon = ItemModel.Type.getDefaultIcon(item.type);
		item.value = session2.phone;
		item.valueDescription = MfmApp.getString(R.string.aboutActivityPhoneAccessibilityContentDescription);
		if (DebugFlags.DIAL_SUPPORTED)
			item.valueDescription += " " + ResourceUtils.getString(R.string.aboutActivityPhoneAccessibilityAction);
		return item;
	}

	private ItemModel createWebsiteItem()
	{
		ItemModel item = new ItemModel();
		item.type = ItemModel.Type.URL;
		item.icon = ItemModel.Type.getDefaultIcon(item.type);
		item.value = session2.website;
		item.valueDescription = MfmApp.getString(R.string.aboutActivityWebAddressAccessibilityContentDescription);
		return item;
	}

	/**
	 * Only this fixed item has a label; its value description is the routing number passed through
	 * pronounceUnformatted.
	 */
	private ItemModel createRoutingNumberItem()
	{
		ItemModel item = new ItemModel();
		item.type = ItemModel.Type.TEXT;
		item.icon = ItemModel.Type.getDefaultIcon(item.type);
		item.label = ResourceUtils.getString(R.string.labelRoutingNumber);
		item.value = session2.config.routingNumber;
		item.valueDescription = SpokenTextFormatter.pronounceUnformatted(session2.config.routingNumber);
		return item;
	}

	/**
	 * Converts the configured sections, passing label, value and both descriptions through
	 * MfmApp.formatString2. Items with an unknown type, or whose formatted value is empty, are
	 * dropped. A section left with no items is dropped as well, so a config whose items are all
	 * dropped yields no rows at all, only the header.
	 */
	private AboutScreenStructureModel buildStructureFromParams(ViewConfig.AboutConfig viewConfig)
	{
		AboutScreenStructureModel structureModel = new AboutScreenStructureModel();
		for (ViewConfig.AboutConfig.Section section : viewConfig.sections)
		{
			Section itemsSection = new Section();
			for (ViewConfig.AboutConfig.Section.Item item : section.items)
			{
				ItemModel model = new ItemModel();
				model.link = item.link;
				model.label = MfmApp.formatString2(item.label);
				model.value = MfmApp.formatString2(item.value);
				model.type = ItemModel.Type.getTypeOf(item.type);
				// No icon given: default icon; blank icon: none
				if (item.icon == null)
					model.icon = ItemModel.Type.getDefaultIcon(model.type);
				else if (StringUtils.isBlank(item.icon))
					model.icon = null;
				else
					model.icon = item.icon;
				model.labelDescription = MfmApp.formatString2(item.labelDescription);
				model.valueDescription = MfmApp.formatString2(item.valueDescription);
				if (model.type != null && StringUtils.isNotEmpty(model.value))
					itemsSection.items.add(model);
			}

			if (CollectionUtils2.isNotEmpty(itemsSection.items))
				structureModel.sections.add(itemsSection);
		}

		return structureModel;
	}

	/**
	 * Plain holder rebuilt on each buildStructureLayout call: sections in display order, each
	 * holding its items in display order.
	 */
	static class AboutScreenStructureModel
	{
		List<Section> sections = new ArrayList<>();

		static class Section
		{
			List<ItemModel> items = new ArrayList<>();
		}

		static class ItemModel
		{
			Type type;
			String label;
			String value;
			String labelDescription;
			String valueDescription;
			String link;
			String icon;

			enum Type
			{
				ADDRESS,
				PHONE,
				URL,
				TEXT;

				/**
				 * Name matching ignores case, and null counts as TEXT, so "phone" gives PHONE; any
				 * other string, e.g. "fax", gives null, and such items are dropped by
				 * buildStructureFromParams.
				 */
				static Type getTypeOf(String type)
				{
					if (ADDRESS.name().equalsIgnoreCase(type))
						return ADDRESS;
					if (PHONE.name().equalsIgnoreCase(type))
						return PHONE;
					if (URL.name().equalsIgnoreCase(type))
						return URL;
					if (type == null || TEXT.name().equalsIgnoreCase(type))
						return TEXT;
					return null;
				}

				/**
				 * Maps each type to a drawable name, and a null type to no icon.
				 */
				static String getDefaultIcon(Type type)
				{
					if (ADDRESS == type)
						return "mask_locations";
					if (PHONE == type)
						return "mask_phone";
					if (URL == type)
						return "mask_www";
					if (TEXT == type)
						return "mask_bank";
					return null;
				}
			}
		}
	}
}
