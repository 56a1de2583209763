/*
 * Shows how-it-works help in a bottom sheet. Static entry points map a text or region id to a
 * Document or Section through HowItWorksIndex, record analytics and launch this activity. The
 * entry goes in as the default extra and the id as a named extra. updateVisibility turns the entry
 * into a whole document, builds one web-view pager page per section, and ties the title, indicator
 * and accessibility focus to page changes. pageIndex is the state that both onModelUpdate and the
 * page listener read to pick the current page and title.
 */
package com.cylavel.mfm.how_it_works;

import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.cylavel.common.android.AndroidUtils;
import com.cylavel.common.android.ListenerArgs;
import com.cylavel.common.android.ResourceUtils;
import com.cylavel.common.system.RecordManaged;
import com.cylavel.mfm.MfmApp;
import com.cylavel.mfm.UiRegionRegistry;
import com.cylavel.mfm.accessibility.AccessibilityAwareView;
import com.cylavel.mfm.accessibility.AccessibilityFocusDelegate;
import com.cylavel.mfm.accessibility.AccessibilityUtils;
import com.cylavel.mfm.analytics.AdobeAnalytics;
import com.cylavel.mfm.ui.BottomSheetActivity;
import com.cylavel.mfm.ui.MfmActivity;
import com.cylavel.mfm.ui.PagerIndicator;
import com.cylavel.ofxclmobile.R;

import roboguice.inject.InjectView;

import static com.cylavel.common.android.AndroidUtils.fromHtml;
import static com.cylavel.common.android.context.ActivityLauncher.create;
import static com.cylavel.common.lang.LangUtils.coalesce;
import static com.cylavel.common.lang.TextUtil.toConstantName;
import static com.cylavel.mfm.ui.ViewListeners.inflateStyledView;
import static com.cylavel.mfm.ui.ViewListeners.setAdapter;
import static com.cylavel.mfm.ui.ViewListeners.setOnClickListener;
import static com.cylavel.mfm.ui.ViewListeners.setOnPageChangeListener;
import static com.cylavel.mfm.util.MfmUtils.showHtmlContentWithStyle;
import static org.apache.commons.lang3.StringUtils.defaultIfBlank;
import static org.apache.commons.lang3.StringUtils.isNotEmpty;

public class HowItWorksActivity extends BottomSheetActivity {
    public HowItWorksActivity() {
        super(UiRegionRegistry.howItWorksRegion);
    }

    /**
     * Opens help for the current activity's region code when the index has an entry for it.
     */
    public static void start() {
        MfmActivity activity = MfmApp.getCurrentActivity();
        if (activity != null) {
            onText(activity.getRegionCode());
        }
    }

    /**
     * Returns whether help was launched for the id.
     */
    private static boolean onText(String text) {
        return launchHelp(text, findEntry(text));
    }

    private static boolean launchHelp(String text, Object entry) {
        // When the index has no entry, nothing is tracked or launched, and the caller learns this
        // from the false result.
        if (entry != null) {
            AdobeAnalytics.trackHowItWorks(text);
            AndroidUtils.hideKeyboardOnTopActivity();
            create()
                    .setTargetClass(HowItWorksActivity.class)
                    .withExtra(entry)
                    .withNamedExtra(PENDING_INTENT_EXTRA_KEY, text)
                    .launchForDefaultResult();
            return true;
        }
        return false;
    }

    public static boolean showHelpForAny(String textId, String textId2) {
        // Short-circuit: the second id is looked up only when the first has no entry.
        return onText(textId)
                || onText(textId2);
    }

    public static boolean showInlineHelp(String targetId, String title, String body) {
        // Skips the index entirely; the entry built here is never null, so this always launches
        // and returns true.
        return launchHelp(targetId, Document.createSingleSection(targetId, title, body));
    }

    public static boolean hasHelpFor(String textId, String textId2) {
        return hasContentFor(textId)
                || hasContentFor(textId2);
    }

    private static boolean hasContentFor(String targetId) {
        Object entry = findEntry(targetId);
        if (entry == null) {
            return false;
        }
        // A document with no sections counts as having no content, matching updateVisibility,
        // which closes on such a document; a section always counts.
        if (entry instanceof Document) {
            return !((Document) entry).sections.isEmpty();
        }
        return true;
    }

    private static Object findEntry(String textId) {
        HowItWorksIndex index = ResourceUtils.injector.getInstance(HowItWorksIndex.class);
        // Both lookups use the toConstantName form of the id, the same key form HowItWorksIndex
        // stores. The document-map hit is passed to coalesce ahead of the section-map hit.
        return coalesce(index.documentsByTarget.get(toConstantName(textId)), index.sectionsByTarget.get(toConstantName(textId)));
    }

    @InjectView(R.id.howItWorksTitle)
    private TextView titleView;
    @InjectView(R.id.viewPager)
    private ViewPager viewPager;
    @InjectView(R.id.pagerIndicator)
    private PagerIndicator pagerIndicator;
    @InjectView(R.id.closeButton)
    private View closeButton;
    @InjectView(R.id.howItWorksRoot)
    private ViewGroup rootView;

