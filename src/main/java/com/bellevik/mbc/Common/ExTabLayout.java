/*
 * Tab layout that can block taps on its tabs and dims the text of unselected tabs while they are
 * blocked.
 */
package com.bellevik.mbc.Common;

import africabet.zimbabwe.mbc.R;

import android.content.Context;
import android.support.design.widget.TabLayout;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

/**
 * Tab layout whose tabs can be locked; locked tabs are shown with partial opacity.
 */

public class ExTabLayout extends TabLayout {
	
	public ExTabLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public void setPagingEnabled(final boolean pagingEnabled) {
		// The first child is taken to be the strip holding one view per tab; only tabs present at
		// call time get the listener, so tabs added later stay tappable.
		LinearLayout tabStrip = (LinearLayout) this.getChildAt(0);
		
		for (int i = 0; i < tabStrip.getChildCount(); i++) {
			tabStrip.getChildAt(i).setOnTouchListener(new OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					// Returning true consumes the touch, so a tab ignores taps while paging is
					// disabled.
					return !pagingEnabled;
				}
			});
		}
		setTabTextColors(ContextCompat.getColor(this.getContext(), pagingEnabled ? R.color.colorTabAlphaFull : R.color.colorTabAlphaPartial), ContextCompat.getColor(this.getContext(), R.color.colorTabAlphaFull));
	}
}
