package com.game.window;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

public class ButtonLayout extends ViewGroup
{
    /**
     * Height of each wrapped row, filled by onMeasure and read by onLayout in the same order, so
     * both passes must wrap at the same children.
     */
    public final ArrayList rowHeights = new ArrayList();

    public ButtonLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public final void onLayout(boolean changed, int l, int t, int r, int b) {
        int count = getChildCount();
        int maxWidth = r - l;
        int spacing = getPaddingRight();
        int x = getPaddingLeft();
        int startTop = getPaddingTop();
        int childWidth = 0;
        // horizontal offset for every child: half the smallest space left over by a row, once
        // the children wrap
        int offsetX = Integer.MAX_VALUE;
        LayoutParams lastParams = null;

        // The first pass only works out a horizontal offset from the space left over by each row
        // when the children wrap. The offset is applied to every child, so the rows stay aligned
        // and the fullest row still fits.
        for (int i = 0; i < count; i++) {
            View child = this.getChildAt(i);
            if (child.getVisibility() != View.GONE) {
                childWidth = child.getMeasuredWidth();
                int childHeight = child.getMeasuredHeight();
                LayoutParams childParams = child.getLayoutParams();

                if (x + childWidth > maxWidth) {
                    // Example: maxWidth 600, x reached 450, params width 50 gives (600 - 450 + 50)
                    // / 2 = 100.
                    offsetX = Math.min(offsetX, (maxWidth - x + childParams.width) / 2);
                    x = getPaddingLeft();
                }
                x += childWidth + childParams.width + spacing;
                lastParams = childParams;
            }
        }
        // A single row keeps offset 0; after a wrap the last row counts too.
        offsetX = (offsetX == Integer.MAX_VALUE) ? 0 : Math.min(offsetX, (maxWidth - x + lastParams.width) / 2);

        x = getPaddingLeft();
        startTop = getPaddingTop();
        int rowIndex = 0;

        for (int i = 0; i < count; i++) {
            View child = this.getChildAt(i);
            if (child.getVisibility() != View.GONE) {
                childWidth = child.getMeasuredWidth();
                int childHeight = child.getMeasuredHeight();
                LayoutParams childParams = child.getLayoutParams();
                if (x + childWidth > maxWidth) {
                    x = getPaddingLeft();
                    // Each wrap moves down by the recorded height of the row just finished plus
                    // the gap. rowHeights must hold at least as many entries as there are wraps
                    // here, or get() throws.
                    startTop = (Integer) rowHeights.get(rowIndex) + startTop + spacing;
                    rowIndex++;
                }
                int childX = offsetX + x;
                child.layout(childX, startTop, childX + childWidth, childHeight + startTop);
                x += childWidth + childParams.width + spacing;
            }
        }

    }

    @Override
    public final void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        final int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        final int widthSize = MeasureSpec.getSize(widthMeasureSpec);

        final int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);

        // Height handed to children excludes the bottom padding, which is added back in
        // setMeasuredDimension; the top padding is counted in startTop.
        heightSize -= getPaddingBottom();
        final int count = getChildCount();
        // Cleared on every measure so onLayout only sees rows from the latest pass.
        rowHeights.clear();

        int spacing = getPaddingRight();
        int x = getPaddingLeft();
        int startTop = getPaddingTop();
        int tallest = 0;

        for (int i = 0; i < count; i++) {
            View child = this.getChildAt(i);
            if (child.getVisibility() != View.GONE) {
                LayoutParams childParams = child.getLayoutParams();
                child.measure(MeasureSpec.makeMeasureSpec(widthSize, MeasureSpec.AT_MOST),
                        MeasureSpec.makeMeasureSpec(heightSize, MeasureSpec.UNSPECIFIED));
                int childWidth = child.getMeasuredWidth();
                // The running maximum is never reset on wrap, so each stored row height is the
                // tallest child so far, not just in that row.
                tallest = Math.max(tallest, child.getMeasuredHeight() + childParams.height);

                if (x + childWidth > widthSize) {
                    x = getPaddingLeft();
                    startTop = startTop + tallest + spacing;
                    rowHeights.add(tallest);
                }

                x += childWidth + childParams.width + spacing;
            }
        }

        // UNSPECIFIED takes the content height; AT_MOST caps it at the offered size; EXACTLY keeps
        // the offered size.
        if (heightMode == MeasureSpec.UNSPECIFIED) {
            heightSize = startTop + tallest;
        } else if (heightMode == MeasureSpec.AT_MOST) {
            int contentHeight = startTop + tallest;
            if (contentHeight < heightSize) {
                heightSize = contentHeight;
            }
        }

        setMeasuredDimension(widthSize, getPaddingBottom() + heightSize);
    }

}
