/*
 * A segmented ring dial that turns touch drags into an angle and a progress from 0 to 100.
 * onMeasure fits a square and derives the centre, radius and two arc rectangles that onDraw uses,
 * and onTouchEvent converts each drag position into an angle snapped to 2 degrees. setAngle and
 * setProgress keep angle and progress in step, with the updatingFromAngle flag stopping them from
 * calling each other endlessly, and each setProgress call reports to the ProgressChangeListener.
 * In notScrollMode touch is ignored and a plain circle is drawn as well.
 */
package com.pelraro.ledshop.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.SweepGradient;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

import androidx.core.content.ContextCompat;

import com.pelraro.ledshop.AttrIds;
import com.pelraro.ledshop.R;

public class CircularSliderView extends View
{
    /**
     * From touch, angle lands on even values from 0 to 360, measured clockwise from the top;
     * progress is scaled against maxProgress.
     */
    private int angle = 0, maxProgress = 100, progress;
    private Paint arcPaint;
    private RectF arcBounds;
    private SweepGradient sweepGradient;
    private float edgePadding;
    private float radius;
    private int innerRingInset = 5;
    private float innerRadius;
    private float segmentGap;
    private float segmentSweep;
    private int segmentCount;
    private float strokeWidth;
    private float selectedStrokeWidth;
    private int centerX, centerY;
    private boolean touching;
    /**
     * Set by setAngle so the nested setProgress call does not convert progress back into an angle.
     */
    private boolean updatingFromAngle = false;
    private Paint thumbPaint;
    private RectF selectedArcBounds;
    /**
     * Extra pixels beyond the ring radius that still count as touching the ring.
     */
    private float touchSlop = 60;
    private ProgressChangeListener changeListener;
    private boolean notScrollMode = false;
    private int innerRingRadius;

    public CircularSliderView(Context context)
    {
        // Passes no XML attributes, so the attribute lookup has no layout values to read.
        this(context, null, 0);
    }

    public CircularSliderView(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
        // Load attributes
        final TypedArray a = context.obtainStyledAttributes(
                attrs, AttrIds.attrIdsMain, defStyle, 0);
        readAttributes(a);
    }

    private boolean isInsideTouch(float x, float y)
    {
        // Compares the straight-line distance from the centre with radius plus touchSlop, so
        // touches on the ring or just outside it count.
        return (float) Math.sqrt(Math.pow(x - centerX, 2) + Math.pow(y - centerY, 2))
                < radius + touchSlop;
    }

    /**
     * An UNSPECIFIED spec yields 0; AT_MOST and EXACTLY both yield the spec size.
     */
    private int resolveSize(int measureSpec)
    {
        int result = 0;
        int specMode = MeasureSpec.getMode(measureSpec);
        int specSize = MeasureSpec.getSize(measureSpec);

        switch (specMode)
        {
            case MeasureSpec.UNSPECIFIED:
            {
                result = 0;
                break;
            }

            case MeasureSpec.AT_MOST:
            {
                result = Math.max(0, specSize);
                break;
            }

            case MeasureSpec.EXACTLY:
            {
                result = specSize;
                break;
            }
        }

        return result;
    }

