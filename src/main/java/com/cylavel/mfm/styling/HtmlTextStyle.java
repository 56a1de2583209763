/*
 * Sets the content of a TextView or a WebView from one string. supportsView accepts only those two
 * kinds, which is why the else branch can cast straight to WebView.
 */
package com.cylavel.mfm.styling;

import android.text.Html;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.cylavel.mfm.util.MfmUtils;
import org.apache.commons.lang3.StringUtils;

public class HtmlTextStyle extends StringStyleBase{
	@Override
	protected void applyValue(View target, String value){
		if(target instanceof TextView){
			CharSequence text=value;
			// Only text starting with "<html>", in any letter case, is parsed into styled spans.
			// Other text, including HTML without that prefix, is shown literally.
			if(StringUtils.startsWithIgnoreCase(value,"<html>")){
				text=Html.fromHtml(value);
			}
			((TextView)target).setText(text);
		}else{
			MfmUtils.loadStyledHtml((WebView)target,value,-1);
		}
	}
    @Override
    protected boolean supportsView(Class<? extends View> viewClass){
        return TextView.class.isAssignableFrom(viewClass)||WebView.class.isAssignableFrom(viewClass);
    }
}
