/*
 * Collects a dialog's title, message, buttons and display flags in package-visible fields. show()
 * passes the builder itself to DialogActivity as an intent extra, and the activity reads those
 * fields and calls back into addMessageView, onShow and onHide. The static helpers cover message,
 * choice, save and error dialogs by subclassing anonymously and overriding onResult. When the
 * dialog closes, the pressed label comes back under DialogActivity.RESULT_KEY and reaches
 * onResult, whose default forwards it to resultCallback. Setters return this so calls chain before
 * show().
 */
package com.cylavel.mfm.dialog;

import android.content.Intent;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.common.base.Preconditions;
import com.google.common.base.Throwables;
import com.cylavel.common.android.AndroidUtils;
import com.cylavel.common.android.ResourceUtils;
import com.cylavel.common.android.ViewScope;
import com.cylavel.common.android.context.ActivityContext;
import com.cylavel.common.android.context.ActivityLauncher;
import com.cylavel.common.android.context.EnhancedActivity;
import com.cylavel.common.lang.Functions.Consumer2;
import com.cylavel.common.lang.Functions.Predicate;
import com.cylavel.common.lang.LangUtils;
import com.cylavel.common.lang.TextUtil;
import com.cylavel.mfm.AccessibilityHelper;
import com.cylavel.mfm.AppState;
import com.cylavel.mfm.MfmApp;
import com.cylavel.mfm.UiRegion;
import com.cylavel.mfm.accessibility.AccessibilityUtils;
import com.cylavel.mfm.ui.DebugTapListener;
import com.cylavel.mfm.ui.MfmActivity;
import com.cylavel.mfm.ui.ViewListeners;
import com.cylavel.ofxclmobile.R;
import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.tuple.Pair;

import java.util.LinkedHashMap;
import java.util.Map;

public class DialogBuilder
{
    public static final CharSequence OK_LABEL = ResourceUtils.getCharSequence(R.string.menuOK);

    public static void showMessage(CharSequence title, CharSequence message, Runnable callback)
    {
        // A null fourth argument cannot be a boolean, so this resolves to the two-Runnable
        // overload. The dialog gets Cancel and OK buttons, and the callback runs only when the
        // result is OK_LABEL.
        showMessage(title, message, callback, null);
    }

    public static void showMessage(
            CharSequence title,
            CharSequence message,
            Runnable callback,
            boolean fullScreen
    )
    {
        new DialogBuilder()
        {
            @Override
            protected void onResult(Object result)
            {
                // Runs for any result, including null.
                LangUtils.runIfPresent(callback);
            }
        }
                .setTitle2(title)
                .setMessage(message)
                .setFullScreen(fullScreen)
                .addButton(OK_LABEL)
                .show();
    }

    public static ActivityContext showMessage(CharSequence message, Runnable callback)
    {
        // Resolves to the two-Runnable overload as above: no title, Cancel and OK buttons, and the
        // callback runs on OK only.
        return showMessage(null, message, callback, null);
    }

    /**
     * A first argument whose static type is String picks this overload over the title one and
     * becomes the dialog tag.
     */
    public static ActivityContext showMessage(String tag, CharSequence message, Runnable callback)
    {
        return showChoice(tag, null, message, callback, null);
    }

    public static ActivityContext showChoice(String tag, CharSequence title, CharSequence message, Runnable okCallback, Runnable cancelCallback)
    {
        // Cancel is added before OK, so Cancel is laid out first. Any result other than a
        // reference to OK_LABEL, including null, runs cancelCallback.
        return new DialogBuilder()
        {
            @Override
            protected void onResult(Object result)
            {
                if (result == OK_LABEL) {
                    LangUtils.runIfPresent(okCallback);
                }
                else {
                    LangUtils.runIfPresent(cancelCallback);
                }
            }
        }
                .setTag(tag)
                .setTitle2(title)
                .setMessage(message)
                .addCancelButton()
                .addOkButton()
                .show();
    }

