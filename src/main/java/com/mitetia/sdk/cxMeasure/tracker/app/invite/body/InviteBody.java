package com.mitetia.sdk.cxMeasure.tracker.app.invite.body;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.AnimationSet;
import android.view.animation.DecelerateInterpolator;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.view.AccessibilityDelegateCompat;
import androidx.core.view.ViewCompat;
import androidx.core.view.accessibility.AccessibilityNodeInfoCompat;

import com.mitetia.sdk.common.SdkLogger;
import com.mitetia.sdk.common.configuration.IConfiguration;
import com.mitetia.sdk.common.constants.LogTags;
import com.mitetia.sdk.common.ui.drawables.RoundedCornerFrameLayout;
import com.mitetia.sdk.common.utils.StringsProvider;
import com.mitetia.sdk.common.utils.Util;
import com.mitetia.sdk.cxMeasure.R;
import com.mitetia.sdk.cxMeasure.tracker.TrackingContext;
import com.mitetia.sdk.cxMeasure.tracker.app.invite.InviteHost;
import com.mitetia.sdk.cxMeasure.tracker.util.PixelConverter;

import java.io.IOException;
import java.io.InputStream;
import java.util.Timer;
import java.util.TimerTask;

/**
 * The base class for all invite body templates.
 * This class implements all common view logic and height/width calculations.
 */
public abstract class InviteBody implements View.OnClickListener {

    // region Abstract Methods

    /**
     * Returns a non-null string that may be used for announcing a popup.
     */
    protected abstract String getAccessibilityText();

    // endregion

    // region View Fields

    protected TextView titleText, bodyText, termsText, footerText;
    protected View buttonOne, buttonTwo;
    protected Button buttonX;
    protected ViewGroup buttonXContainer, bodyContainer;
    protected ImageView customHeader, customLogo;
    protected View customLogoHolder;
    protected RoundedCornerFrameLayout inviteArea;

    // endregion

    // region Fields
    protected int defaultDelay = 10000;
    protected int resumeDelay = defaultDelay;

    protected InviteHost host;
    protected IConfiguration configuration;
    protected int baseColor;
    protected StringsProvider strings;
    // endregion

    // region Constructor

    public InviteBody(InviteHost inviteHost) {
        host = inviteHost;
        configuration = inviteHost.getConfiguration();
        baseColor = configuration.getInvite().getBaseColorCode();
        strings = TrackingContext.Instance().getStringsProvider();
    }

    // endregion

    // region Common Modal Operations

    protected void findViews() {
        inviteArea = (RoundedCornerFrameLayout) host.findViewById(R.id.FORESEE_invite_area);
        titleText = (TextView) host.findViewById(R.id.FORESEE_textview_title);
        termsText = (TextView) host.findViewById(R.id.FORESEE_textview_terms);
        footerText = (TextView) host.findViewById(R.id.FORESEE_textview_footer);
        customHeader = (ImageView) host.findViewById(R.id.FORESEE_custom_header);
        customLogo = (ImageView) host.findViewById(R.id.FORESEE_custom_logo);
        customLogoHolder = host.findViewById(R.id.FORESEE_custom_logo_holder);
        buttonX = (Button) host.findViewById(R.id.FORESEE_button_x);
        buttonXContainer = (ViewGroup) host.findViewById(R.id.FORESEE_inner_button_x_container);
    }

    /**
     * Initializes base views for the full screen style.
     */
    protected void initializeViews() {
        findViews();

        PixelConverter pixels = new PixelConverter(host.getResources().getDisplayMetrics());

        customLogo.setContentDescription(strings.getCustomLogoDescription());

        host.setTitle(strings.getInviteWindowTitle());

        String logoPath = configuration.getInvite().getLogo();
        // A null or empty logo path falls back to the bundled default file name.
        if (logoPath == null || logoPath.length() == 0) {
            logoPath = "foresee_custom_logo.png";
        }
        // The bitmap may be null when neither a classpath resource nor a drawable matches; the
        // image view is then left empty.
        Bitmap logoBitmap = loadLogoBitmap(logoPath, getClass().getClassLoader(), host);
        customLogo.setImageBitmap(logoBitmap);

        String headerPath = configuration.getInvite().getHeader();
        // The header always gets the base colour as background, so with no header image the strip
        // still shows the brand colour.
        customHeader.setBackgroundColor(baseColor);
        if (headerPath != null && headerPath.length() != 0) {
            Bitmap headerBitmap = loadLogoBitmap(headerPath, getClass().getClassLoader(), host);
            customHeader.setImageBitmap(headerBitmap);
        }

        titleText.setText(strings.getInSessionInviteTitle());

        // Order matters: the buttons must be inflated before styleButtons looks them up, and the
        // body before subclasses touch bodyText.
        bindConfiguration(configuration);
        inflateButtons(configuration);
        styleButtons(pixels);
        setupTerms();

        // Links the close button's accessibility node to the terms text before the default setup
        // runs.
        ViewCompat.setAccessibilityDelegate(buttonX, new AccessibilityDelegateCompat() {
            @Override
            public void onInitializeAccessibilityNodeInfo(View host, AccessibilityNodeInfoCompat info) {
                info.setLabeledBy(termsText);
                super.onInitializeAccessibilityNodeInfo(host, info);
            }
        });
    }

