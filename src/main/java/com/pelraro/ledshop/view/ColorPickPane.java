/*
 * A horizontal hue slider: a gradient bar through six pure hues back to red, with a round thumb
 * the user drags. The selection is held as fraction, a 0..1 position that updateMarker turns into
 * the thumb x between minX and maxX, which onMeasure sets from the width and padding.
 * colorAtFraction turns a fraction into a color and fractionOfColor with computeSegmentFraction
 * goes the other way, so setColor can place the thumb for a given color without notifying anyone.
 * Touches set fraction from the finger x and report each changed color and every lift to the
 * listener.
 */
package com.pelraro.ledshop.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.RadialGradient;
import android.graphics.RectF;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

import com.pelraro.ledshop.device.CommonUtils;

/**
 * 自定义颜色取色面板
 */
public class ColorPickPane extends View {

    /**
     * Seven stops split the bar into six sections; the first five are 0.17 wide and the last 0.15.
     */
    private static final float[] gradientStops = { 0f, .17f, .34f, .51f, .68f, .85f, 1f };
    /**
     * Between neighbours only one channel moves, between 0x00 and 0xFF, which the XOR test in
     * fractionOfColor depends on.
     */
    private static final int[] gradientColors = {
            0xFFFF0000, 0xFFFFFF00, 0xFF00FF00, 0xFF00FFFF,
            0xFF0000FF, 0xFFFF00FF, 0xFFFF0000
    };

    private Paint gradientPaint;
    private Paint thumbPaint;

    /**
     * Pixels from dp at construction: bar 3 dp tall, thumb radii 7 dp inside and 12 dp outside.
     */
    private int barHeight;
    private int thumbInnerRadius;
    private int thumbRadius;

    private OnColorChangeListener listener;

    /**
     * Starts as red, matching fraction 0.
     */
    private int currentColor = 0xFFFF0000;
    /**
     * Thumb position, 0 at minX and 1 at maxX; can be -1 from fractionOfColor, which updateMarker
     * clamps.
     */
    private float fraction;

    /**
     * Ends of the bar, set in onMeasure; also the range the thumb center can take.
     */
    private float minX;
    private float maxX;
    /**
     * Last finger x, kept between events.
     */
    private float touchX;
    private float markerX;
    /**
     * Marker x the cached thumb shader was built for.
     */
    private float cachedMarkerX;

    private RadialGradient thumbShader;
    private int viewWidth;

    private RectF barRect;

    public ColorPickPane(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaints();
    }

