/*
 * A footer that inflates a layout holding a WebView and an overlay view laid over it. Focus never
 * reaches its children. Touches on the overlay go to the WebView, and the overlay supplies the
 * accessibility text.
 */
package com.cylavel.mfm.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.RelativeLayout;

import com.cylavel.mfm.accessibility.AccessibilityAwareView;
import com.cylavel.ofxclmobile.R;

/**
 * Contains a web view with web page content
 */
public class Footer extends RelativeLayout{
    private WebView webView;
    private AccessibilityAwareView overlay;

    public Footer(Context context){
        this(context, null);
    }

    public Footer(Context context, AttributeSet attrs){
        this(context, attrs, 0);
    }

    public Footer(Context context, AttributeSet attrs, int defStyle){
        super(context, attrs, defStyle);

        initViews(context);
    }

    private void initViews(Context context){
        // The layout editor gets a plain inflate, while at runtime ViewListeners.inflateView is
        // used.
        if(isInEditMode()) inflate(context, R.layout.footer_layout, this);
        else ViewListeners.inflateView(R.layout.footer_layout, this);

        webView = findViewById(R.id.webViewFooter);
        // Blocks focus for the WebView and the overlay, so keyboard and accessibility focus stop
        // at the footer.
        setDescendantFocusability(FOCUS_BLOCK_DESCENDANTS);
        overlay = findViewById(R.id.overlay);
        // The overlay takes the touches and passes each event to the WebView, so the page still
        // scrolls and reacts.
        overlay.setOnTouchListener(new OnTouchListener(){
            @Override
            public boolean onTouch(View v, MotionEvent event){
                return webView.onTouchEvent(event);
            }
        });
    }

    public WebView getWebView(){
        return webView;
    }

    public void setAccessibilityText(CharSequence text){
        overlay.setAccessibilityText(text);
    }
}
