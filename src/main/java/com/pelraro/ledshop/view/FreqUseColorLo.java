/*
 * Shows a row of seven square colour swatches, one per saved frequent colour, and tracks which one
 * is selected. Colours are loaded once at construction from PrefsHelper, with a built-in palette
 * as the fallback. onMeasure sizes every swatch from the available width, and onLayout centres the
 * row. A tap selects a swatch and reports its colour to the ItemClickListener; setSelectedColor
 * then repaints the selected swatch and records the colour in StatusCache under its index.
 */
package com.pelraro.ledshop.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;

import com.pelraro.ledshop.device.CommonUtils;
import com.pelraro.ledshop.device.PrefsHelper;
import com.pelraro.ledshop.device.StatusCache;
import com.pelraro.ledshop.protocol.Constants;

public class FreqUseColorLo extends ViewGroup {
    /**
     * Index of the selected swatch, or -1 when none is; ColorClickListener sets it and
     * clearSelection resets it.
     */
    private int selectedIndex = -1;
    private ItemClickListener itemClickListener;

    /**
     * One density-independent pixel converted to device pixels, put between neighbouring swatches.
     */
    private float spacing;
    /**
     * Swatch side length computed in onMeasure and reused by onLayout, so a measure pass must come
     * before a layout pass.
     */
    private int itemWidth;

    /**
     * Fallback colours by swatch index; applyColors indexes this array and
     * Constants.USER_COLOR_FREQS with the child index, so both must cover all seven swatches.
     */
    private static final int[] defaultColors = new int[]{0xffff0000, 0xff00ff00, 0xff0000ff, 0xffffff00, 0xffff00ff, 0xff00ffff, 0xffffffff};

    public interface ItemClickListener{
        void onItemClick(View v, int position, int color);
    }

    public FreqUseColorLo(Context context, AttributeSet attrs) {
        super(context, attrs);
        initChildren(context);
    }

    private void initChildren(Context context){
        addView(new ColorSwatchView(context));
        addView(new ColorSwatchView(context));
        addView(new ColorSwatchView(context));
        addView(new ColorSwatchView(context));
        addView(new ColorSwatchView(context));
        addView(new ColorSwatchView(context));
        addView(new ColorSwatchView(context));

        spacing = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1, context.getResources().getDisplayMetrics());
        applyColors();
    }

    private void applyColors(){
        int childCount = getChildCount();
        ColorSwatchView cv;
        int colorVal;
        for (int i = 0; i < childCount; i++){
            cv = (ColorSwatchView)getChildAt(i);
            // A stored value of -1 means no colour was saved for this slot, so the built-in colour
            // for the same index is shown.
            colorVal = PrefsHelper.getInstance().getInt(getContext(), "freq_cr", Constants.USER_COLOR_FREQS[i], -1);
            if (-1 == colorVal){
                colorVal = defaultColors[i];
            }
            cv.setBackgroundColor(colorVal);
            cv.setOnClickListener(new ColorClickListener(i));
        }
    }

    public void clearSelection(){
        // Only the view state is cleared and the listener is not called; the next tap on any
        // swatch, including the same one, is reported again.
        if (-1 != selectedIndex){
            getChildAt(selectedIndex).setSelected(false);
            selectedIndex = -1;
        }
    }

    public void setSelectedColor(int color){
        // Does nothing when there is no selection or when the colour is -1, the value applyColors
        // treats as not set.
        if (-1 != selectedIndex && -1 != color && selectedIndex <= getChildCount()){
            View child = getChildAt(selectedIndex);
            if (null != child){
                child.setBackgroundColor(color);
                StatusCache.getInstance().putFrequency(selectedIndex, color);
            }
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        final int width = getWidth();
        final int height = getHeight();
        final int paddingL = getPaddingLeft();
        final int paddingR = getPaddingRight();
        final int paddingT = getPaddingTop();

        final int count = getChildCount();
        float cl;
        int rl, rt, rr, rb;
        // Example with width 720, no padding, 3 px spacing and itemWidth 100: 700 + 18 = 718, so
        // startX is 1 and swatch i starts at 1 + i * 103.
        float colorSpaceWidth = itemWidth * count + spacing * (count - 1) + paddingL + paddingR;
        int startX = (int)((width - colorSpaceWidth) / 2f);
        View child;
        for (int i = 0; i < count; i++){
            child = getChildAt(i);
            int cw = child.getMeasuredWidth();
            int ch = child.getMeasuredHeight();
            cl = startX + i * (itemWidth + spacing);
            rl = (int) (cl + paddingL);
            // The view's height equals itemWidth from onMeasure, so a square child lands at
            // paddingT.
            rt = (height - ch) / 2 + paddingT;
            rr = rl + cw;
            rb = rt + ch;
            child.layout(rl, rt, rr, rb);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = CommonUtils.measureSize(widthMeasureSpec);

        final int paddingL = getPaddingLeft();
        final int paddingR = getPaddingRight();

        final int count = getChildCount();
        int innerWidth = width - paddingL - paddingR;
        float realSpace = innerWidth - spacing * (count - 1);
        // Example with width 720, no padding and 3 px spacing: (720 - 18) / 7 = 100.28, floored to
        // 100; onLayout's centring spreads the leftover pixels.
        itemWidth = (int)Math.floor(realSpace / count);

        // square swatches: the item width is used for both dimensions
        int childWidthMeasureSpec = MeasureSpec.makeMeasureSpec(itemWidth, MeasureSpec.EXACTLY);

        View child;
        for (int i = 0; i < count; i++){
            child = getChildAt(i);
            child.measure(childWidthMeasureSpec, childWidthMeasureSpec);
        }

        // The height is the swatch side, so vertical padding adds no space.
        setMeasuredDimension(width, itemWidth);
    }

    public void setOnItemClickListener(ItemClickListener itemClickListener){
        this.itemClickListener = itemClickListener;
    }

    private class ColorClickListener implements View.OnClickListener{

        private int position;
        ColorClickListener(int position){
            this.position = position;
        }

        @Override
        public void onClick(View v) {
            // A tap on the swatch that is already selected is ignored, so the listener fires only
            // when the selection changes.
            if (selectedIndex != position){
                if (-1 != selectedIndex){
                    getChildAt(selectedIndex).setSelected(false);
                }
                v.setSelected(true);
                selectedIndex = position;
                if (null != itemClickListener){
                    View child = getChildAt(position);
                    if (null != child){
                        int color = ((ColorSwatchView)child).getColor();
                        itemClickListener.onItemClick(v, position, color);
                    }
                }
            }
        }
    }
}
