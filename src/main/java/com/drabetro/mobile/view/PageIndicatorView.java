/*
 * Draws one oval per page in a row centred in the view. The oval for currentPage is white and the
 * others are translucent grey. The measured size comes from the dot count, dot size and spacing,
 * plus padding. Changing the page count triggers a new layout, while changing the current page
 * only redraws.
 */
package com.drabetro.mobile.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * 页面指示器：每页一个圆点，当前页的圆点为白色。
 */
public class PageIndicatorView extends View {
    private int totalPage;
    private int currentPage;
    private int dotWidth, dotHeight, dotSpacing;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public PageIndicatorView(Context context) {
        this(context, null);
    }

    public PageIndicatorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        // Defaults are 8 dp dots with 6 dp spacing, converted to pixels and truncated.
        // initIndicator replaces them with raw pixel values.
        dotWidth = dotHeight = (int) (8 * density);
        dotSpacing = (int) (6 * density);
    }

    /** 设置页数、圆点的宽和高（像素）以及圆点间距 */
    public void initIndicator(int totalPage, int dotWidth, int dotHeight, int dotSpacing) {
        this.dotWidth = dotWidth;
        this.dotHeight = dotHeight;
        this.dotSpacing = dotSpacing;
        // setTotalPage also triggers the layout and redraw needed for the new dot sizes.
        setTotalPage(totalPage);
    }

    public void setTotalPage(int totalPage) {
        this.totalPage = totalPage;
        requestLayout();
        invalidate();
    }

    public void setCurrentPage(int currentPage) {
        this.currentPage = currentPage;
        invalidate();
    }

    private int dotsWidth() {
        // n dots have n-1 gaps. Example: 5 dots of 16 px with 12 px spacing give 80 + 48 = 128 px.
        // A count of zero or below gives 0.
        return totalPage <= 0 ? 0 : totalPage * dotWidth + (totalPage - 1) * dotSpacing;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // resolveSize takes the parent's size under EXACTLY and otherwise keeps the wanted size,
        // capped at the limit under AT_MOST.
        setMeasuredDimension(resolveSize(dotsWidth() + getPaddingLeft() + getPaddingRight(), widthMeasureSpec),
                resolveSize(dotHeight + getPaddingTop() + getPaddingBottom(), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Centres the row. If the view is narrower than the row, left goes negative and the dots
        // are clipped at both ends.
        float left = (getWidth() - dotsWidth()) / 2f;
        float top = (getHeight() - dotHeight) / 2f;
        for (int i = 0; i < totalPage; i++) {
            // A currentPage outside 0 to totalPage-1 leaves every dot grey.
            paint.setColor(i == currentPage ? Color.WHITE : 0x80808080);
            canvas.drawOval(left, top, left + dotWidth, top + dotHeight, paint);
            left += dotWidth + dotSpacing;
        }
    }
}