    // region View Methods


    protected void announceScreen() {
        sendAccessibilityAnnouncement();
    }

    /**
     * A callback that derived classes could overwrite and use to handle when the invite is shown to the user.
     */
    protected void onShown() { }

    /**
     * Returns silently when no accessibility service is enabled; the announcement text comes from
     * the subclass and must be non-null.
     */
    protected void sendAccessibilityAnnouncement() {
        AccessibilityManager accessibilityManager = (AccessibilityManager) host.getSystemService(Context.ACCESSIBILITY_SERVICE);
        if (accessibilityManager == null || !accessibilityManager.isEnabled()) {
            return;
        }
        AccessibilityEvent event = AccessibilityEvent.obtain();
        event.setEventType(AccessibilityEvent.TYPE_ANNOUNCEMENT);
        event.setClassName(getClass().getName());
        event.setPackageName(host.getPackageName());
        event.getText().add(getAccessibilityText());
        accessibilityManager.sendAccessibilityEvent(event);
    }

    /**
     * Sends a focus event for a given view after some delay.
     * @param view The view to focus
     */
    protected void scheduleAccessibilityFocus(final View view) {
        TimerTask sendFocusTask = new TimerTask() {
            @Override
            public void run() {
                if (view == null) {
                    return;
                }
                view.post(new Runnable() {
                    @Override
                    public void run() {
                        view.sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_FOCUSED);
                    }
                });
            }
        };