    @RecordManaged
    private int pageIndex;

    private Document document;

    @Override
    protected void updateVisibility() {
        setContentView(R.layout.how_it_works_activity);

        Object entry = getDefaultExtra();
        // A section entry still shows its whole owning document, with every sibling section as its
        // own page.
        if (entry instanceof Section) {
            document = ((Section) entry).document;
        } else {
            document = (Document) entry;
            // Finishing here, before the adapter is set, keeps the pager from being built over an
            // empty section list.
            if (document.sections.isEmpty()) {
                finish();
                return;
            }
        }

        String pendingIntent = (String) getExtra(PENDING_INTENT_EXTRA_KEY);
        // The launching id is checked again against the dialog region named by appending
        // "_HOWITWORKS". Help for that name is launched too when the index has an entry for it.
        if (isNotEmpty(pendingIntent)) {
            onText(UiRegionRegistry.dialogRegionFor(pendingIntent + "_HOWITWORKS").name);
        }

        // Shared by every page, so a page change can move accessibility focus to the view
        // registered for that position.
        final AccessibilityFocusDelegate focusDelegate = new AccessibilityFocusDelegate();

        setAdapter(viewPager, new PagerAdapter() {
            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                View view = inflateStyledView(R.layout.how_it_works_webview_item, container, false);

                final WebView webView = (WebView) view.findViewById(R.id.howItWorksWebView);
                AccessibilityAwareView overlay = (AccessibilityAwareView) view.findViewById(R.id.overlay);

                container.addView(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

                // Touches on the overlay are passed straight to the web view, so the overlay can
                // carry accessibility text without blocking scrolling or links.
                overlay.setOnTouchListener((v, event) -> dispatchTouch(webView, v, event));

                String textExp = document.sections.get(position).body;
                // The overlay reads out the HTML body converted to text.
                overlay.setAccessibilityText(fromHtml(textExp));

                showHtmlContentWithStyle(webView, textExp, null, R.style.Body2_TextPrimaryOnBackground);
                webView.setWebChromeClient(new WebChromeClient() {
                    @Override
                    public void onProgressChanged(WebView view, int newProgress) {
                        // Progress of 100 means the page has finished loading.
                        if (newProgress == 100)
                            webView.requestLayout();
                    }
                });

                webView.setOnTouchListener((v, event) -> handleWebViewTouch(webView, v, event));

                focusDelegate.registerView(view, position);
                return view;
            }

            // Keeps the root from intercepting touches while the web view is scrolled down.
            private boolean handleWebViewTouch(WebView webView, View v, MotionEvent event) {
                if (webView.getScrollY() > 0)
                    rootView.requestDisallowInterceptTouchEvent(true);
                return false;
            }

            private boolean dispatchTouch(WebView webView, View v, MotionEvent event) {
                return webView.onTouchEvent(event);
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }

            @Override
            public int getCount() {
                return document.sections.size();
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                // instantiateItem returns the page view itself as its key, so an identity check is
                // enough.
                return view == object;
            }

            @Override
            public CharSequence getPageTitle(int position) {
                // A blank section title falls back to the document title; for example, a section
                // titled "" in a document titled "Fees" reports "Fees".
                return defaultIfBlank(document.sections.get(position).title, document.title);
            }
        });

        setOnPageChangeListener(viewPager, () -> setCurrentPage(focusDelegate));

        // The indicator is set up only when there is more than one page.
        if (document.sections.size() > 1)
            pagerIndicator.setupWithViewPager(viewPager);

        setOnClickListener(closeButton, () -> hideBottomSheet());
    }

    /**
     * The new index must be stored before updateSectionTitle, which reads pageIndex to pick the title.
     */
    private void setCurrentPage(AccessibilityFocusDelegate focusDelegate) {
        ((HowItWorksActivity) ResourceUtils.currentActivity()).pageIndex = ListenerArgs.getValue();
        updateSectionTitle();
        // Accessibility focus follows the same index that was just stored.
        focusDelegate.setFocusedId(ListenerArgs.getValue().intValue());
    }

    private void hideBottomSheet() {
        BottomSheetBehavior.from(getContentRoot()).setState(5);
    }

    @Override
    protected void onModelUpdate() {
        // Moves the pager to the stored pageIndex, then syncs the title and announces the page
        // count for accessibility.
        viewPager.setCurrentItem(pageIndex);
        updateSectionTitle();
        AccessibilityUtils.announce(viewPager, MfmApp.getString(R.string.accessibilityHowItWorksViewPager, "count", Integer.valueOf(document.sections.size())));
    }

    private void updateSectionTitle() {
        // pageIndex must be a valid section index here; the chosen title also becomes the activity
        // title.
        titleView.setText(defaultIfBlank(document.sections.get(pageIndex).title, document.title));
        setTitle(titleView.getText());
    }
}
