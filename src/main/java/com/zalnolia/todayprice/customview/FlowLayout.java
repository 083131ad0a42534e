package com.zalnolia.todayprice.customview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

public class FlowLayout extends ViewGroup {

    /**
     * Unused in the shown code.
     */
    private static final String TAG = "print";

    public FlowLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public ViewGroup.LayoutParams generateLayoutParams(AttributeSet attrs) {
        // onMeasure and onLayout cast every child's params to MarginLayoutParams, so children must
        // carry margin params or the cast fails.
        return new MarginLayoutParams(getContext(), attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        // 获取控件的模式
        int wmodel = MeasureSpec.getMode(widthMeasureSpec);
        int wsize = MeasureSpec.getSize(widthMeasureSpec);
        int hmodel = MeasureSpec.getMode(heightMeasureSpec);
        int hsize = MeasureSpec.getSize(heightMeasureSpec);
        int awidth = 0;
        // Height starts at 30 rather than 0, so the wrapped height is 30 pixels taller than the
        // rows it holds.
        int aheight = 30;
        int lineWidth = 0;
        int lineHeight = 0;
        // Children are measured first because the loop reads their measured sizes.
        measureChildren(widthMeasureSpec, heightMeasureSpec);
        for (int i = 0; i < getChildCount(); i++) {
            View cview = getChildAt(i);
            MarginLayoutParams layoutParams = (MarginLayoutParams) cview.getLayoutParams();
            int cwidth = cview.getMeasuredWidth();
            int cheight = cview.getMeasuredHeight();

            // A child goes on the current row while its width plus side margins and the 15-pixel
            // shift of onLayout still fits in wsize; a single child wider than wsize still gets a
            // row of its own.
            if (lineWidth + cwidth + layoutParams.leftMargin + layoutParams.rightMargin + 15 <= wsize) {
                lineWidth += cwidth + layoutParams.leftMargin + layoutParams.rightMargin;
                lineHeight = Math.max(lineHeight, cheight + layoutParams.topMargin + layoutParams.bottomMargin);
            } else {
                awidth = Math.max(awidth, lineWidth);
                aheight += lineHeight;
                lineWidth = cwidth + layoutParams.leftMargin + layoutParams.rightMargin;
                lineHeight = cheight + layoutParams.topMargin + layoutParams.bottomMargin;
            }

            // The last row is never closed by a wrap, so its width and height are added here; with
            // no children nothing is added.
            if (i == getChildCount() - 1) {
                awidth = Math.max(awidth, lineWidth);
                aheight += lineHeight;
            }
        }
        // AT_MOST takes the full available width instead of the row width; only EXACTLY height
        // uses hsize, any other mode uses the summed rows.
        setMeasuredDimension(wmodel == MeasureSpec.AT_MOST ? wsize : awidth, hmodel == MeasureSpec.EXACTLY ? hsize
                : aheight);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int width = 0;
        int height = 0;
        int lineHeight = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View cview = getChildAt(i);
            MarginLayoutParams layoutParams = (MarginLayoutParams) cview.getLayoutParams();
            int cwidth = cview.getMeasuredWidth();
            int cheight = cview.getMeasuredHeight();
            // The wrap test counts the 15-pixel offset added below, so no child on a row extends
            // past the edge.
            if (width + cwidth + layoutParams.leftMargin + layoutParams.rightMargin + 15 > getWidth()) {
                width = 0;
                height += lineHeight;
                lineHeight = 0;
            }
            // Every child is shifted 15 right and 5 down; onMeasure counts only the 15 in its wrap test.
            int l1 = width + layoutParams.leftMargin + 15;
            int t1 = height + layoutParams.topMargin + 5;
            int r1 = width + cwidth + layoutParams.rightMargin + 15;
            int b1 = height + cheight + layoutParams.bottomMargin + 5;
            width += cwidth + layoutParams.leftMargin + layoutParams.rightMargin;

            lineHeight =  Math.max(lineHeight, cheight + layoutParams.topMargin + layoutParams.bottomMargin);
            cview.layout(l1, t1, r1, b1);
        }
    }
}
