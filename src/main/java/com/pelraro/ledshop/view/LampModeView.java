/*
 * Draws a horizontal row of dots in one paint colour and animates their brightness. The mode codes
 * 205 to 212 each choose a per-dot alpha pattern. setMode builds a looping linear ValueAnimator
 * whose integer value becomes offset. On each frame, onDraw turns offset into an alpha per dot,
 * either from a fixed table or, for 207 and 208, from an array built from dotCount. onMeasure
 * decides dotCount and the centring inset, so modes 207 and 208 cannot build their animator before
 * layout, and startAnimator defers them to onGlobalLayout; setMode only builds the animator, and
 * startAnimator runs it.
 */
package com.pelraro.ledshop.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.ViewTreeObserver;

import com.pelraro.ledshop.AttrIds;
import com.pelraro.ledshop.device.CommonUtils;
import com.pelraro.ledshop.device.DebugLog;

public class LampModeView extends AbstractColorView implements ViewTreeObserver.OnGlobalLayoutListener {
    /**
     * Alpha tables indexed by offset, or by offset plus the dot index for the travelling patterns;
     * their lengths set the animator range in setMode.
     */
    private static final int[] waveAlphas;
    private static final int[] sweepAlphas;
    private static final int[] loopAlphas;
    private static final int[] tailAlphas;
    private static final int[] blinkAlphas;

    /**
     * gap is half of dotRadius; startInset holds the left padding during onMeasure and afterwards
     * half of the unused width.
     */
    private float dotRadius, gap, centerY, startInset;
    /**
     * offset is the animator's current value; dotCount stays 0 until the first onMeasure.
     */
    private int dotCount, offset, mode, viewWidth, paddingRight;

    private Paint paint;
    private ValueAnimator animator;

