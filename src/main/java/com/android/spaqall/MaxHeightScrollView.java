/*
 * Caps a ScrollView at a fixed pixel height. The constructors read the cap from layout attributes,
 * and onMeasure replaces the parent's height limit with that cap on every measure pass.
 */
package com.android.spaqall;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.ScrollView;

// ScrollView whose height is capped at maxHeight (read from the layout attribute, default 200)
public class MaxHeightScrollView extends ScrollView
{
    public int maxHeight;

    /**
     * This constructor skips init, so maxHeight stays 0 unless code assigns the public field
     * before the view is measured.
     */
    public MaxHeightScrollView(Context context) {
        super(context);
    }

    public MaxHeightScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public MaxHeightScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    public MaxHeightScrollView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        if (attrs != null) {
            TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.MaxHeightScrollView);
            // Index 0 is the first attribute of the styleable, and 200 is returned as raw pixels
            // when the layout omits it.
            maxHeight = a.getDimensionPixelSize(0, 200);
            a.recycle();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The parent's height spec is discarded: content shorter than maxHeight keeps its own
        // height, and taller content is held to maxHeight and scrolls.
        int newHeightMeasureSpec = MeasureSpec.makeMeasureSpec(maxHeight, MeasureSpec.AT_MOST);
        super.onMeasure(widthMeasureSpec, newHeightMeasureSpec);
    }
}
