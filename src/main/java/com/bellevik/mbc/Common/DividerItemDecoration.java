/*
 * Draws a horizontal divider drawable under each visible row of a RecyclerView, spanning the
 * list's width inside its horizontal padding.
 */
package com.bellevik.mbc.Common;

import africabet.zimbabwe.mbc.R;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Make a drawable divider.
 */

public class DividerItemDecoration extends RecyclerView.ItemDecoration {
    private final Drawable divider;

    public DividerItemDecoration(Context context) {
        // The divider drawable is loaded once and reused, with its bounds reset for every row.
        this.divider = ContextCompat.getDrawable(context, R.drawable.rc_divider);
    }
    
    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        int left = parent.getPaddingLeft();
        int right = parent.getWidth() - parent.getPaddingRight();

        int childCount = parent.getChildCount();
        for (int i = 0; i < childCount; i++) {
            View child = parent.getChildAt(i);

            RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();

            // Each divider starts just below the child's bottom margin and is as tall as the
            // drawable's intrinsic height; a child ending at y=200 with a 4 px margin and a 2 px
            // drawable gets a divider from 204 to 206.
            int top = child.getBottom() + params.bottomMargin;
            int bottom = top + this.divider.getIntrinsicHeight();

            this.divider.setBounds(left, top, right, bottom);
            this.divider.draw(c);
        }
    }
    
}
