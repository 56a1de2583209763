/*
 * Renders a DialogBuilder received as the default intent extra. updateVisibility applies the
 * builder's theme, title, content, accessibility text and button layout, and the builder's onShow
 * and onHide hooks run from onReady and onRefreshData. On a button click the builder's
 * messageFilter decides whether the dialog stays open; otherwise the label is stored as a scoped
 * object under RESULT_KEY and the activity finishes, which is where DialogBuilder.show's result
 * provider reads it. Methods that read builder assume updateVisibility has run first.
 */
package com.cylavel.mfm.dialog;

import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.accessibility.AccessibilityEvent;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.RecyclerView;

import com.cylavel.common.android.AndroidUtils;
import com.cylavel.common.android.AppContextHolder;
import com.cylavel.common.lang.TextUtil;
import com.cylavel.mfm.UiRegionRegistry;
import com.cylavel.mfm.ui.MfmActivity;
import com.cylavel.mfm.ui.ViewListeners;
import com.cylavel.ofxclmobile.R;
import org.apache.commons.lang3.StringUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import roboguice.inject.InjectView;

public final class DialogActivity extends MfmActivity
{
    /**
     * Identity key for the clicked label among the scoped objects; only this exact instance
     * retrieves it.
     */
    public static final Object RESULT_KEY = new Object();

    @InjectView(R.id.dialogRoot)
    private ViewGroup rootView;

    @InjectView(R.id.dialog_titleDivider)
    private View titleDivider;

    @InjectView(com.google.firebase.R.id.title)
    private TextView titleView;

    @InjectView(com.cylavel.mfm.common.R.id.content)
    private ViewGroup contentView;

    @InjectView(com.cylavel.mfm.common.R.id.buttonPanel)
    private LinearLayout buttonPanel;

    /**
     * First view the builder added to contentView, or null if it added none; this drives content
     * visibility and getContentView.
     */
    private View contentChild;

    private DialogBuilder builder;

    /**
     * Starts on the generic dialog region without a toolbar; a builder tag later swaps in a
     * specific region.
     */
    public DialogActivity()
    {
        super(
                UiRegionRegistry.dialogRegion,
                new Options().withoutToolbar()
        );
    }

    @Override
    protected void updateVisibility()
    {
        builder = (DialogBuilder) getDefaultExtra();

        // On recreation, rather than the first create, such dialogs close instead of rebuilding.
        if (builder.finishIfUnavailable && !isFirstCreate()) {
            finish();
            return;
        }

        if (builder.fullScreen) {
            AppContextHolder.applyFullScreen(getWindow());
        }

        // DialogBuilder.show sets a tag whenever it resolved a region, so this usually applies.
        if (builder.tag != null) {
            setRegion(UiRegionRegistry.dialogRegionFor(builder.tag));
        }

        // The theme is applied only when the builder set a non-zero resource, before the layout
        // is inflated so that the dialog's views take it.
        if (builder.themeRes != 0) {
            //noinspection ResourceType
            setTheme(builder.themeRes);
        }

        setContentView(R.layout.dialog_activity);

        // Touching outside closes the dialog only when the builder asked for it.
        setFinishOnTouchOutside(builder.cancelableOnTouchOutside);

        titleView.setText(builder.title);

        if (builder.titleAppearance != 0) {
            titleView.setTextAppearance(builder.titleAppearance);
        }

        // The title divider shows only for builders flagged keepOpen.
        AndroidUtils.setVisible(titleDivider, builder.keepOpen);

        if (builder.noContentPadding) {
            contentView.setPadding(0, 0, 0, 0);
        }

        // The builder adds its message or custom content here, which must happen before
        // contentChild is read below.
        builder.addMessageView(contentView);

        if (contentView.getChildCount() > 0) {
            contentChild = contentView.getChildAt(0);
            // Content that already contains a list, recycler or scroll view is left alone so
            // scrollers are not nested. Otherwise contentView is moved into a new ScrollView at
            // its old index.
            View innerScrollableView = AndroidUtils.findViewOfTypes(contentChild, ListView.class, RecyclerView.class, ScrollView.class, NestedScrollView.class);
            if (innerScrollableView == null) {
                ScrollView scrollView = new ScrollView(this);
                rootView.addView(scrollView, rootView.indexOfChild(contentView));
                // The cast relies on rootView being a LinearLayout. Height 0 with weight 1 gives
                // the scroll view the remaining space, so long content scrolls within it.
                LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) scrollView.getLayoutParams();
                lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
                lp.height = 0;
                lp.weight = 1;
                rootView.removeView(contentView);
                scrollView.addView(contentView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            }
        }

        // Without a message, the title carries the spoken text and gets a focus event. With a
        // message, the title is hidden from accessibility and the content reads title and message
        // together, so nothing is announced twice.
        if (builder.message == null) {
            titleView.setContentDescription(TextUtil.firstNonBlank(builder.accessibilityTitle, builder.title));
            titleView.sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_FOCUSED);
        }
        else {
            titleView.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
            contentView.setContentDescription(TextUtil.joinNonBlank(
                    ". ",
                    new CharSequence[]{
                            TextUtil.firstNonBlank(builder.accessibilityTitle, builder.title),
                            builder.message
                    }
            ));
        }

