/*
 * Page indicator that draws count dots in a centered row, using the selected drawable at position
 * and the plain one elsewhere. All sizes come from the plain dot drawable plus dotSpacing, so
 * nothing is measured or drawn until setDrawables has run. setCount re-measures and redraws;
 * setPosition only redraws.
 */
package com.cysaza.bianjixingpad.ui.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

public class PageControl extends View {
    private int count = 3;
    private int position = 0;
    
    private Drawable dotDrawable;
    private Drawable selectedDotDrawable;
    private int dotSpacing = 10;

    public PageControl(Context context) {
        super(context);

        init();
    }

    public PageControl(Context context, AttributeSet attrs) {
        super(context, attrs);

        init();
    }

    private void init() {
        position = 0;
        count =3;
        
        // Spacing is 10 dp, e.g. 15 px at density 1.5.
        dotSpacing = (int)(getResources().getDisplayMetrics().density * 10); 
    }

    private int measureWidth(int measureSpec) {
        int result = 0;
        int specMode = MeasureSpec.getMode(measureSpec);
        int specSize = MeasureSpec.getSize(measureSpec);

        if (specMode == MeasureSpec.EXACTLY) {
            result = specSize;
        }
        else {
            if (dotDrawable != null) {
                int dotWidth = dotDrawable.getIntrinsicWidth() + dotSpacing;
                int padding = getPaddingLeft() + getPaddingRight();
                // Dots plus the gaps between them, with no gap after the last; e.g. 8 px dots, 10
                // px spacing and count 3 give 3 * 18 - 10 = 44 plus padding. Without a drawable a
                // non-exact spec measures 0.
                result = padding + (count * dotWidth) - dotSpacing;

                if (specMode == MeasureSpec.AT_MOST) {
                    result = Math.min(result, specSize);
                }
            }
        }

        return result;
    }

    private int measureHeight(int measureSpec) {
        int result = 0;
        int specMode = MeasureSpec.getMode(measureSpec);
        int specSize = MeasureSpec.getSize(measureSpec);

        if (specMode == MeasureSpec.EXACTLY) {
            result = specSize;
        }
        else {
            if (dotDrawable != null) {
                int padding = getPaddingTop() + getPaddingBottom();
                result = padding + dotDrawable.getIntrinsicHeight();

                if (specMode == MeasureSpec.AT_MOST) {
                    result = Math.min(result, specSize);
                }
            }
        }

        return result;
    }

    public void setDrawables(int dot, int selected) {
        dotDrawable = getResources().getDrawable(dot);
        selectedDotDrawable = getResources().getDrawable(selected);
        requestLayout();
    }

    public void setCount(int count) {
        this.count = count;
        requestLayout();
        invalidate();
    }

    public void setPosition(int position) {
        this.position = position;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        if (dotDrawable == null || selectedDotDrawable == null) {
            return;
        }

        int height = getHeight();
        int width = dotDrawable.getIntrinsicWidth();
        int halfHeight = dotDrawable.getIntrinsicHeight();

        // A view shorter than the dot scales the dot down to its height, keeping its proportions;
        // halfHeight holds the full dot height. E.g. a 20x20 dot in a 10 px tall view becomes
        // 10x10.
        if (height < halfHeight) {
            width = width * height / halfHeight;
            halfHeight = height;
        }

        int dotWidth = width + dotSpacing;
        int totalWidth = (count * dotWidth) - dotSpacing;
        // The row is centered both ways; if the view is narrower than the row, left goes negative.
        int left = (getWidth() - totalWidth) / 2;
        int top = (height - halfHeight) / 2;

        for (int i = 0; i < count; i++) {
            // A position outside 0..count-1 leaves every dot unselected.
            Drawable drawable = position == i ? selectedDotDrawable : dotDrawable;
            drawable.setBounds(left, top, left + width, top + halfHeight);
            drawable.draw(canvas);
            left += dotWidth;
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(
            measureWidth(widthMeasureSpec),
            measureHeight(heightMeasureSpec)
        );
    }
}
