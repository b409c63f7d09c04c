/*
 * A square dial that draws a ring of short arc segments, a thinner ring inside it and, in mode 0,
 * a knob the user drags to pick a segment. onMeasure fixes the center and three drawing
 * rectangles, onDraw paints from the current angle, and touches, stepAngle, setSegmentIndex and
 * setProgress all change that angle through setAngle. setAngle and setProgress call each other,
 * with suppressAngleUpdate stopping the loop, and every setProgress run ends by passing progress
 * and angle to the registered listener. Angles count clockwise from the top, touch and stepping
 * move them in 2-degree steps, and angle / 2 is the segment index; modes 1 to 3 change the
 * coloring and only mode 0 accepts touch.
 */
package com.pelraro.ledshop.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RadialGradient;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.SweepGradient;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

import androidx.core.content.ContextCompat;

import com.pelraro.ledshop.AttrIds;
import com.pelraro.ledshop.R;
import com.pelraro.ledshop.device.DebugLog;
import com.pelraro.ledshop.device.StatusCache;

/**
 * 自定义圆形仪表盘
 */
public class CircleDial extends View {

    /**
     * Set in onMeasure from the final square size. The sweep gradient, the touch math and the knob
     * position all use this center.
     */
    private int centerX;
    /**
     * Always equal to centerX, since onMeasure makes the view square.
     */
    private int centerY;

    /**
     * 线条宽度
     */
    private float strokeWidth;
    /**
     * 拖动点的外半径
     */
    private float knobRadius;
    /**
     * 内圆半径
     */
    private float knobInnerRadius;
    /**
     * 定制圆环半径和选择图标半径差值
     */
    private float ringPadding;
    /**
     * 外圈的半径
     */
    private float outerRadius;
    /**
     * 内圈的半径
     */
    private float innerRadius;
    /**
     * 内圈距离外圈的距离
     */
    private int innerInset;
    /**
     * 触摸判断的阈值
     */
    private float touchSlop;

    /**
     * Color of unmarked segments after the selected one in mode 0; read from attribute index 3.
     */
    private int idleColor;
    /**
     * Plain color of lit segments whenever the sweep shader is off, as in modes 1 to 3 or on
     * marked segments.
     */
    private int activeColor;
    // 渐变色的颜色
    private int gradientEndColor;
    /**
     * Used as degrees, although read as a dimension: spacing plus length is the angular pitch of
     * the segment ring.
     */
    private float segmentSpacing;
    private float segmentLength;
    /**
     * Margin between the view edge and segmentRect; set equal to strokeWidth.
     */
    private float edgeInset;
    // 已标记分段的颜色
    private int markedColor;
    /**
     * Stroke of the selected segment in modes 0 and 3, wider than strokeWidth.
     */
    private float highlightStrokeWidth;
    /**
     * Shared by every lit segment; onDraw changes its shader, color and width per segment, so each
     * step resets what the one before it changed.
     */
    private Paint arcPaint;

    /**
     * Built lazily in onDraw around the current center and dropped in onLayout when bounds change,
     * so it is rebuilt there.
     */
    private SweepGradient sweepShader;
    private Paint trackPaint;
    /**
     * Rectangles filled in onMeasure: arcRect for normal segments, ringRect for the inner ring and
     * the knob path, segmentRect for the wider selected segment.
     */
    private RectF arcRect;
    private RectF ringRect;
    private RectF segmentRect;
    private Paint ringPaint;
    private Paint outerRingPaint;
    private Paint knobPaint;
    private RadialGradient knobShader;
    /**
     * Knob angle in degrees clockwise from the top; touch can leave it at 360, which onDraw and
     * stepAngle treat as 0.
     */
    private int angle = 0;
    private int segmentCount;
    /**
     * 监听器
     */
    private OnDialChangeListener listener;
    /**
     * Only used to turn an outside progress value into an angle.
     */
    private int maxProgress = 100;
    /**
     * 进度值
     */
    private int progress;
    /**
     * 标记设置角度的更新
     */
    private boolean suppressAngleUpdate;
    /**
     * 当前圆环模式
     */
    private int circleMode = 0;

    /**
     * True from an ACTION_DOWN inside the touch band until ACTION_UP; only while it is set do
     * touches move the knob.
     */
    private boolean dragging;

