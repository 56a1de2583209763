/*
 * Builds the list rows for a wizard step's fields. Each FieldEntry's field type picks a view type,
 * the view type picks a holder class, and binding copies the field's label, hint, value and error
 * into the row. The text and password rows each keep one text watcher, which is repointed at the
 * bound entry on every bind. Typing therefore writes straight back into that entry's value, where
 * FieldEntry.validate later reads it. A bottom-padding footer is added once, in the constructor.
 */
package com.cylavel.mfm.configurable_fields;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.Editable;
import android.text.Html;
import android.text.InputType;
import android.util.Base64;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.cylavel.common.android.AndroidUtils;
import com.cylavel.common.android.SimpleTextWatcher;
import com.cylavel.mfm.AccessibilityHelper;
import com.cylavel.mfm.configurable_fields.model.FieldEntry;
import com.cylavel.mfm.ui.ClickableViewHolder;
import com.cylavel.mfm.ui.FloatingLabelTextInput;
import com.cylavel.mfm.ui.HeaderFooterAdapter;
import com.cylavel.mfm.ui.SelectableClearableTextInput;
import com.cylavel.mfm.ui.ViewListeners;
import com.cylavel.ofxclmobile.R;

public class FieldListAdapter
		extends HeaderFooterAdapter<FieldEntry> {

	FieldListAdapter(Context context) {
		super(context);
		addFooter(ViewListeners.inflateStyledView(R.layout.list_item_bottom_padding, null));
	}

	@Override
	public int getItemViewType(int position) {
		// getItem can return null, and null entries fall back to the base adapter's view type.
		final FieldEntry e = getItem(position);
		if (e == null) {
			return super.getItemViewType(position);
		}

		// Field types without a case here, such as UNKNOWN and HIDDEN_FIELD_INFO, also fall back
		// to the base type, since createItemViewHolder handles only the five types below.
		switch (e.field.fieldType) {
			case TEXT_FIELD_INFO:
				return TYPE_TEXT;
			case LABEL_FIELD_INFO:
				return TYPE_LABEL;
			case PERSONAL_SECURITY_PHRASE_FIELD_INFO:
				return TYPE_PHRASE;
			case READONLY_PERSONAL_SECURITY_IMAGEFIELD_INFO:
				return TYPE_IMAGE;
			case PASSWORD_FIELD_INFO:
				return TYPE_PASSWORD;
		}

		return super.getItemViewType(position);
	}

	/**
	 * View type numbers for field rows. They must differ from each other and from the base
	 * adapter's types, because createItemViewHolder maps them back to holder classes.
	 */
	private static final int TYPE_TEXT = 3;
	private static final int TYPE_LABEL = 4;
	private static final int TYPE_IMAGE = 5;
	private static final int TYPE_PASSWORD = 6;
	private static final int TYPE_PHRASE = 7;

	@Override
	public ClickableViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
		switch (viewType) {
			case TYPE_TEXT:
				return new TextFieldViewHolder(parent);
			case TYPE_LABEL:
				return new LabelFieldViewHolder(parent);
			case TYPE_IMAGE:
				return new ImageFieldViewHolder(parent);
			case TYPE_PASSWORD:
				return new PasswordFieldViewHolder(parent);
			case TYPE_PHRASE:
				return new SecurityPhraseViewHolder(parent);
		}
		// Reached only for a view type not listed above.
		throw new RuntimeException("Invalid field type");
	}

	@Override
	public void onBindViewHolder(ClickableViewHolder holder, int position) {
		final FieldEntry e = getItem(position);
		// Rows that are not FieldViewHolders, such as the footer, are not bound here.
		if (holder instanceof FieldViewHolder) {
			((FieldViewHolder)holder).bind(e);
		}
	}

	static abstract class FieldViewHolder
			extends ClickableViewHolder {
		FieldViewHolder(View view) {
			super(view, false);
		}

		abstract void bind(FieldEntry e);
	}

	static class TextFieldViewHolder
			extends FieldViewHolder {
		final TextView descriptionView;
		final FloatingLabelTextInput valueInput;
		final TextFieldTextWatcher textWatcher;

		static class TextFieldTextWatcher
				extends SimpleTextWatcher {
			/**
			 * Entry currently shown by the row. It is reassigned on every bind, so edits go to the
			 * row's current entry.
			 */
			FieldEntry state;

			@Override
			public void afterTextChanged(Editable s) {
				state.value = s.toString();
			}
		}

		TextFieldViewHolder(ViewGroup parent) {
			super(ViewListeners.inflateStyledView(R.layout.list_item_configurable_fields_text_field, parent, false));

			this.descriptionView = (TextView)itemView.findViewById(R.id.configurableFields_desc);
			this.valueInput = (FloatingLabelTextInput)itemView.findViewById(R.id.configurableFields_value);
			this.textWatcher = new TextFieldTextWatcher();
			ViewListeners.addTextWatcher(valueInput.getEditText(), textWatcher);
		}

		@Override
		void bind(FieldEntry e) {
			// The watcher is repointed before setText, so any change event from the text set below
			// lands in this entry rather than the one the row showed before.
			textWatcher.state = e;
			descriptionView.setText(e.field.label);
			valueInput.setEnabled(e.field.isEnabled);
			valueInput.setText(e.value);
			valueInput.setHint(e.field.placeholder);
			// A null, zero or negative maxLength sets no limit here.
			if (e.field.maxLength != null && e.field.maxLength > 0) {
				AndroidUtils.setMaxLength(valueInput.getEditText(), e.field.maxLength);
			}
			// A field named exactly OneTimePIN gets a numeric keyboard. This check is
			// case-sensitive, unlike EventStep.getField.
			if (e.field.name.equals("OneTimePIN")) {
				valueInput.setInputType(InputType.TYPE_CLASS_NUMBER);
			}
			
			// Shows the message left by FieldEntry.validate; it is null when the entry last
			// passed.
			valueInput.setError(e.error);
		}
	}

	static class LabelFieldViewHolder
			extends FieldViewHolder {
		final TextView descriptionView;

		LabelFieldViewHolder(ViewGroup parent) {
			super(ViewListeners.inflateStyledView(R.layout.list_item_configurable_fields_label_field, parent, false));
			this.descriptionView = (TextView)itemView.findViewById(R.id.configurableFields_desc);
		}

		@SuppressWarnings("deprecation")
		@Override
		void bind(FieldEntry e) {
			// The label is parsed as HTML, and linkify is then applied to the resulting text.
			descriptionView.setText(Html.fromHtml(e.field.label));
			AccessibilityHelper.linkify(descriptionView);
		}
	}

	static class ImageFieldViewHolder
			extends FieldViewHolder {
		final ImageView imageView;
		final TextView descriptionView;

		ImageFieldViewHolder(ViewGroup parent) {
			super(ViewListeners.inflateStyledView(R.layout.list_item_configurable_fields_image_field, parent, false));
			this.imageView = (ImageView)itemView.findViewById(R.id.configurableFields_image);
			this.descriptionView = (TextView)itemView.findViewById(R.id.configurableFields_desc);
		}

		@Override
		void bind(FieldEntry e) {
			descriptionView.setText(e.field.label);
			// field.data holds Base64 image bytes (flag 0 is Base64.DEFAULT). They are decoded
			// into a bitmap whose corners are rounded before display.
			final byte[] bytes = Base64.decode(e.field.data, 0);
			Bitmap bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
			bitmap = AndroidUtils.roundCorners(bitmap, 4.0F);
			imageView.setImageBitmap(bitmap);
			// The field's description, not its label, becomes the image's accessibility text.
			imageView.setContentDescription(e.field.description);
		}
	}

	static class PasswordFieldViewHolder
			extends FieldViewHolder {
		final SelectableClearableTextInput passwordInput;

		static class PasswordTextWatcher
				extends SimpleTextWatcher {
			FieldEntry state;

			@Override
			public void afterTextChanged(Editable s) {
				state.value = s.toString();
			}
		}

		final PasswordTextWatcher textWatcher;

		PasswordFieldViewHolder(ViewGroup parent) {
			super(ViewListeners.inflateStyledView(R.layout.list_item_configurable_fields_passwd_field, parent, false));

			// The inflated layout's root is itself the SelectableClearableTextInput.
			this.passwordInput = (SelectableClearableTextInput)itemView;
			this.textWatcher = new PasswordTextWatcher();
			ViewListeners.addTextWatcher(passwordInput.getEditText(), textWatcher);
		}

		@Override
		void bind(FieldEntry e) {
			// Repointed before setText, for the same reason as in TextFieldViewHolder.bind.
			textWatcher.state = e;
			passwordInput.setEnabled(e.field.isEnabled);
			passwordInput.setHint(e.field.placeholder);
			passwordInput.setText(e.value);
			if (e.field.maxLength != null && e.field.maxLength > 0) {
				AndroidUtils.setMaxLength(passwordInput.getEditText(), e.field.maxLength);
			}
			passwordInput.setError(e.error);
		}
	}

	static class SecurityPhraseViewHolder
			extends FieldViewHolder {
		final TextView labelView;
		final TextView valueView;

		SecurityPhraseViewHolder(ViewGroup parent) {
			super(ViewListeners.inflateStyledView(R.layout.list_item_configurable_fields_securityphrase_field, parent, false));
			this.labelView = (TextView)itemView.findViewById(R.id.configurableFields_label);
			this.valueView = (TextView)itemView.findViewById(R.id.configurableFields_desc);
		}

		@Override
		void bind(FieldEntry e) {
			labelView.setText(e.field.label);
			// Shows field.value rather than the entry's value. This row has no input, so nothing
			// is written back.
			valueView.setText(e.field.value);
		}
	}
}