    private void readAttributes(TypedArray a)
    {
        // Indices are positions in AttrIds.attrIdsMain; when absent, the stroke widths fall back
        // to 10 dp and 16 dp converted for this screen.
        segmentGap = a.getDimension(6, 1f);
        segmentSweep = a.getDimension(5, 1f);
        strokeWidth = a.getDimension(
                4, TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                        10, getContext().getResources().getDisplayMetrics())
        );
        a.getColor(3, -6250334);
        a.getColor(2, -6052957);
        selectedStrokeWidth = a.getDimension(
                1, TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                        16, getContext().getResources().getDisplayMetrics())
        );
        a.getColor(0, -65536);
        a.recycle();

        arcBounds = new RectF();
        selectedArcBounds = new RectF();

        arcPaint = new Paint();
        arcPaint.setAntiAlias(true);
        arcPaint.setStyle(Paint.Style.STROKE);
        arcPaint.setColor(ContextCompat.getColor(getContext(), R.color.bg_color_17));

        thumbPaint = new Paint();
        thumbPaint.setAntiAlias(true);
        thumbPaint.setStyle(Paint.Style.STROKE);
        thumbPaint.setStrokeWidth(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 7f,
                getContext().getResources().getDisplayMetrics()));
        thumbPaint.setStrokeCap(Paint.Cap.SQUARE);
        thumbPaint.setColor(ContextCompat.getColor(getContext(), R.color.bg_color_17));
        // Truncating division: with the default gap and sweep of 1 each, 360 / 2 gives 180
        // segments, one per 2 degrees, which is the spacing onDraw and the touch snapping assume.
        segmentCount = (int) (360 / (segmentGap + segmentSweep));
        edgePadding = strokeWidth;
    }

    private void updateAngleFromTouch(float x, float y)
    {
        // atan2 with dx first and the inverted dy gives 0 at the top and grows clockwise: a touch
        // straight right of the centre gives 90, straight left gives -90, which the wrap below
        // turns into 270.
        float angle = (float) Math.toDegrees(Math.atan2(x - centerX, centerY - y));
        angle %= 360;
        if (angle < 0)
        {
            angle += 360;
        }
        // snap to even degrees
        float halfSteps = Math.round(angle / 2);
        // Example: 359.5 halves to 179.75, rounds to 180 and gives angle 360, so a full turn
        // reports progress 100.
        setAngle((int) (halfSteps * 2));
        invalidate();
    }

    public boolean dispatchTouchEvent(MotionEvent event)
    {
        // Asked on every event so that a scrolling parent does not take over a drag on the dial.
        getParent().requestDisallowInterceptTouchEvent(true);
        return super.dispatchTouchEvent(event);
    }

    public int getAngle()
    {
        return this.angle;
    }

    public float getInnerRadius()
    {
        return this.innerRadius;
    }

    public int getProgress()
    {
        return this.progress;
    }

    protected void onDraw(Canvas canvas)
    {
        Paint paint;
        RectF bounds;
        // Moves drawArc's zero from the right side to the top, matching the zero used by
        // updateAngleFromTouch.
        canvas.rotate(-90, centerX, centerY);
        if (this.notScrollMode)
        {
            // Without the gradient the arcs use the plain paint colour.
            this.arcPaint.setShader(null);
            canvas.drawCircle(this.centerX, this.centerY, this.innerRingRadius, this.thumbPaint);
        }
        else
        {
            // Built lazily because it needs the centre computed in onMeasure; onLayout clears it
            // when the bounds change so it is rebuilt around the new centre.
            if (this.sweepGradient == null)
            {
                this.sweepGradient = new SweepGradient(this.centerX, this.centerY,
                        ContextCompat.getColor(getContext(), R.color.bg_color_17), ContextCompat.getColor(getContext(), R.color.bg_color_19));
            }
            this.arcPaint.setShader(this.sweepGradient);
        }

        // Each segment spans 2 degrees, so angle / 2 is a segment index; angle 360 gives 180,
        // which equals segmentCount with the defaults and wraps to 0.
        int selectedStart = getAngle() / 2;
        if (selectedStart >= this.segmentCount)
        {
            selectedStart = 0;
        }
        int selectedEnd = selectedStart + 1;
        int currentCount = 0;
        // Rotating by (index + 1) * 2 brings the last segment, whose local start is 358 with the
        // defaults, onto the angle: angle 90 gives index 45, rotation 92, and 358 + 92 = 450,
        // which is 90. The gradient turns with the canvas, so its seam sits at that marker.
        canvas.rotate(selectedEnd * 2, this.centerX, this.centerY);
        while (currentCount < this.segmentCount)
        {
            // the last segment is drawn wider to mark the current position
            if (this.notScrollMode || currentCount != this.segmentCount - 1)
            {
                this.arcPaint.setStrokeWidth(this.strokeWidth);
                paint = this.arcPaint;
                bounds = this.arcBounds;
            }
            else
            {
                this.arcPaint.setStrokeWidth(this.selectedStrokeWidth);
                paint = this.arcPaint;
                bounds = this.selectedArcBounds;
            }
            float step = this.segmentGap + this.segmentSweep;
            float startAngle = currentCount * step;
            canvas.drawArc(bounds, startAngle, this.segmentSweep, false, paint);
            currentCount++;
        }
        super.onDraw(canvas);
    }

    protected void onLayout(boolean changed, int left, int top, int right, int bottom)
    {
        super.onLayout(changed, left, top, right, bottom);
        if (changed)
        {
            this.sweepGradient = null;
        }
    }

    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
        int widthSize = resolveSize(widthMeasureSpec);
        int heightSize = resolveSize(heightMeasureSpec);
        // The view is made square from the shorter side, and both centre coordinates come from
        // that one size.
        int size = widthSize < heightSize ? widthSize : heightSize;
        this.centerX = size / 2;
        this.centerY = size / 2;
        float radius = size / 2 - this.edgePadding;
        this.radius = radius;
        this.innerRadius = radius - this.innerRingInset;
        float left = this.centerX - radius;
        float right = this.centerX + radius;
        float top = this.centerY - radius;
        float bottom = this.centerY + radius;
        // Half the stroke difference: insetting the normal arcs by it gives both arc kinds the
        // same inner edge, at radius minus half selectedStrokeWidth, so the marker only sticks out
        // outward; with 10 and 16 dp strokes the inset is 3 dp.
        float innerGap = (this.selectedStrokeWidth - this.strokeWidth) / 2;
        this.arcBounds.set(left + innerGap, top + innerGap, right - innerGap, bottom - innerGap);
        this.selectedArcBounds.set(left, top, right, bottom);
        this.setMeasuredDimension(size, size);
    }

    public boolean onTouchEvent(MotionEvent event)
    {
        if (this.notScrollMode)
        {
            return false;
        }
        float x = event.getX();
        float y = event.getY();
        int action = event.getAction();
        if (action == MotionEvent.ACTION_DOWN)
        {
            // A gesture that starts away from the ring returns false here, so the view gets no
            // further events for that gesture.
            this.touching = isInsideTouch(x, y);
        }
        else if (action != MotionEvent.ACTION_MOVE)
        {
            // UP ends the gesture without a last angle update; any other action, such as cancel,
            // only reports the current state.
            if (action == MotionEvent.ACTION_UP)
            {
                this.touching = false;
            }
            else
            {
                return this.touching;
            }
        }
        if (this.touching)
        {
            updateAngleFromTouch(x, y);
        }

        return this.touching;
    }

    public void setAngle(int angle)
    {
        this.angle = angle;
        this.updatingFromAngle = true;
        // The * 100 / 100 pair cancels, leaving angle / 360 * 100 rounded: angle 90 gives progress
        // 25, angle 360 gives 100.
        int newProgress = Math.round(angle / 360.0f * 100.0f / 100.0f * 100.0f);
        setProgress(newProgress);
    }

    /**
     * Only used for the plain circle that onDraw draws in notScrollMode.
     */
    public void setInnerRingRadius(int radius)
    {
        this.innerRingRadius = radius;
    }

    /**
     * Also stops touch handling, since onTouchEvent returns false in this mode.
     */
    public void setNotScrollMode(boolean notScrollMode)
    {
        this.notScrollMode = notScrollMode;
        invalidate();
    }

    public void setOnChangeListener(ProgressChangeListener listener)
    {
        this.changeListener = listener;
    }

    public void setProgress(int progress)
    {
        if (this.progress != progress)
        {
            this.progress = progress;
            if (!this.updatingFromAngle)
            {
                // Integer steps: progress 33 gives 3300 / 100 = 33, then 33 * 360 / 100 = 118
                // degrees, which setAngle maps back to 33, so the nested setProgress sees no
                // change.
                int newAngle = ((this.progress * 100) / this.maxProgress) * 360 / 100;
                setAngle(newAngle);
            }
        }
        // Cleared also when the progress did not change, so the next outside call moves the ring.
        this.updatingFromAngle = false;
        // The listener is called even when progress did not change; an outside setProgress that
        // changes the value reaches it twice, once from the nested setAngle call and once here.
        if (this.changeListener != null)
        {
            this.changeListener.onProgressChanged(this, getProgress(), this.angle);
        }
    }

    public interface ProgressChangeListener
    {
        void onProgressChanged(CircularSliderView view, int progress, int angle);
    }
}