    public LampModeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mode = 205;
        initAttributes(context, attrs, 0);
    }

    private void initAttributes(Context context, AttributeSet attrs, int defStyleAttr){
        TypedArray typedArray = context.obtainStyledAttributes(attrs, AttrIds.attrIdsSingle, defStyleAttr, 0);
        // Attribute index 0 of AttrIds.attrIdsSingle gives the dot radius, which is 7 dp when
        // unset.
        dotRadius = typedArray.getDimension(0, TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 7f, context.getResources().getDisplayMetrics()));
        typedArray.recycle();

        gap  = dotRadius / 2f;
        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setColor(0xffff0000);
        paint.setAlpha(255);
    }

    private void createAnimator(int alphaArrayLength, long duration){
        // A length below 1 happens for modes 207 and 208 while dotCount is still 0; in that case
        // no animator is created.
        if (alphaArrayLength < 1){
            return;
        }
        // Values run from 1 up to the length, so a table of 9 yields offsets 1 to 9; the null
        // interpolator gives linear timing, and the loop restarts forever.
        animator = ValueAnimator.ofInt(1, alphaArrayLength);
        animator.setDuration(duration);
        animator.setRepeatCount(ValueAnimator.INFINITE);
        animator.setRepeatMode(ValueAnimator.RESTART);
        animator.setInterpolator(null);
        animator.addUpdateListener(animation -> onOffsetUpdate(animation));
    }

    private void onOffsetUpdate(ValueAnimator animation){
        offset = (int)animation.getAnimatedValue();
        invalidate();
    }

    private int[] getFlowAlphaArray(){
        int[] alphas = new int[dotCount];
        for (int i = 0; i < dotCount; i++){
            // Example with 5 dots and offset 2: [255, 255, 255, 0, 0]; onDraw reads this array
            // backwards, so the three leftmost dots are lit.
            if (i <= offset){
                alphas[i] = 255;
            } else {
                alphas[i] = 0;
            }
        }
        return alphas;
    }

    // Dots pile up one by one; each completed round adds one more lit dot to the stack.
    private int[] getStackAlphaArray(){
        int[] alphas = new int[dotCount];
        int cycle = 0;
        int partition = -1;

        // While offset is at most dotCount, cycle stays 0 and partition -1, so only dot dotCount -
        // offset is lit and it moves rightwards. After that, cycle is the offset at which pass i +
        // 1 ends, and partition is the count of dots already stacked.
        if (offset > dotCount){
            for (int i = 0; i < dotCount; i++){
                cycle = (i + 1) * (dotCount - i + dotCount) / 2;
                if ((offset - cycle) > 0 && (offset - cycle) < (dotCount - i)){
                    partition = i + 1;
                    break;
                }
            }
        }

        // Example with 4 dots and offset 8: i = 0 gives cycle 4 and 8 - 4 = 4, which is not below
        // 4; i = 1 gives cycle 7 and 8 - 7 = 1 < 3, so partition is 2 and movingDotIndex is 3,
        // lighting dots 0, 1 and 3; at offset 10 all four are lit.
        int movingDotIndex = dotCount - (offset - cycle);

        for (int i = 0; i < dotCount; i++){
            if (i >= partition && i != movingDotIndex){
                alphas[i] = 0;
            } else {
                alphas[i] = 255;
            }
        }
        return alphas;
    }

    public void stopAnimator(){
        if (null != animator){
            animator.end();
            animator = null;
        }
    }

    public void startAnimator(){
        // modes 207 and 208 depend on the dot count, which is known only after layout
        if (0 == dotCount && (208 == mode || 207 == mode)){
            getViewTreeObserver().addOnGlobalLayoutListener(this);
            return;
        }
        // Without an animator built by setMode this does nothing.
        if (null != animator){
            animator.start();
        }
    }

    public int getCurColor(){
        // Paint keeps the alpha set for the last drawn dot, so the returned colour carries that
        // alpha.
        return paint.getColor();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        int[] alphas = null;
        switch (mode){
            case 208:
                DebugLog.print(" >>>>>>>>>>>>>>>>>>>>> curOffset: " + offset);
                alphas = getFlowAlphaArray();
                break;
            case 207:
                alphas = getStackAlphaArray();
                break;
        }

        for(int i = 0; i < dotCount; i++){
            switch (mode){
                case 205:
                    // Adding i shifts each dot's phase by one table step, so the pattern travels
                    // along the row; modes 206 and 210 give every dot the same alpha.
                    paint.setAlpha(waveAlphas[(offset + i) % waveAlphas.length]);
                    break;
                case 206:
                    paint.setAlpha(sweepAlphas[offset % sweepAlphas.length]);
                    break;
                case 208:
                    // The flow array is read backwards so that its lit low indices become the
                    // leftmost dots.
                    paint.setAlpha(null != alphas ? alphas[dotCount - i - 1] : 255);
                    break;
                case 207:
                    paint.setAlpha(null != alphas ? alphas[i] : 255);
                    break;
                case 209:
                    paint.setAlpha(loopAlphas[(offset + i) % loopAlphas.length]);
                    break;
                case 210:
                    paint.setAlpha(blinkAlphas[offset % blinkAlphas.length]);
                    break;
                case 212:
                    paint.setAlpha(tailAlphas[(offset + i) % tailAlphas.length]);
                    break;
                case 211:
                    paint.setAlpha(255);
                    break;
            }
            // Dot 0 is the rightmost dot. Here startInset holds the half-slack from onMeasure,
            // not the left padding, which centres the row inside the padding.
            canvas.drawCircle(viewWidth - startInset - paddingRight - (i * 2 + 1) * dotRadius - i * gap, centerY, dotRadius, paint);
        }
    }

    @Override
    public void onGlobalLayout() {
        // Removed first so that the setup below runs once per deferred startAnimator call.
        getViewTreeObserver().removeOnGlobalLayoutListener(this);
        switch (mode){
            case 207:
                // The stack pattern has dotCount + (dotCount - 1) + ... + 1 frames, one per step
                // of every pass; for 4 dots that is 10.
                createAnimator((dotCount + 1) * dotCount / 2, 4000);
                break;
            case 208:
                createAnimator(dotCount, 1000);
                break;
            // Any other mode was set after the deferral, and setMode has already dealt with its
            // animator, so nothing is started here.
            default:
                return;
        }
        startAnimator();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = CommonUtils.measureSize(widthMeasureSpec);
        int height = CommonUtils.measureSize(heightMeasureSpec);

        this.viewWidth = width;

        startInset = getPaddingLeft();
        paddingRight = getPaddingRight();

        // Integer division, so an odd height puts the centre half a pixel high.
        centerY = height / 2;

        float w = width - startInset - paddingRight;
        // Example: width 300, no padding, dotRadius 14 and gap 7 give 300 / 35 = 8.57, floored to
        // 8 dots.
        w = w / (dotRadius * 2 + gap);
        this.dotCount = (int)Math.floor(w);
        // startInset now holds half of the unused width. Continuing the example: (300 - 224 -
        // 49) / 2 = 13.5.
        startInset = (viewWidth - startInset - paddingRight - dotCount * 2 * dotRadius - (dotCount - 1) * gap) / 2;

        setMeasuredDimension(viewWidth, height);
    }

    @Override
    public void setColor(int color) {
        paint.setColor(color);
        invalidate();
    }

    public void setMode(int mode){
        this.mode = mode;
        // offset is reset only after the old animator is ended, because ending it assigns its end
        // value through the update listener.
        if (null != animator){
            animator.end();
            animator.cancel();
            animator = null;
        }
        offset = 0;
        // The defaults of length 1 and 600 ms cover mode 211 and any unlisted mode, so offset then
        // stays at 1.
        int alphaArrayLength = 1;
        long duration = 600;
        switch (this.mode){
            case 205:
                alphaArrayLength = waveAlphas.length;
                break;
            case 206:
                alphaArrayLength = sweepAlphas.length;
                duration = 1500;
                break;
            case 208:
                // Before the first layout dotCount is 0 here, so no animator is built and
                // startAnimator defers to onGlobalLayout.
                alphaArrayLength = dotCount;
                duration = 1000;
                break;
            case 207:
                // The stack pattern's offsets start at 1, matching the animator's first value.
                offset = 1;
                alphaArrayLength = (dotCount + 1) * dotCount / 2;
                duration = 4000;
                break;
            case 209:
                alphaArrayLength = loopAlphas.length;
                break;
            case 210:
                alphaArrayLength = blinkAlphas.length;
                duration = 1000;
                break;
            case 212:
                alphaArrayLength = tailAlphas.length;
                break;
            case 211:
                break;
        }
        // Mode -1 leaves the view with no animator.
        if (-1 != this.mode){
            createAnimator(alphaArrayLength, duration);
        }
        invalidate();
    }

    static{
        // Each table steps by 31 between 255 and 7; the sweep and loop tables fall and then rise
        // again, the tail table lights one step in nine, and blink alternates between on and off.
        waveAlphas = new int[]{255, 224, 193, 162, 131, 100, 69, 38, 7};
        sweepAlphas = new int[]{255, 224, 193, 162, 131, 100, 69, 38, 7, 38, 69, 100, 131, 162, 193, 224, 255};
        loopAlphas = new int[]{255, 224, 193, 162, 131, 100, 69, 38, 7, 38, 69, 100, 131, 162, 193, 224, 255};
        tailAlphas = new int[]{0, 0, 0, 0, 0, 0, 0, 0, 255};
        blinkAlphas = new int[]{255, 0, 255, 0, 255};
    }

}