        new Timer().schedule(sendFocusTask, 1000);
    }

    /**
     * Inflates the body layout and sets up the body text view.
     * @param config The ForeSee configuration object.
     */
    protected void bindConfiguration(IConfiguration config) {
        ViewGroup bodyHolder = (ViewGroup) host.findViewById(R.id.FORESEE_container_body);

        // remove current views in the body container
        while (bodyHolder.getChildCount() > 0) {
            bodyHolder.removeView(bodyHolder.getChildAt(bodyHolder.getChildCount() - 1));
        }

        LayoutInflater inflater = (LayoutInflater) host.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        bodyContainer = (ViewGroup) inflater.inflate(getBodyLayoutId(), bodyHolder);

        bodyText = (TextView) host.findViewById(R.id.FORESEE_textview_body);
        bodyText.setText(strings.getInSessionInviteBody());
    }

    /**
     * Finds the buttons and assigns this body as their click listener.
     * @param pixels The converter for pixel sizes on this display
     */
    protected void styleButtons(PixelConverter pixels) {
        buttonOne = host.findViewById(R.id.FORESEE_button_one);
        if (buttonOne != null) {
            buttonOne.setOnClickListener(this);
        }

        buttonTwo = host.findViewById(R.id.FORESEE_button_two);
        if (buttonTwo != null) {
            buttonTwo.setOnClickListener(this);
        }

        buttonX = (Button) host.findViewById(R.id.FORESEE_button_x);
        if (buttonX != null) {
            buttonX.setOnClickListener(this);
        }

        buttonXContainer = (ViewGroup) host.findViewById(R.id.FORESEE_inner_button_x_container);
        if (buttonXContainer != null) {
            buttonXContainer.setOnClickListener(this);
        }

        // we only want to show the tablet buttons if we are showing the full-screen popup.
        // we default to the x button for all other sizes.
        boolean isTablet = usesFullScreenFor(host.getResources().getBoolean(R.bool.isTablet));
        if (isTablet) {
            buttonX.setVisibility(View.GONE);
            buttonXContainer.setVisibility(View.VISIBLE);
        } else {
            buttonX.setVisibility(View.VISIBLE);
            buttonXContainer.setVisibility(View.GONE);
        }
    }

    /**
     * Subclasses may override this to take the device type into account.
     */
    protected boolean usesFullScreenFor(boolean isTablet) {
        return usesFullScreenLayout();
    }

    /**
     * Sets up the terms and conditions link.
     */
    protected void setupTerms() {
        termsText.setTextColor(configuration.getInvite().getBaseColorCode());
        termsText.setText(strings.getTermsLinkText());
        termsText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                host.showTerms();
            }
        });
    }

    /**
     * Sets up the buttons for the given configuration
     *
     * @param config The ForeSee configuration object
     */
    protected void inflateButtons(IConfiguration config) {
        ViewGroup buttonHolder = (ViewGroup) host.findViewById(R.id.FORESEE_container_buttons);
        // remove current buttons in the button container
        while (buttonHolder.getChildCount() > 0) {
            buttonHolder.removeView(buttonHolder.getChildAt(buttonHolder.getChildCount() - 1));
        }

        LayoutInflater inflater = (LayoutInflater) host.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(getButtonsLayoutId(), buttonHolder);
    }

    /**
     * Populates the views and fades in the invite content after a short delay.
     */
    private void animateIn() {
        final View contentView = host.findViewById(R.id.FORESEE_invite_content_container);
        contentView.setAlpha(0.0f);

        // The close button stays hidden until populateViews runs styleButtons and restores its
        // visibility.
        buttonX.setVisibility(View.GONE);

        new Handler().postDelayed(new Runnable() {
            public void run() {
                populateViews();

                AlphaAnimation fadeAnimation = new AlphaAnimation(0.0f, 1.0f);
                fadeAnimation.setInterpolator(new DecelerateInterpolator());
                fadeAnimation.setDuration(500);

                AnimationSet animationSet = new AnimationSet(false);
                animationSet.addAnimation(fadeAnimation);
                contentView.setAnimation(animationSet);
                contentView.setAlpha(1f);
            }
        }, 500);
    }

    /**
     * Re-inflates buttons before styling them, unlike initializeViews, which binds the body first.
     */
    private void populateViews() {
        PixelConverter pixels = new PixelConverter(host.getResources().getDisplayMetrics());

        inflateButtons(configuration);
        styleButtons(pixels);
        setupTerms();
        bindConfiguration(configuration);
    }

    /**
     * Resets the sizes of the invite area, header, and logo.
     * Code external to this method should not modify any view attributes on the invite area.
     * @return <code>true</code> if the invite area's size has changed; <code>false</code> otherwise
     */
    private boolean resizeInviteArea() {

        // calculate needed height/width for invite area view
        float headerMaxWidth = host.getResources().getDimension(R.dimen.FORESEE_invite_header_width);
        float headerMaxHeight = host.getResources().getDimension(R.dimen.FORESEE_invite_header_height);

        ViewGroup.LayoutParams overlayParams = customHeader.getLayoutParams();
        ViewGroup.MarginLayoutParams logoParams = (ViewGroup.MarginLayoutParams) customLogoHolder.getLayoutParams();

        View inviteAreaView = host.findViewById(R.id.FORESEE_invite_area);
        ViewGroup.LayoutParams params = inviteAreaView.getLayoutParams();
        // A copy of the old size, taken before the params are changed, so the return value can
        // detect a change.
        ViewGroup.LayoutParams oldParams = new ViewGroup.LayoutParams(params);

        if (usesFullScreenLayout()) {
            boolean isTablet = host.getResources().getBoolean(R.bool.isTablet);

            DisplayMetrics metrics = new DisplayMetrics();
            host.getWindowManager().getDefaultDisplay().getMetrics(metrics);

            float paddingPercent = 1;
            if (isTablet) {
                paddingPercent = 0.8f;
            }
            int screenMinEdgeSize = (int) (Math.min(metrics.heightPixels, metrics.widthPixels) * paddingPercent);

            // tablets get a height slightly larger than the width; other devices use the full screen height
            int inviteAreaHeight = isTablet ? (int) (screenMinEdgeSize * 1.1f) : metrics.heightPixels;

            overlayParams.width = screenMinEdgeSize;
            overlayParams.height = (int) (headerMaxHeight / headerMaxWidth * overlayParams.width);
            // Moves the logo down so its centre sits on the header's bottom edge; with a 200 px
            // header and 80 px logo the top margin is 160.
            logoParams.topMargin = (int) (overlayParams.height - (logoParams.height / 2.0f));

            params.height = inviteAreaHeight;
            params.width = screenMinEdgeSize;

            inviteArea.setShouldDrawRoundedCorner(isTablet);
        } else {
            overlayParams.height = (int) headerMaxHeight;
            overlayParams.width = (int) headerMaxWidth;
            logoParams.topMargin = (int) (overlayParams.height - (logoParams.height / 2.0f));

            params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            params.width = ViewGroup.LayoutParams.WRAP_CONTENT;
            inviteArea.setShouldDrawRoundedCorner(true);
        }

        customHeader.setLayoutParams(overlayParams);
        customLogoHolder.setLayoutParams(logoParams);
        inviteAreaView.setLayoutParams(params);

        // Only the invite area's width and height count; header or logo changes alone report no
        // change.
        return params.height != oldParams.height || params.width != oldParams.width;
    }

    /**
     * If the keyboard is shown (due to focus on an edit text field) hide it.
     */
    private void hideKeyboard() {
        View currentView = host.getCurrentFocus();
        InputMethodManager inputManager = (InputMethodManager) host.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (inputManager != null) {
            // A null token is passed when nothing has focus.
            inputManager.hideSoftInputFromWindow (
                currentView == null ? null : currentView.getWindowToken(),
                0
            );
        }
    }

    // endregion

    // region Public API Methods

    /**
     * Displays the popup.
     * @param initialize If all views should be set up from scratch; otherwise the invite area is
     *                   resized and repopulated, fading in when its size changed
     */
    public void showInvite(boolean initialize) {
        announceScreen();

        if (initialize) {
            initializeViews();
        } else {
            findViews();
            boolean layoutChanged = resizeInviteArea();
            if (layoutChanged) {
                animateIn();
            } else {
                populateViews();
            }
        }
        onShown();
    }

    /**
     * @return the app name to show in the invite
     */
    protected String getAppName() {
        return Util.getPredefinedAppName(host, configuration, strings);
    }

    // endregion

    // region Event Handlers

    /**
     * Common logic for the post invite body.
     * @param v the clicked view
     */
    @Override
    public void onClick(View v) {
        hideKeyboard();

        // Compared by identity against the cached views, so it depends on styleButtons having
        // stored the currently inflated buttons.
        if (v == buttonOne) {
            host.acceptInvite();
        } else if (v == buttonTwo) {
            host.declineInvite();
        } else if (v == buttonX || v == buttonXContainer) {
            host.closeInvite();
        }
    }

    /**
     * After resumeDelay, and then the one-second timer, focus is sent to buttonOne; that view is
     * read when the timer fires.
     */
    public void onPostResume() {
        new Handler().postDelayed(new Runnable() {
            public void run() {
                scheduleAccessibilityFocus(buttonOne);
            }
        }, resumeDelay);
    }

    /**
     * Enables or disables the popup's buttons and body.
     */
    public void setEnabled(boolean enabled) {
        if (buttonOne != null) {
            buttonOne.setEnabled(enabled);
        }
        if (buttonTwo != null) {
            buttonTwo.setEnabled(enabled);
        }
        if (bodyContainer != null) {
            bodyContainer.setEnabled(enabled);
        }
    }

    // endregion

    // endregion

    // region Template Methods

    protected abstract boolean usesFullScreenLayout();

    protected abstract int getBodyLayoutId();

    protected abstract int getButtonsLayoutId();


    // endregion

    // region Static Functions

    /**
     * Loads an invite logo bitmap from file, or returns <code>null</code> if
     * the logo cannot be loaded.
     *
     * @param fileName The file name or path of the desired logo image.
     * @param loader A class loader to execute the get resource query with.
     * @param context The application context.
     * @return A bitmap to use for the invite logo, or <code>null</code>.
     */
    protected static Bitmap loadLogoBitmap(String fileName, ClassLoader loader, Context context) {
        InputStream inputStream = null;
        Bitmap logoBitmap = null;
        try {
            inputStream = loader.getResourceAsStream(fileName);
            if (inputStream != null) {
                logoBitmap = BitmapFactory.decodeStream(inputStream);
                // Closed here and again in finally; a second close on an input stream is harmless.
                inputStream.close();
            }

            // The file couldn't be found as a resource file, let's check by name in the context

            if (logoBitmap == null) {
                int index = fileName.indexOf(".");
                String key = fileName.substring(0, index == -1 ? fileName.length() : index);

                int customLogoResourceId = context.getResources().getIdentifier(key, "drawable",
                        context.getPackageName());
                if (customLogoResourceId != 0) {
                    inputStream = context.getResources().openRawResource(customLogoResourceId);
                    if (inputStream != null) {
                        logoBitmap = BitmapFactory.decodeStream(inputStream);
                    }
                } else
                    logMissingLogo(fileName);
            }
        } catch (IOException e) {
            // a failed read yields no logo
            logoBitmap = null;
        } finally {
            try {
                if (inputStream != null) {
                    inputStream.close();
                }
            } catch (Exception e) {
                // do nothing
            }
        }
        return logoBitmap;
    }

    protected static void logMissingLogo(String fileName) {
        String msg = "Custom logo file not found: %s. Please see the configuration section of " +
                "the documentation for instructions on how to add a custom logo to the invite";
        SdkLogger.logWhenEnabled(SdkLogger.LogLevel.WARN, LogTags.CONFIG, String.format(msg, fileName));
    }

    // endregion
}
