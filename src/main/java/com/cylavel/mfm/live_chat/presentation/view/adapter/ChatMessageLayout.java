/*
 * Lays out a chat bubble so a trailing view sits in the bottom-right corner, either beside the
 * text's last line when there is room or on its own row below the text. The two child ids come
 * from the ChatMessageLayout styled attributes and are looked up once the layout is attached to a
 * window. onMeasure first lets ConstraintLayout measure, then works out the bubble size from the
 * children's measured sizes plus margins and measures again with exact specs. onLayout then pins
 * the text to the top-left padding corner and the trailing view to the bottom-right one.
 */
package com.cylavel.mfm.live_chat.presentation.view.adapter;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.cylavel.ofxclmobile.R;

public class ChatMessageLayout extends ConstraintLayout {

        /**
         * Obtained in the attrs constructor and read in onAttachedToWindow; the one-argument
         * constructor leaves it null.
         */
        private TypedArray mStyledAttributes;
        private TextView messageText;
        private ConstraintLayout.LayoutParams textParams;
        private ConstraintLayout.LayoutParams trailingParams;
        private View trailingView;
        private int textWidth;
        private int textHeight;
        private int trailingWidth;
        private int trailingHeight;

        public ChatMessageLayout(Context context) {
            super(context);
        }

        public ChatMessageLayout(Context context, AttributeSet attrs) {
            super(context, attrs);
            mStyledAttributes = context.obtainStyledAttributes(attrs, R.styleable.ChatMessageLayout, 0, 0);
        }

        @Override
        protected void onAttachedToWindow() {
            super.onAttachedToWindow();
            // Index 0 holds the text view id and index 1 the trailing view id. If the array is
            // null the exception is caught and both views stay null, so measure and layout keep
            // the plain ConstraintLayout result.
            try {
                messageText = findViewById(mStyledAttributes.getResourceId(0, -1));
                trailingView = findViewById(mStyledAttributes.getResourceId(1, -1));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            int widthSize = MeasureSpec.getSize(widthMeasureSpec);
            int heightSize = MeasureSpec.getSize(heightMeasureSpec);
            if (messageText != null && trailingView != null) {
                // With a zero width spec the first measurement stands.
                if (widthSize > 0) {
                    int width = widthSize - getPaddingLeft() - getPaddingRight();
                    int availableHeight = heightSize - getPaddingTop() - getPaddingBottom();
                    textParams = (ConstraintLayout.LayoutParams) messageText.getLayoutParams();
                    textWidth = messageText.getMeasuredWidth() + textParams.leftMargin + textParams.rightMargin;
                    textHeight = messageText.getMeasuredHeight() + textParams.topMargin + textParams.bottomMargin;
                    trailingParams = (ConstraintLayout.LayoutParams) trailingView.getLayoutParams();
                    trailingWidth = trailingView.getMeasuredWidth() + trailingParams.leftMargin + trailingParams.rightMargin;
                    trailingHeight = trailingView.getMeasuredHeight() + trailingParams.topMargin + trailingParams.bottomMargin;
                    // The last line's drawn width decides whether the trailing view can share that
                    // line.
                    int lines = messageText.getLineCount();
                    float lastLineWidth = 0;
                    if (lines > 0)
                        lastLineWidth = messageText.getLayout().getLineWidth(lines - 1);
                    int finalWidth;
                    int finalHeight;
                    // keep the trailing view beside the last text line when it fits, otherwise put it below the text
                    if (lines > 1 && !(lastLineWidth + trailingWidth > messageText.getMeasuredWidth())) {
                        // Several lines, and the last line plus the trailing view fit inside the
                        // text's measured width, so the trailing view sits in the empty end of the
                        // last line and the bubble is just the text's size.
                        finalWidth = getPaddingLeft() + getPaddingRight() + textWidth;
                        finalHeight = getPaddingTop() + getPaddingBottom() + textHeight;

                    } else if (lines > 1 && (lastLineWidth + trailingWidth > width)) {
                        // Several lines that leave no room on the last line within the available
                        // width, so a row of trailingHeight is added below the text.
                        finalWidth = getPaddingLeft() + getPaddingRight() + textWidth;
                        finalHeight = getPaddingTop() + getPaddingBottom() + textHeight + trailingHeight;
                    } else if (lines == 1 && (textWidth + trailingWidth > width)) {
                        // One line that cannot share its row; for example with width 300,
                        // textWidth 200 and trailingWidth 120, 320 > 300, so the trailing view
                        // drops below and the height grows by trailingHeight.
                        finalWidth = getPaddingLeft() + getPaddingRight() + messageText.getMeasuredWidth();
                        finalHeight = getPaddingTop() + getPaddingBottom() + textHeight + trailingHeight;
                    } else {
                        // All other cases, such as one short line, place both side by side: width
                        // textWidth plus trailingWidth, height the text's.
                        finalHeight = getPaddingTop() + getPaddingBottom() + textHeight;
                        finalWidth = getPaddingLeft() + getPaddingRight() + textWidth + trailingWidth;

                    }
                    setMeasuredDimension(finalWidth, finalHeight);
                    // Measuring again with exact specs makes the children measure within the final
                    // bubble size.
                    super.onMeasure(MeasureSpec.makeMeasureSpec(finalWidth, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(finalHeight, MeasureSpec.EXACTLY));
                }
            }
        }

        @Override
        protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
            super.onLayout(changed, left, top, right, bottom);
            if (messageText != null && trailingView != null) {
                messageText.layout(getPaddingLeft(), getPaddingTop(), messageText.getWidth() + getPaddingLeft(), messageText.getHeight() + getPaddingTop());
                // Placed in this view's own coordinates; the width and height used here include
                // the trailing view's margins.
                trailingView.layout(right - left - trailingWidth - getPaddingRight(), bottom - top - getPaddingBottom() - trailingHeight, right - left - getPaddingRight(), bottom - top - getPaddingBottom());
            }
        }
}