    public static ActivityContext showMessage(CharSequence title, CharSequence message, Runnable okCallback, Runnable cancelCallback)
    {
        return showChoice(null, title, message, okCallback, cancelCallback);
    }

    public static void showSaveChoice(CharSequence message, Runnable dontSaveCallback, Runnable saveCallback)
    {
        CharSequence dontSaveLabel = ResourceUtils.getCharSequence(R.string.menuDontsave);
        CharSequence saveLabel = ResourceUtils.getCharSequence(R.string.menuSave);

        // Buttons appear as don't-save, Cancel, save. Cancel matches neither branch, so it runs no
        // callback.
        new DialogBuilder()
        {
            @Override
            protected void onResult(Object result)
            {
                if (dontSaveLabel.equals(result)) {
                    LangUtils.runIfPresent(dontSaveCallback);
                }
                else if (result == saveLabel) {
                    LangUtils.runIfPresent(saveCallback);
                }
            }
        }
                .setMessage(message)
                .addButton(dontSaveLabel)
                .addCancelButton()
                .addButton(saveLabel)
                .show();
    }

    public static void showChoice(
            CharSequence message,
            Runnable callback1,
            Runnable callback2,
            CharSequence label1,
            CharSequence label2
    )
    {
        // label2 is added first, so it is laid out before label1. label1 is matched with equals
        // and label2 by reference.
        new DialogBuilder()
        {
            @Override
            protected void onResult(Object result)
            {
                if (label1.equals(result)) {
                    LangUtils.runIfPresent(callback1);
                }
                else if (result == label2) {
                    LangUtils.runIfPresent(callback2);
                }
            }
        }
                .setMessage(message)
                .addButton(label2)
                .addButton(label1)
                .show();
    }

    public static void showError(Throwable ex, Runnable callback)
    {
        // MfmApp.describeError supplies a pair: the left value becomes the title and the right
        // value the message.
        showErrorDetails(MfmApp.describeError(ex), ex, callback);
    }

    public static void showErrorDetails(Pair<String, String> details, final Throwable error, Runnable callback)
    {
        new DialogBuilder()
        {
            // Unlike the default, this always adds the text view, even for a blank message, and
            // its DebugTapListener appends the error's stack trace after a blank line when
            // onSecretUnlocked fires.
            @Override
            protected void addMessageView(ViewGroup parent)
            {
                TextView textView = (TextView) ViewListeners.inflateStyledView(R.layout.dialog_text_message, null);
                textView.setText(message);
                AccessibilityHelper.linkify(textView);
                textView.setContentDescription(AccessibilityUtils.speakPhoneNumbers(message));
                textView.setOnTouchListener(
                        new DebugTapListener(MfmApp.getCurrentActivity())
                        {
                            @Override
                            public void onSecretUnlocked()
                            {
                                textView.setText(textView.getText() + "\n\n" + Throwables.getStackTraceAsString(error));
                            }
                        }
                );

                parent.addView(textView);
            }

            @Override
            protected void onResult(Object result)
            {
                LangUtils.runIfPresent(callback);
            }
        }
                .setTitle2(details.getLeft())
                .setMessage(details.getRight())
                .addOkButton()
                .show();
    }

    /**
     * DialogActivity passes this to UiRegionRegistry.dialogRegionFor. When null, show() derives it
     * from the region.
     */
    String tag;

    /**
     * Region the dialog belongs to. show() fills it from the current view scope or activity when
     * unset.
     */
    UiRegion region;

    CharSequence title;
    CharSequence message;
    /**
     * Title appearance and theme resource ids; zero means keep the default.
     */
    int titleAppearance;
    int themeRes;
    /**
     * Button labels in insertion order, mapped to optional view ids. Re-adding a label replaces
     * its id but keeps its position, and the labels double as result values.
     */
    final Map<CharSequence, Integer> buttons = new LinkedHashMap<>();

    /**
     * Count of buttons on the first row when several buttons fit; zero keeps a single row.
     */
    int buttonsPerRow;

    /**
     * In DialogActivity this only controls the title divider's visibility.
     */
    boolean keepOpen;