        if (builder.buttons.isEmpty()) {
            buttonPanel.setVisibility(View.GONE);
        }
        else {
            List<Button> buttons = new ArrayList<>();

            int buttonsWidth = 0;

            // Buttons follow the builder's insertion order. Each button's measured width plus its
            // left and right margins is added to the total that picks the layout below.
            for (Map.Entry<CharSequence, Integer> buttonEntry : builder.buttons.entrySet()) {
                CharSequence title = buttonEntry.getKey();
                Integer id = buttonEntry.getValue();

                Button button = (Button) ViewListeners.inflateStyledView(R.layout.dialog_button, buttonPanel, false);

                if (id != null) {
                    button.setId(id);
                }

                button.setText(title);
                // The label, not the id, identifies the click and becomes the result.
                ViewListeners.setOnClickListener(button, () -> onButtonClicked(title));
                buttons.add(button);

                AndroidUtils.measureView(button);
                ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) button.getLayoutParams();
                buttonsWidth += button.getMeasuredWidth() + lp.leftMargin + lp.rightMargin;
            }

            DisplayMetrics metrics = new DisplayMetrics();
            //noinspection deprecation
            getWindowManager().getDefaultDisplay().getMetrics(metrics);

            // Example: a 1080 px wide screen gives a limit of 864 px. Three buttons of 280 px with
            // 8 px margins on each side sum to 888 px, so they stack vertically. A single button
            // never stacks.
            if (builder.buttons.size() > 1 && (double) buttonsWidth > (double) metrics.widthPixels * 0.8) {
                buttonPanel.setOrientation(LinearLayout.VERTICAL);
                addButtons(buttonPanel, buttons);
            }
            else if (builder.buttons.size() > 1 && builder.buttonsPerRow > 0) {
                LinearLayout firstRow = new LinearLayout(this);
                buttonPanel.addView(firstRow);
                LinearLayout secondRow = new LinearLayout(this);
                secondRow.setGravity(Gravity.RIGHT);

                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT);
                lp.weight = 1;
                buttonPanel.addView(secondRow, lp);

                addButtons(firstRow, buttons.subList(0, builder.buttonsPerRow));
                addButtons(secondRow, buttons.subList(builder.buttonsPerRow, buttons.size()));
            }
            else {
                addButtons(buttonPanel, buttons);
            }
        }

        if (builder.minWidth != null) {
            // minWidth is given in dp and converted to pixels here.
            rootView.setMinimumWidth(AndroidUtils.dpToPx((float) builder.minWidth.intValue()));
        }

        // Wrapping the content root's height makes the dialog take only the height its views need.
        getContentRoot().getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;

        // Runs last so it sees the final title text and content.
        hideEmptyViews();
    }

    private static void addButtons(LinearLayout buttonPanel, Iterable<Button> buttons)
    {
        for (Button button : buttons) {
            buttonPanel.addView(button);
        }
    }

    @Override
    protected void onRestored(Bundle savedInstanceState)
    {
        // Visibility is recomputed after state is restored.
        hideEmptyViews();
    }

    @Override
    protected void navigateBack()
    {
        // With skipBackHandling set, back is not passed on to MfmActivity.
        if (!builder.skipBackHandling) {
            super.navigateBack();
        }
    }

    private void hideEmptyViews()
    {
        // The title hides when its text is empty, and the content hides when the builder added no
        // view.
        AndroidUtils.setVisible(titleView, StringUtils.isNotEmpty(titleView.getText()));
        AndroidUtils.setVisible(contentView, contentChild != null);
    }

    @Override
    protected void onRefreshData()
    {
        builder.onHide();
    }

    /**
     * Returns the first content view cast to whatever the caller expects, or null; a wrong type
     * fails with ClassCastException at the caller.
     */
    public <T extends View> T getContentView()
    {
        //noinspection unchecked
        return (T)contentChild;
    }

    private void onButtonClicked(CharSequence label)
    {
        // A null filter, or one returning false, closes the dialog. A filter returning true keeps
        // it open and stores no result.
        boolean closeDialog = builder.messageFilter == null
                || !builder.messageFilter.test(label);

        if (closeDialog) {
            // The label is stored before finish so the launching builder's provider can read it
            // under RESULT_KEY.
            putScopedObject(RESULT_KEY, label).finish();
        }
    }

    public String updateSecureFlag()
    {
        // Returns the builder's region name, or null if the builder had no region.
        return builder.region == null ? null : builder.region.name;
    }

    public CharSequence performBack()
    {
        // Returns the current title text.
        return titleView.getText();
    }

    @Override
    protected void onReady()
    {
        builder.onShow();
    }
}
