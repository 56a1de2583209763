/*
 * Static helpers for the live chat screen: a feature-flag check, a display name for a message
 * sender, and turning URLs in message text into styled, clickable links. linkifyUrls first lets
 * Linkify mark matches of URL_PATTERN. It then swaps each resulting URLSpan for one that draws in
 * the chat hyperlink color and sends clicks through the deep-linking manager, shortening bare URLs
 * to a hint text.
 */
package com.cylavel.mfm.live_chat.presentation.util;

import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.style.URLSpan;
import android.text.util.Linkify;
import android.view.View;

import com.cylavel.common.android.ResourceUtils;
import com.cylavel.common.lang.TextUtil;
import com.cylavel.mfm.ResourceConstants;
import com.cylavel.mfm.deep_linking.DeepLinkingManagerImpl;
import com.cylavel.mfm.live_chat.data.model.Message;
import com.cylavel.ofxclmobile.R;
import org.apache.commons.lang3.StringUtils;

import java.util.regex.Pattern;

public class LiveChatTextHelper {

    private static final Pattern URL_PATTERN = Pattern.compile("[a-z]+:\\/\\/[^ \\n]*");

    private LiveChatTextHelper() {
    }

    public static boolean isLiveChatEnabled() {
        return ResourceConstants.liveChatEnabled;
    }

    public static String getSenderName(Message message) {
        // System messages with attributes show fromName, or the system-notification string when it
        // is null; other messages with attributes show fromName only when it is not blank and
        // isSpecialist is set, else an empty string; a message without attributes, even a system
        // one, gets the responder-unknown string.
        return StringUtils.equals(message.author, "system") && message.attributes != null ? (message.attributes.fromName != null ? message.attributes.fromName : ResourceUtils.getString(R.string.liveChatSystemNotification)) : message.attributes != null ? (StringUtils.isNotBlank(message.attributes.fromName) && message.attributes.isSpecialist ? message.attributes.fromName : "") : ResourceUtils.getString(R.string.liveChatResponderUnknown);
    }

    public static SpannableStringBuilder linkifyUrls(Spannable str) {
        Linkify.addLinks(str, URL_PATTERN, null);
        SpannableStringBuilder ssb = new SpannableStringBuilder(str);
        // getSpans returns an array taken up front, but start and end are read anew for each span,
        // so positions already shifted by earlier hint replacements stay correct.
        for (URLSpan span : ssb.getSpans(0, ssb.length(), URLSpan.class)) {
            int start = ssb.getSpanStart(span);
            int end = ssb.getSpanEnd(span);
            int flags = ssb.getSpanFlags(span);
            ssb.removeSpan(span);
            URLSpan myActivityLauncher = new URLSpan(span.getURL()) {
                @Override
                public void updateDrawState(TextPaint ds) {
                    ds.setColor(ResourceUtils.getColor(R.color.liveChatHyperlinkColor));
                    ds.setUnderlineText(true);
                }

                @Override
                public void onClick(View widget) {
                    ResourceUtils.ServiceRegistry.getInstance(DeepLinkingManagerImpl.class).navigateToUrl(getURL());
                }
            };
            // A bare URL is replaced by a short hint text that keeps the link
            if (URL_PATTERN.matcher(ssb.subSequence(start, end)).matches()) {
                String linkHint = ResourceUtils.getString(R.string.liveChatLinkHint);
                if (start != 0) linkHint = TextUtil.uncapitalize(linkHint);
                ssb.replace(start, end, linkHint);
                int linkEnd = linkHint.length() + start;
                if (linkEnd < ssb.length() && ssb.charAt(linkEnd) == '/') {
                    ssb.delete(linkEnd, linkEnd + 1);
                }
                // The replacement span keeps the original flags and covers only the hint text.
                ssb.setSpan(myActivityLauncher, start, linkHint.length() + start, flags);
            } else {
                ssb.setSpan(myActivityLauncher, start, end, flags);
            }
        }
        return ssb;
    }
}
