/*
 * ViewPager that can stop responding to swipes while keeping its current page.
 */
package com.bellevik.mbc.Common;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * ViewPager whose swipe paging can be disabled.
 */

public class ExViewPager extends ViewPager {
	private boolean pagingEnabled = true;
	
	public ExViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		// With paging disabled the pager neither intercepts nor handles touches, so they reach
		// child views and no swipe changes the page.
		return this.pagingEnabled && super.onInterceptTouchEvent(event);
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		return this.pagingEnabled && super.onTouchEvent(ev);
	}
	
	public void setPagingEnabled(boolean enabled) {
		this.pagingEnabled = enabled;
	}
}