    boolean fullScreen;

    /**
     * Makes a recreated DialogActivity finish at once instead of showing again.
     */
    boolean finishIfUnavailable;

    boolean cancelableOnTouchOutside;

    boolean skipBackHandling;

    boolean noContentPadding;

    CharSequence accessibilityTitle;

    // --------------  callbacks ----------------------------------------

    private Consumer2<? super Object> resultCallback;

    /**
     * Receives each clicked label; returning true keeps the dialog open.
     */
    Predicate<? super CharSequence> messageFilter;

    // -------------  misc properties -----------------------------------------

    Integer minWidth;

    /**
     * Subclasses overriding this bypass resultCallback unless they call super. The field is read
     * once so the null check and the call see the same value.
     */
    protected void onResult(Object result)
    {
        Consumer2<? super Object> resultCallback = this.resultCallback;
        if (resultCallback != null) {
            resultCallback.accept(result);
        }
    }

    public ActivityContext show()
    {
        return show(null);
    }

    public ActivityContext show(Intent intent)
    {
        // Throws IllegalStateException when buttonsPerRow exceeds the button count;
        // DialogActivity's subList split relies on this.
        Preconditions.checkState(buttons.size() >= buttonsPerRow);

        // Region is resolved in order: setRegion, then the current ViewScope view's region, then
        // the region of the current context taken as an MfmActivity.
        if (region == null) {
            if (ViewScope.isCurrentSet()) {
                region = AppState.sessionManager.findRegionForView(ViewScope.getView());
            }
            if (region == null) {
                MfmActivity mfmActivity = (MfmActivity) ResourceUtils.getContext();
                if (mfmActivity != null) {
                    region = mfmActivity.getRegion();
                }
            }
        }

        // Example: a region named HOME with no tag yields "HOME_DIALOG".
        if (tag == null && region != null) {
            tag = region.name + "_DIALOG";
        }

        ActivityContext activityContext = new ActivityContext();

        // The builder travels as the extra that DialogActivity reads with getDefaultExtra. The
        // returned ActivityContext is the one placed under EXTRA_STATE_KEY.
        ActivityLauncher launcher = ActivityLauncher
                .fromIntent(intent)
                .withExtra(this)
                .withNamedExtra(EnhancedActivity.EXTRA_STATE_KEY, activityContext);

        // Plain builders without a result callback launch without a result; others launch for a
        // result so onResult receives the stored label.
        if (getClass() == DialogBuilder.class && resultCallback == null) {
            launcher.launchTo(DialogActivity.class);
        }
        else {
            // The provider receives the result extras as a map and passes the value under
            // RESULT_KEY, or null if absent, to onResult. Anonymous subclasses always take this
            // path because their class is not DialogBuilder.
            launcher
                    .withExtraProvider(resultExtras -> onResult(((Map<?, ?>) resultExtras).get(DialogActivity.RESULT_KEY)))
                    .launchForDefaultResultTo(DialogActivity.class);
        }

        return activityContext;
    }

    public DialogBuilder setTag(String tag)
    {
        this.tag = tag;
        return this;
    }

    public DialogBuilder setTitle2(CharSequence title)
    {
        this.title = title;
        return this;
    }

    public DialogBuilder setTitleAppearance(int appearanceResId)
    {
        titleAppearance = appearanceResId;
        return this;
    }

    /**
     * Resolves the string at once, so a String is stored.
     */
    public DialogBuilder setTitleRes(int stringRes)
    {
        this.title = ResourceUtils.getString(stringRes);
        return this;
    }

    public DialogBuilder setFullScreen(boolean val)
    {
        fullScreen = val;
        return this;
    }

    public DialogBuilder addButton(CharSequence title)
    {
        return addButton(title, null);
    }

    /**
     * A null id keeps the inflated button's own id.
     */
    public DialogBuilder addButton(CharSequence title, Integer id)
    {
        buttons.put(title, id);
        return this;
    }

    public DialogBuilder addOkButton()
    {
        return addButton(OK_LABEL);
    }

