// Stand-in for flexbox (com.google.android.flexbox; the served 3.0.0 needs AndroidX at run time): the
// members the app calls.
// Lays its children out in one row (FlexDirection.ROW, FlexWrap.NOWRAP), spread by the justify
// setting (FLEX_START, SPACE_BETWEEN) and placed across by the align setting (FLEX_START, CENTER).
package com.google.android.flexbox;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

public class FlexboxLayout extends ViewGroup {

    private int flexDirection = FlexDirection.ROW;
    private int flexWrap = FlexWrap.NOWRAP;
    private int justifyContent = JustifyContent.FLEX_START;
    private int alignItems = AlignItems.FLEX_START;

    public FlexboxLayout(Context context) {
        this(context, null);
    }

    public FlexboxLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setFlexDirection(int flexDirection) {
        // Any other direction throws here, while the library also lays children out in columns and
        // in reverse.
        if (flexDirection != FlexDirection.ROW) throw new UnsupportedOperationException("only FlexDirection.ROW");
        this.flexDirection = flexDirection;
        requestLayout();
    }

    public void setFlexWrap(int flexWrap) {
        // Any other wrap mode throws here, while the library can wrap children onto further lines.
        if (flexWrap != FlexWrap.NOWRAP) throw new UnsupportedOperationException("only FlexWrap.NOWRAP");
        this.flexWrap = flexWrap;
        requestLayout();
    }

    public void setJustifyContent(int justifyContent) {
        this.justifyContent = justifyContent;
        requestLayout();
    }

    public void setAlignItems(int alignItems) {
        this.alignItems = alignItems;
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = getPaddingLeft() + getPaddingRight();
        int height = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) continue;
            measureChildWithMargins(child, widthMeasureSpec, 0, heightMeasureSpec, 0);
            MarginLayoutParams lp = (MarginLayoutParams) child.getLayoutParams();
            width += child.getMeasuredWidth() + lp.leftMargin + lp.rightMargin;
            height = Math.max(height, child.getMeasuredHeight() + lp.topMargin + lp.bottomMargin);
        }
        height += getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int count = 0;
        int used = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) continue;
            MarginLayoutParams lp = (MarginLayoutParams) child.getLayoutParams();
            used += child.getMeasuredWidth() + lp.leftMargin + lp.rightMargin;
            count++;
        }
        int free = Math.max(0, (r - l) - getPaddingLeft() - getPaddingRight() - used);
        // Justify values other than SPACE_BETWEEN pack the children at the start here, unlike the
        // library.
        int gap = justifyContent == JustifyContent.SPACE_BETWEEN && count > 1 ? free / (count - 1) : 0;
        int innerHeight = (b - t) - getPaddingTop() - getPaddingBottom();
        int x = getPaddingLeft();
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) continue;
            MarginLayoutParams lp = (MarginLayoutParams) child.getLayoutParams();
            int childHeight = child.getMeasuredHeight();
            int y = getPaddingTop() + lp.topMargin;
            // Align values other than CENTER act as FLEX_START here, unlike the library.
            if (alignItems == AlignItems.CENTER) {
                y = getPaddingTop() + (innerHeight - childHeight - lp.topMargin - lp.bottomMargin) / 2 + lp.topMargin;
            }
            x += lp.leftMargin;
            child.layout(x, y, x + child.getMeasuredWidth(), y + childHeight);
            x += child.getMeasuredWidth() + lp.rightMargin + gap;
        }
    }

    @Override
    protected boolean checkLayoutParams(ViewGroup.LayoutParams p) {
        return p instanceof LayoutParams;
    }

    @Override
    protected ViewGroup.LayoutParams generateDefaultLayoutParams() {
        return new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
    }

    @Override
    public ViewGroup.LayoutParams generateLayoutParams(AttributeSet attrs) {
        return new LayoutParams(getContext(), attrs);
    }

    @Override
    protected ViewGroup.LayoutParams generateLayoutParams(ViewGroup.LayoutParams p) {
        return p instanceof MarginLayoutParams ? new LayoutParams((MarginLayoutParams) p) : new LayoutParams(p);
    }

    /**
     * Only width, height and margins are read, so flex attributes such as layout_flexGrow are
     * ignored, unlike the library's params.
     */
    public static class LayoutParams extends ViewGroup.MarginLayoutParams {
        public LayoutParams(int width, int height) {
            super(width, height);
        }

        public LayoutParams(Context context, AttributeSet attrs) {
            super(context, attrs);
        }

        public LayoutParams(ViewGroup.MarginLayoutParams source) {
            super(source);
        }

        public LayoutParams(ViewGroup.LayoutParams source) {
            super(source);
        }
    }
}
