/*
 * A ViewPager that lets a nested ViewPager take a horizontal drag while that inner pager can still
 * scroll in the drag's direction.
 */
package com.cylavel.common.android;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

public class EnhancedViewPager extends ViewPager {

	public EnhancedViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected boolean canScroll(View v, boolean checkV, int dx, int x, int y) {
		// By Java precedence the && terms group together and exclude this pager itself; every
		// other case falls back to the default test.
		return v != this && v instanceof ViewPager && v.canScrollHorizontally(-dx) || super.canScroll(v, checkV, dx, x, y);
	}

}
