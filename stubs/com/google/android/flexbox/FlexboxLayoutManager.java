// Stand-in for com.google.android:flexbox (support-library flavour), which no registry serves. It
// holds only the members this app calls.
package com.google.android.flexbox;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * Lays children out left to right in rows; with FlexWrap.WRAP a child that does not fit the rest
 * of the width starts the next row. With AlignItems.STRETCH every child is as tall as its row.
 * All children are laid out at once (meant for short chip lists); it scrolls vertically when the
 * rows are taller than the view.
 */
public class FlexboxLayoutManager extends RecyclerView.LayoutManager {

    private boolean mWrap;
    private boolean mStretch;
    private int mContentHeight;
    private int mScrollOffset;

    /**
     * The context is not needed by this stand-in; defaults are those of the library.
     */
    public FlexboxLayoutManager(Context context) {
        setFlexDirection(FlexDirection.ROW);
        setFlexWrap(FlexWrap.WRAP);
        setAlignItems(AlignItems.STRETCH);
    }

    public void setFlexWrap(int flexWrap) {
        mWrap = flexWrap == FlexWrap.WRAP;
        requestLayout();
    }

    /**
     * Only rows are supported.
     */
    public void setFlexDirection(int flexDirection) {
        if (flexDirection != FlexDirection.ROW) {
            throw new IllegalArgumentException("Only FlexDirection.ROW is supported");
        }
    }

    public void setAlignItems(int alignItems) {
        mStretch = alignItems == AlignItems.STRETCH;
        requestLayout();
    }

    @Override
    public RecyclerView.LayoutParams generateDefaultLayoutParams() {
        return new RecyclerView.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    /**
     * Lets a wrap_content RecyclerView take the height of its rows.
     */
    @Override
    public boolean isAutoMeasureEnabled() {
        return true;
    }

    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        detachAndScrapAttachedViews(recycler);
        int right = getWidth() - getPaddingRight();
        int top = getPaddingTop();
        int left = getPaddingLeft();
        int rowHeight = 0;
        List<View> row = new ArrayList<>();
        for (int i = 0; i < state.getItemCount(); i++) {
            View child = recycler.getViewForPosition(i);
            addView(child);
            measureChildWithMargins(child, 0, 0);
            int width = widthWithMargins(child);
            if (mWrap && !row.isEmpty() && left + width > right) {
                layoutRow(row, top, rowHeight);
                top += rowHeight;
                left = getPaddingLeft();
                rowHeight = 0;
                row.clear();
            }
            row.add(child);
            left += width;
            rowHeight = Math.max(rowHeight, heightWithMargins(child));
        }
        layoutRow(row, top, rowHeight);
        mContentHeight = top + rowHeight + getPaddingBottom();
        mScrollOffset = Math.max(0, Math.min(mScrollOffset, mContentHeight - getHeight()));
        offsetChildrenVertical(-mScrollOffset);
    }

    private void layoutRow(List<View> row, int top, int rowHeight) {
        int left = getPaddingLeft();
        for (View child : row) {
            int width = widthWithMargins(child);
            int height = heightWithMargins(child);
            if (mStretch && height < rowHeight) {
                child.measure(View.MeasureSpec.makeMeasureSpec(child.getMeasuredWidth(), View.MeasureSpec.EXACTLY),
                        View.MeasureSpec.makeMeasureSpec(child.getMeasuredHeight() + rowHeight - height,
                                View.MeasureSpec.EXACTLY));
                height = rowHeight;
            }
            layoutDecoratedWithMargins(child, left, top, left + width, top + height);
            left += width;
        }
    }

    private int widthWithMargins(View child) {
        RecyclerView.LayoutParams lp = (RecyclerView.LayoutParams) child.getLayoutParams();
        return getDecoratedMeasuredWidth(child) + lp.leftMargin + lp.rightMargin;
    }

    private int heightWithMargins(View child) {
        RecyclerView.LayoutParams lp = (RecyclerView.LayoutParams) child.getLayoutParams();
        return getDecoratedMeasuredHeight(child) + lp.topMargin + lp.bottomMargin;
    }

    @Override
    public boolean canScrollVertically() {
        return mContentHeight > getHeight();
    }

    @Override
    public int scrollVerticallyBy(int dy, RecyclerView.Recycler recycler, RecyclerView.State state) {
        int consumed = Math.max(-mScrollOffset, Math.min(dy, mContentHeight - getHeight() - mScrollOffset));
        mScrollOffset += consumed;
        offsetChildrenVertical(-consumed);
        return consumed;
    }
}