    public CircleDial(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CircleDial(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // 可触摸的范围
        touchSlop = 60;
        
        this.innerInset = 5;
        // 把自定义的属性集做成可以用通用接口使用的属性集
        TypedArray attributes = context.obtainStyledAttributes(attrs, AttrIds.attrIdsMain, defStyleAttr, 0);
        // readAttributes recycles the TypedArray, so it must not be used after this call.
        readAttributes(attributes);
    }

    /**
     * 触摸位置是否在内外圈之间
     */
    private boolean isInsideRing(float x, float y) {
        // With a 300 px view at density 1 the ring radius is 124.5, the band radii 131.5 and
        // 117.5, and the 60 px slop accepts touches from 57.5 to 191.5 px out.
        float distance = (float) Math.sqrt(Math.pow(x - centerX, 2) + Math.pow(y - centerY, 2));
        return distance < outerRadius + touchSlop && distance > innerRadius - touchSlop;
    }

    /**
     * Only EXACTLY and AT_MOST keep the offered size; UNSPECIFIED gives 0, and onMeasure then
     * makes the whole dial 0 by 0.
     */
    private int measureSize(int measureSpec) {
        int mode = MeasureSpec.getMode(measureSpec);
        int size = MeasureSpec.getSize(measureSpec);
        switch (mode) {
            case MeasureSpec.AT_MOST:
                size = Math.max(0, size);
                break;
            case MeasureSpec.UNSPECIFIED:
                size = 0;
                break;
            case MeasureSpec.EXACTLY:
                break;
            default:
                size = 0;
                break;
        }
        return size;
    }

    /**
     * 从属性集中读取属性值并初始化画笔
     */
    private void readAttributes(TypedArray a) {
        // Indices are positions in AttrIds.attrIdsMain; missing values fall back to 1 px for
        // spacing and length, 11 dp for the stroke and 16 dp for the highlight.
        segmentSpacing = a.getDimension(6, 1);
        segmentLength = a.getDimension(5, 1);

        strokeWidth = a.getDimension(4, TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 11, getContext().getResources().getDisplayMetrics()));
        idleColor = a.getColor(3, 0xFFA0A0A2);
        a.getColor(2, 0xFFA3A3A3);
        highlightStrokeWidth = a.getDimension(1, TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16, getContext().getResources().getDisplayMetrics()));
        a.getColor(0, 0xFFFF0000);
        // Recycled once the last attribute is read; nothing below uses the array.
        a.recycle();
        // 扇形和定制环的渐变中心色
        activeColor = ContextCompat.getColor(getContext(), R.color.bg_color_17);
        // 扇形和定制环的渐变外色
        gradientEndColor = ContextCompat.getColor(getContext(), R.color.bg_color_19);
        // 已标记分段的颜色
        markedColor = ContextCompat.getColor(getContext(), R.color.bg_color_22);

        arcRect = new RectF();
        ringRect = new RectF();
        segmentRect = new RectF();

        arcPaint = new Paint();
        arcPaint.setAntiAlias(true);
        arcPaint.setStyle(Paint.Style.STROKE);
        arcPaint.setStrokeWidth(strokeWidth);
        arcPaint.setColor(activeColor);

        trackPaint = new Paint();
        trackPaint.setAntiAlias(true);
        trackPaint.setStyle(Paint.Style.STROKE);
        trackPaint.setColor(idleColor);
        trackPaint.setStrokeWidth(strokeWidth);