    public DialogBuilder addCancelButton()
    {
        // The Cancel label is resolved on each call, unlike the single static OK_LABEL.
        return addButton(ResourceUtils.getCharSequence(R.string.menuCancel));
    }

    public DialogBuilder setMessageRes(int messageRes)
    {
        return setMessage(ResourceUtils.getCharSequence(messageRes));
    }

    public DialogBuilder setMessage(CharSequence message)
    {
        // String messages go through AndroidUtils.fromHtml, while other CharSequences, such as
        // styled text, are stored unchanged; null stays null.
        this.message = (message instanceof String) ? AndroidUtils.fromHtml((String)message) : message;
        return this;
    }

    public DialogBuilder setNoContentPadding()
    {
        noContentPadding = true;
        return this;
    }

    public DialogBuilder setFinishIfUnavailable()
    {
        finishIfUnavailable = true;
        return this;
    }

    public DialogBuilder setCancelableOnTouchOutside()
    {
        cancelableOnTouchOutside = true;
        return this;
    }

    public DialogBuilder setSkipBackHandling()
    {
        skipBackHandling = true;
        return this;
    }

    public DialogBuilder setThemeRes(int themeRes)
    {
        this.themeRes = themeRes;
        return this;
    }

    protected DialogBuilder setButtonsPerRow(int buttonsPerRow)
    {
        this.buttonsPerRow = buttonsPerRow;
        return this;
    }

    public DialogBuilder setRegion(UiRegion region)
    {
        this.region = region;
        return this;
    }

    public DialogBuilder setAccessibilityTitle(CharSequence accessibilityTitle)
    {
        this.accessibilityTitle = accessibilityTitle;
        return this;
    }

    public DialogBuilder setAccessibilityLabel(CharSequence title, CharSequence message)
    {
        // The joined text becomes the accessibility title, which DialogActivity prefers over the
        // visible title.
        return setAccessibilityTitle(TextUtil.joinNonBlank(". ", new CharSequence[]{title, message}));
    }

    /**
     * Hook run from DialogActivity.onReady; does nothing here.
     */
    protected void onShow()
    {
    }

    /**
     * Hook run from DialogActivity.onRefreshData; does nothing here.
     */
    protected void onHide()
    {
    }

    /**
     * A null or blank message adds no view, and DialogActivity then hides the content area.
     */
    protected void addMessageView(ViewGroup parent)
    {
        if (StringUtils.isNotBlank(message)) {
            addMessageText(parent);
        }
    }

    private void addMessageText(ViewGroup parent)
    {
        // Inflated without a parent, so addView supplies its layout params. The description uses
        // the text after linkify.
        TextView textView = (TextView) ViewListeners.inflateStyledView(R.layout.dialog_text_message, null);
        textView.setText(message);
        AccessibilityHelper.linkify(textView);
        textView.setContentDescription(AccessibilityUtils.speakPhoneNumbers(textView.getText()));
        parent.addView(textView);
    }

    public DialogBuilder setResultCallback(Consumer2<? super Object> resultCallback)
    {
        // Only the default onResult reads this. Setting it makes show() launch for a result even
        // on a plain DialogBuilder.
        this.resultCallback = resultCallback;
        return this;
    }

    public DialogBuilder setButtonClickCallback(Consumer2<? super CharSequence> listener)
    {
        // The wrapper always returns false, so every click notifies the listener and still closes
        // the dialog. It replaces any earlier filter, just as setMessageFilter replaces this one.
        messageFilter = (label) -> {
            listener.accept(label);
            return false;
        };
        return this;
    }

    public DialogBuilder setMessageFilter(Predicate<? super CharSequence> messageFilter)
    {
        this.messageFilter = messageFilter;
        return this;
    }

    public DialogBuilder setMinWidth(Integer minWidth)
    {
        // Width in dp; null leaves the root's minimum width untouched.
        this.minWidth = minWidth;
        return this;
    }

    protected DialogBuilder setKeepOpen()
    {
        keepOpen = true;
        return this;
    }
}
