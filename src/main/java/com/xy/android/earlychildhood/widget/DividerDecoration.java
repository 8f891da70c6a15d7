/*
 * Reserves one pixel after each child of a RecyclerView and paints a divider drawable in that gap.
 * The drawable is the theme's listDivider, or a light grey fallback, and it runs along the row or
 * column axis chosen at construction.
 */
package com.xy.android.earlychildhood.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Draws a 1 px divider (the theme's listDivider, or light grey) after every row of a VERTICAL
 * list, or after every column of a HORIZONTAL one.
 */
public class DividerDecoration extends RecyclerView.ItemDecoration {
    private final Drawable divider;
    private final int orientation;

    public DividerDecoration(Context context, int orientation) {
        // Reads listDivider from the context's theme and recycles the array right after. A theme
        // without the attribute gives null, hence the grey ColorDrawable.
        TypedArray a = context.obtainStyledAttributes(new int[] {android.R.attr.listDivider});
        Drawable d = a.getDrawable(0);
        a.recycle();
        this.divider = d != null ? d : new ColorDrawable(0xFFDDDDDD);
        this.orientation = orientation;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // Adds 1 px below each row (or right of each column) so onDraw paints into space of its
        // own instead of over the child.
        if (orientation == LinearLayoutManager.VERTICAL)
            outRect.set(0, 0, 0, 1);
        else
            outRect.set(0, 0, 1, 0);
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            if (orientation == LinearLayoutManager.VERTICAL) {
                int top = child.getBottom();
                // One pixel high from the child's bottom, spanning the parent's width inside its
                // padding. A width of 720 with 16 px side padding gives x from 16 to 704.
                divider.setBounds(parent.getPaddingLeft(), top, parent.getWidth() - parent.getPaddingRight(), top + 1);
            } else {
                int left = child.getRight();
                divider.setBounds(left, parent.getPaddingTop(), left + 1, parent.getHeight() - parent.getPaddingBottom());
            }
            divider.draw(c);
        }
    }
}