        ringPaint = new Paint();
        ringPaint.setAntiAlias(true);
        ringPaint.setStyle(Paint.Style.STROKE);
        ringPaint.setStrokeWidth(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 7, getContext().getResources().getDisplayMetrics()));
        ringPaint.setStrokeCap(Paint.Cap.BUTT);
        // 取的渐变起始色
        ringPaint.setColor(activeColor);

        // 定制圆环
        outerRingPaint = new Paint();
        outerRingPaint.setAntiAlias(true);
        outerRingPaint.setStrokeWidth(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4, getContext().getResources().getDisplayMetrics()));
        outerRingPaint.setStyle(Paint.Style.STROKE);
        outerRingPaint.setColor(ContextCompat.getColor(getContext(), R.color.bg_color_20));

        knobPaint = new Paint();
        knobPaint.setAntiAlias(true);

        // With the defaults of 1 and 1 this gives 180 segments, one every 2 degrees, which is the
        // pitch that angle / 2 as a segment index assumes.
        segmentCount = (int) (360 / (segmentSpacing + segmentLength));
        // With the default widths the selected stroke, 8 dp on each side of its path, stays inside
        // this 11 dp margin.
        edgeInset = strokeWidth;

        // 初始化选择图标的内外半径和定制圆环半径和选择图标半径差值
        knobInnerRadius = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 7, getContext().getResources().getDisplayMetrics());
        knobRadius = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12, getContext().getResources().getDisplayMetrics());
        ringPadding = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 23, getContext().getResources().getDisplayMetrics());
    }

    /**
     * 更新触摸手势产生的角度
     *
     * @param touchX 触摸点x坐标
     * @param touchY 触摸点y坐标
     */
    private void updateAngleFromTouch(float touchX, float touchY) {
        // Screen y grows downward, so deltaY is flipped to make up positive.
        float deltaX = touchX - centerX;
        float deltaY = centerY - touchY;

        // atan2 takes x first, so the angle is measured from straight up and grows clockwise: a
        // touch right of center gives 90, below 180, left -90.
        float degrees = (float) Math.toDegrees(Math.atan2(deltaX, deltaY));
        float value = degrees % 360;

        // 负值处理
        if (value < 0) {
            // -90 becomes 270, keeping the result in 0..360.
            value += 360;
        }

        // Rounds to the nearest even degree; 359 rounds to 360, which onDraw shows as segment 0.
        float snappedValue = Math.round(value / 2.0f) * 2; // 2度吸附

        setAngle((int) snappedValue);
        // setAngle has already updated progress and told the listener; this only schedules a
        // redraw.
        invalidate();
    }

    /**
     * 角度变化
     *
     * @param dir 方向
     * @return 圆点移动后的位置
     */
    public int stepAngle(int dir) {
        // dir 1 steps clockwise, 358 to 0 and 360 (shown as 0) to 2; dir 2 steps back, 0 to 358. Any
        // other value keeps the angle but still runs setAngle and notifies the listener.
        if (1 == dir)
            angle = (angle + 2) >= 360 ? angle + 2 - 360 : angle + 2;
        else if (2 == dir)
            angle = (angle - 2) < 0 ? 358 : angle - 2;
        DebugLog.printTagged("angle", "angle: " + angle);
        this.setAngle(angle);
        invalidate();
        // Returns the segment index: angle 88 gives 44, and 360 gives 0.
        return angle == 360 ? 0 : angle / 2;
    }

    /**
     * Index 44 selects angle 88, and any index of 180 or more lands on 0; goes through setAngle,
     * so progress and the listener update too.
     */
    public void setSegmentIndex(int index) {
        int target = index * 2;
        
        angle = target >= 360 ? 0 : target;
        this.setAngle(angle);
        invalidate();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Asks the parent chain not to intercept, on every event, so a scrolling parent cannot
        // take over a drag on the dial.
        getParent().requestDisallowInterceptTouchEvent(true);
        return super.dispatchTouchEvent(ev);
    }

    /**
     * Mode 0 is the draggable selector; 1, 2 and 3 draw without the sweep gradient and ignore
     * touch. With needRedraw false the new mode shows only at the next redraw.
     */
    public void setCircleMode(int mode, boolean needRedraw) {
        this.circleMode = mode;
        if (needRedraw)
            invalidate();
    }

    public int getAngle() {
        return this.angle;
    }

    public int getCurCircleMode() {
        return this.circleMode;
    }

    /**
     * Valid only after onMeasure, where it is set to the ring radius minus knobInnerRadius.
     */
    public float getInnerRadius() {
        return innerRadius;
    }

    public int getProgress() {
        return this.progress;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Modes 1 to 3 paint lit segments and the ring in flat colors; mode 0 and any other value
        // use the sweep gradient.
        if (circleMode == 1 || circleMode == 2 || circleMode == 3) {
            arcPaint.setShader(null);
            ringPaint.setShader(null);
        } else {
            // Created here because the center is only known after measuring.
            if (sweepShader == null) {
                sweepShader = new SweepGradient(centerX, centerY, activeColor, gradientEndColor);
            }
            arcPaint.setShader(sweepShader);
            ringPaint.setShader(sweepShader);
        }
        // 顶部冲0度开始
        canvas.rotate(-90, centerX, centerY);
        // Full background ring on ringRect, beneath the inner ring drawn later.
        canvas.drawArc(ringRect, 0, 360, false, outerRingPaint);
        int activeSegmentIndex = getAngle() / 2;
        // Angle 360 gives index 180, one past the last of the 180 default segments, so it wraps to
        // 0.
        if (activeSegmentIndex >= segmentCount)
            activeSegmentIndex = 0;
        // With the defaults segment i starts at 2i degrees and is 1 degree long.
        for (int i = 0; i < segmentCount; i++) {
            // Only mode 0 leaves segments after the selected one unlit; other modes light them
            // all.
            if (circleMode == 0 && i > activeSegmentIndex) {
                // StatusCache numbers segments from 1, hence i + 1.
                if ((circleMode == 3 || circleMode == 0) && StatusCache.getInstance().isMarkedMode(getContext(), i + 1))
                    trackPaint.setColor(markedColor);
                else
                    trackPaint.setColor(idleColor);
                canvas.drawArc(arcRect, i * (segmentSpacing + segmentLength), segmentLength, false, trackPaint);
            } else {
                // A marked segment drops the shader so its flat color shows; in mode 0 the sweep
                // shader is put back for the next unmarked lit segment.
                if ((circleMode == 3 || circleMode == 0) && StatusCache.getInstance().isMarkedMode(getContext(), i + 1)) {
                    arcPaint.setShader(null);
                    arcPaint.setColor(markedColor);
                } else {
                    if (circleMode == 0)
                        arcPaint.setShader(sweepShader);
                    arcPaint.setColor(activeColor);
                }
                // The selected segment is drawn on segmentRect with the wider stroke so it stands
                // out from its neighbours.
                if ((circleMode == 3 || circleMode == 0) && i == activeSegmentIndex) {
                    arcPaint.setStrokeWidth(highlightStrokeWidth);
                    canvas.drawArc(segmentRect, i * (segmentSpacing + segmentLength), segmentLength, false, arcPaint);
                    // Restored at once because arcPaint is reused for the following segments.
                    arcPaint.setStrokeWidth(strokeWidth);
                } else {
                    canvas.drawArc(arcRect, i * (segmentSpacing + segmentLength), segmentLength, false, arcPaint);
                }
            }
        }

        // circleMode 为 0 时绘制进度弧和拖动点，否则绘制整圈
        if (circleMode != 0)
            canvas.drawArc(ringRect, 0, 360, false, ringPaint);
        else {
            // Arc and knob end just after the selected segment: angle 88 gives index 44 and a
            // 90-degree sweep.
            canvas.drawArc(ringRect, 0, (activeSegmentIndex + 1) * 2, false, ringPaint);
            float ringR = ringRect.width() / 2f;
            // cos and sin work in the rotated canvas, so a 90-degree sweep puts the knob at 3
            // o'clock on screen.
            float knobX = (float) (centerX + ringR * Math.cos(Math.toRadians((activeSegmentIndex + 1) * 2)));
            float knobY = (float) (centerY + ringR * Math.sin(Math.toRadians((activeSegmentIndex + 1) * 2)));

            // Rebuilt every frame because the gradient center follows the knob.
            knobShader = new RadialGradient(knobX, knobY, this.knobRadius, 0xAA2A9DE6, 0x165278, Shader.TileMode.CLAMP);
            // 省略点的外半径
            knobPaint.setColor(ContextCompat.getColor(getContext(), R.color.bg_color_18));
            knobPaint.setShader(knobShader);
            canvas.drawCircle(knobX, knobY, this.knobRadius, knobPaint);

            // 省略点的内半径
            knobPaint.setColor(0xFFFFFFFF);
            // Shader cleared so the inner circle is flat white.
            knobPaint.setShader(null);
            knobPaint.setAlpha(255);
            canvas.drawCircle(knobX, knobY, this.knobInnerRadius, knobPaint);
        }

        super.onDraw(canvas);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (changed) {
            // The sweep gradient holds the old center, so a bounds change makes onDraw rebuild it.
            sweepShader = null;
        }
    }

    /**
     * 测量
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = measureSize(widthMeasureSpec);
        int height = measureSize(heightMeasureSpec);

        // The smaller side wins, so a 400 by 300 spec measures 300 by 300.
        int size = Math.min(width, height);

        centerX = size / 2;
        centerY = size / 2;

        // At density 1 with size 300: 150 - 11 = 139.
        float radius = (size / 2) - edgeInset;
        outerRadius = radius;
        innerRadius = radius - innerInset;

        float left = centerX - radius;
        float right = centerX + radius;
        float top = centerY - radius;
        float bottom = centerY + radius;

        // (16 - 11) / 2 = 2.5; shrinking arcRect by this gives normal and selected segments the
        // same inner edge, 136.5 - 5.5 = 139 - 8 = 131.
        float offset = (highlightStrokeWidth - strokeWidth) / 2f;

        arcRect.set(left + offset, top + offset, right - offset, bottom - offset);
        float ringInset = ringPadding;
        // ringPadding of 23 plus 2.5 leaves a ring radius of 124.5 in the example.
        ringRect.set(left + ringInset + offset, top + ringInset + offset, right - ringInset - offset, bottom - ringInset - offset);
        segmentRect.set(left, top, right, bottom);
        // The touch band follows the inner ring rather than the segments: 124.5 plus and minus 7
        // gives 131.5 and 117.5, replacing the values set above.
        outerRadius = ringRect.width() / 2f + knobInnerRadius;
        innerRadius = ringRect.width() / 2f - knobInnerRadius;
        setMeasuredDimension(size, size);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Outside mode 0 the view declines the gesture, so it gets no further events of it.
        if (circleMode != 0)
            return false;
        float x = event.getX();
        float y = event.getY();

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // A down outside the band returns false, so the rest of that gesture is not
                // delivered.
                dragging = isInsideRing(x, y);
                break;
            case MotionEvent.ACTION_MOVE:
                break;
            case MotionEvent.ACTION_UP:
                // Cleared before the check below, so lifting the finger does not move the knob
                // again.
                dragging = false;
                break;
            default:
                // Cancel and other actions neither move the knob nor change dragging.
                return dragging;
        }

        if (dragging) {
            updateAngleFromTouch(x, y);
        }

        return dragging;
    }

    /**
     * 设置角度值
     */
    public void setAngle(int angle) {
        this.angle = angle;
        // Tells setProgress this progress comes from an angle, so it must not recompute the angle.
        suppressAngleUpdate = true;
        // Equals round(angle / 360 * 100): 90 gives 25, 2 gives 1, 360 gives 100.
        int progress = Math.round((angle / 360f * 100) / 100 * 100);
        setProgress(progress);
    }

    public void setOnChangeListener(OnDialChangeListener listener) {
        this.listener = listener;
    }

    /**
     * 设置进度
     */
    public void setProgress(int progress) {
        // A repeated value skips the angle update but still reaches the listener.
        if (this.progress != progress) {
            this.progress = progress;

            if (!suppressAngleUpdate) {
                // Integer math: progress 33 gives 33 * 360 / 100 = 118. The nested setAngle calls
                // back here with 33, now unchanged, so recursion stops after one level and the
                // listener runs for both levels.
                int angle = (progress * 100 / this.maxProgress) * 360 / 100;
                setAngle(angle);
            }
        }
        // Cleared also when the progress did not change, so the next outside call moves the knob.
        suppressAngleUpdate = false;

        if (listener != null) {
            // Passes the field angle, not a value derived from progress.
            listener.onDialChanged(this, getProgress(), angle);
        }
    }

    /**
     * Called from every setProgress, including those caused by touch, stepping and setSegmentIndex
     * through setAngle.
     */
    public interface OnDialChangeListener {

        /**
         * 监听器回调函数
         *
         * @param dial    view
         * @param progress 进度
         * @param angle 角度
         */
        void onDialChanged(CircleDial dial, int progress, int angle);
    }
}
