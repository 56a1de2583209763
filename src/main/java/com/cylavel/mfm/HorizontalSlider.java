/*
 * A horizontal progress bar the user drags: each press or move sets progress from the touch
 * position and passes the new value to the listener.
 */
package com.cylavel.mfm;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ProgressBar;

public class HorizontalSlider extends ProgressBar
{
	private OnViewSelectedListener progressListener;


	public HorizontalSlider(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
	}

	public HorizontalSlider(Context context, AttributeSet attrs)
	{
		super(context, attrs, android.R.attr.progressBarStyleHorizontal);
	}

	public HorizontalSlider(Context context)
	{
		super(context);
	}

	public void setOnProgressChangeListener(OnViewSelectedListener listener)
	{
		progressListener = listener;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
		switch(event.getAction())
		{
			case MotionEvent.ACTION_DOWN:
			case MotionEvent.ACTION_MOVE:
				// Calculates the progress bar value
				float x = event.getX() - 2;
				float width = getWidth() - 4;
				float maxValue = getMax();
				// A 2-pixel inset on each side maps the touch onto the bar: on a 104-pixel bar
				// with max 100, x=52 gives round(100 * 50/100) = 50. Negative values are clamped
				// to zero here, and setProgress caps values above max.
				int newProgress = Math.round(maxValue * (x / width));
				if(newProgress < 0)
				{
					newProgress = 0;
				}
				setProgress(newProgress);
				if(progressListener != null)
				{
					progressListener.onViewSelected(this, newProgress);
				}
				break;
		}
		// Returning true for every event, ACTION_DOWN included, keeps the following move events
		// coming to this view.
		return true;
	}
}