    private void initPaints() {
        gradientPaint = new Paint();
        gradientPaint.setAntiAlias(true);

        thumbPaint = new Paint();
        thumbPaint.setAntiAlias(true);

        barHeight = Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 3, getContext().getResources().getDisplayMetrics()));
        thumbInnerRadius = Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 7, getContext().getResources().getDisplayMetrics()));
        thumbRadius = Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12, getContext().getResources().getDisplayMetrics()));
        barRect = new RectF();
    }

    /**
     * 刷新标记位置
     */
    private void updateMarker() {
        // Fraction 0.5 on a bar from 15 to 285 gives 150.
        markerX = minX + fraction * (maxX - minX);

        // Clamps fractions outside 0..1, such as -1 for a color off the bar.
        if (markerX < minX) {
            markerX = minX;
        } else if (markerX > maxX) {
            markerX = maxX;
        }
    }

    /**
     * 归一化
     */
    public float normalize(float value, float originalMinValue, float originalMaxValue) {
        // Maps value into 0..1 across the range; 0.255 between 0.17 and 0.34 gives 0.5.
        return (value - originalMinValue) / (originalMaxValue - originalMinValue);
    }

    /**
     * 计算颜色段分数
     *
     * @param startColor 开始颜色
     * @param endColor   结束颜色
     * @param targetColor    目标颜色
     * @param sectionFraction  整个梯度色条分为6段每段的宽度
     * @return 颜色段分数
     */
    public float computeSegmentFraction(int startColor, int endColor, int targetColor, float sectionFraction) {
        // Works on whole packed colors: only one channel differs within a section, so the int
        // difference scales with it. For 0xFFFF8000 between 0xFFFF0000 and 0xFFFFFF00: (32768 -
        // 0.5) / 65280 * 0.17, about 0.0853.
        return (float) ((targetColor - startColor - 0.5) / (endColor - startColor) * sectionFraction);
    }

    /**
     * 计算颜色
     *
     * @return 计算颜色
     */
    public int colorAtFraction(float fraction) {
        // Fractions at or past the right end give the closing red.
        if (fraction >= 1) return gradientColors[gradientColors.length - 1];

        for (int i = 0; i < gradientStops.length; i++) {
            // Finds the first stop at or above fraction; 0.0853 stops at i = 1.
            if (fraction <= gradientStops[i]) {

                // Zero or negative fractions give red.
                if (i == 0) return gradientColors[0];

                int startColor = gradientColors[i - 1];
                int endColor = gradientColors[i];

                float startStop = gradientStops[i - 1];
                float endStop = gradientStops[i];

                // 0.0853 within 0..0.17 normalizes to about 0.502.
                float stopDelta = normalize(fraction, startStop, endStop);

                return interpolateColor(startColor, endColor, stopDelta);
            }
        }

        // Reached only when no comparison holds, as with a NaN fraction.
        return 0xFFFFFFFF;
    }

    /**
     * 颜色渐变
     *
     * @return 渐变后的颜色
     */
    public int interpolateColor(int startColor, int endColor, float fraction) {
        int startR = Color.red(startColor);
        int startB = Color.blue(startColor);
        int startG = Color.green(startColor);

        int endR = Color.red(endColor);
        int endB = Color.blue(endColor);
        int endG = Color.green(endColor);

        // Each channel rounds by adding 0.5 before truncating: green 255 * 0.502 + 0.5 truncates
        // to 128, turning 0.0853 back into 0xFFFF8000.
        int r = (int) (startR + ((endR - startR) * fraction + 0.5));
        int g = (int) (startG + ((endG - startG) * fraction + 0.5));
        int b = (int) (startB + ((endB - startB) * fraction + 0.5));

        // Alpha is always opaque, whatever the inputs carry.
        return Color.argb(255, r, g, b);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Asks the parent chain not to intercept, on every event, so a scrolling parent cannot
        // take over a drag on the bar.
        getParent().requestDisallowInterceptTouchEvent(true);
        return super.dispatchTouchEvent(ev);
    }

    /**
     * 寻找颜色段分数
     */
    public float fractionOfColor(int targetColor) {
        for (int i = 0; i < gradientColors.length - 1; i++) {
            int startColor = gradientColors[i];
            int endColor = gradientColors[i + 1];

            // True when target differs from both ends only in the moving channel: for 0xFFFF0000,
            // 0xFFFFFF00 and 0xFFFF8000 the XORs are 0xFF00, 0x8000 and 0x7F00, and 0x8000 +
            // 0x7F00 = 0xFF00.
            if ((startColor ^ endColor) == ((startColor ^ targetColor) + (endColor ^ targetColor))) {
                float startStop = gradientStops[i];
                float endStop = gradientStops[i + 1];
                float stopDelta = endStop - startStop;
                boolean swapped = false;

                // A falling channel, such as red from yellow to green, is swapped so end is above
                // start as signed ints, then measured back from the section's far end.
                if (startColor > endColor) {
                    int tmp = startColor;
                    startColor = endColor;
                    endColor = tmp;
                    swapped = true;
                }

                float segmentFraction = computeSegmentFraction(startColor, endColor, targetColor, stopDelta);

                return startStop + (swapped ? stopDelta - segmentFraction : segmentFraction);
            }
        }

        // A color off every section, such as a gray, gives -1; the thumb then sits at the left end
        // and colorAtFraction reads it as red.
        return -1f;
    }

    /**
     * 映射颜色
     */
    public void applyColor(int targetColor) {

        // The six section-start hues map straight to their stop; red maps to 0, not to the closing
        // 1.
        switch (targetColor) {
            case 0xFFFF0000:
                fraction = gradientStops[0];
                break;
            case 0xFFFFFF00:
                fraction = gradientStops[1];
                break;
            case 0xFF00FF00:
                fraction = gradientStops[2];
                break;
            case 0xFF00FFFF:
                fraction = gradientStops[3];
                break;
            case 0xFF0000FF:
                fraction = gradientStops[4];
                break;
            case 0xFFFF00FF:
                fraction = gradientStops[5];
                break;
            default:
                fraction = fractionOfColor(targetColor);
                break;
        }

        // Stored as the color at the resolved fraction, so a color off the bar reads back as red
        // rather than as given.
        currentColor = colorAtFraction(fraction);
    }

    public int getCurColor() {
        return currentColor;
    }

    /**
     * 设置颜色色值
     */
    public void setColor(int color) {
        // Moves the thumb without calling the listener.
        applyColor(color);
        updateMarker();
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // The seven colors sit at gradientStops across minX..maxX, as colorAtFraction reads them.
        LinearGradient shader = new LinearGradient(minX,
                thumbRadius - barHeight / 2,
                maxX,
                thumbRadius - barHeight / 2,
                gradientColors, gradientStops, Shader.TileMode.CLAMP);

        gradientPaint.setShader(shader);

        // Integer halves: a 3 px bar with a 12 px thumb radius spans y 11 to 13, centered on the
        // thumb circles.
        barRect.set(minX, thumbRadius - barHeight / 2, maxX, thumbRadius + barHeight / 2);
        canvas.drawRoundRect(barRect, barHeight / 2, barHeight / 2, gradientPaint);

        // Reused until the marker moves or onLayout drops it.
        if (thumbShader == null || cachedMarkerX != markerX) {
            cachedMarkerX = markerX;
            // onMeasure sets the height to twice thumbRadius, so at that height getHeight() / 2
            // matches the y = thumbRadius the circles use.
            thumbShader = new RadialGradient(markerX, getHeight() / 2, thumbRadius, 0xAA2A9DE6, 0x165278, Shader.TileMode.CLAMP);
        }

        thumbPaint.setShader(thumbShader);
        thumbPaint.setColor(0xAA2A9DE6);
        canvas.drawCircle(markerX, thumbRadius, thumbRadius, thumbPaint);

        // Shader cleared so the inner disc over the outer thumb is flat white.
        thumbPaint.setShader(null);
        thumbPaint.setColor(0xFFFFFFFF);
        canvas.drawCircle(markerX, thumbRadius, thumbInnerRadius, thumbPaint);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        if (changed) {
            // Forces the thumb shader to be rebuilt after a bounds change.
            thumbShader = null;
        }

        super.onLayout(changed, left, top, right, bottom);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        viewWidth = CommonUtils.measureSize(widthMeasureSpec);

        // Width 300, no padding, density 1: minX = 3 + 12 = 15 and maxX = 300 - 3 - 12 = 285,
        // keeping the thumb a bar height from each edge.
        minX = getPaddingLeft() + barHeight + (float) thumbRadius;
        maxX = viewWidth - barHeight - getPaddingRight() - (float) thumbRadius;

        // The marker depends on minX and maxX, so it is recomputed whenever they are.
        updateMarker();

        // Height ignores heightMeasureSpec; the view is always as tall as the thumb.
        int height = thumbRadius * 2;

        setMeasuredDimension(viewWidth, height);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                touchX = event.getX();
                break;

            case MotionEvent.ACTION_MOVE:
                touchX = event.getX();
                break;

            // Reported before the color check, so every lift reaches the listener even without a
            // color change.
            case MotionEvent.ACTION_UP:
                if (listener != null) {
                    listener.onTouchUp();
                }
                
                break;
        }
        
        // Measured on the bar, minX..maxX, as updateMarker maps it back. Touches left of the bar or
        // past its right end give red. Cancel and other actions reuse the last touchX.
        float new_fraction = (touchX - minX) / (maxX - minX);
        int targetColor = colorAtFraction(new_fraction);
        
        // An unchanged color leaves fraction and the thumb where they are and skips the listener.
        if (targetColor == currentColor)
            return true;
        
        // Stored unclamped; updateMarker clamps only the drawn position.
        fraction = new_fraction;
        updateMarker();
        invalidate();
        
        currentColor = targetColor;

        if (listener != null) {
            listener.onColorChanged(targetColor);
        }

        // Always consumes the event, so the view receives the whole gesture.
        return true;
    }

    public void setOnColorChangeListener(OnColorChangeListener listener) {
        this.listener = listener;
    }

    /**
     * onColorChanged gets only touch-driven changes; setColor never calls it.
     */
    public interface OnColorChangeListener {

        /**
         * 颜色变化回调
         */
        void onColorChanged(int color);

        /**
         * 抬起回调
         */
        void onTouchUp();
    }
}
