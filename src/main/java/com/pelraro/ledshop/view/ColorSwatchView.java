/*
 * A colour swatch drawn as a rounded rectangle filled with its colour, which adds a border stroke
 * in the same colour when selected. onMeasure sizes the fill and border rectangles from the
 * measure specs, and setColor and setSelected update the paints or the flag and then redraw.
 */
package com.pelraro.ledshop.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.TypedValue;
import android.view.View;

import com.pelraro.ledshop.device.CommonUtils;

public class ColorSwatchView extends View
{
    private Paint borderPaint;
    private float borderWidth;
    private RectF borderBounds;
    private int color;
    private float corner;
    private Paint fillPaint;
    private RectF fillBounds;
    private boolean selected;

    public ColorSwatchView(Context context)
    {
        super(context);
        this.selected = false;
        this.color = -65536;
        init();
    }

    private void init()
    {
        // Border width and corner radius are fixed dp values converted to pixels for the current
        // screen.
        this.borderWidth = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 6,
                getContext().getResources().getDisplayMetrics());
        this.corner = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2,
                getContext().getResources().getDisplayMetrics());
        this.fillBounds = new RectF();
        this.borderBounds = new RectF();
        this.fillPaint = new Paint();
        this.fillPaint.setAntiAlias(true);
        this.borderPaint = new Paint();
        this.borderPaint.setAntiAlias(true);
        this.borderPaint.setStyle(Paint.Style.STROKE);
        this.borderPaint.setStrokeWidth(this.borderWidth);
    }

    public int getColor()
    {
        return this.color;
    }

    protected void onDraw(Canvas canvas)
    {
        super.onDraw(canvas);
        canvas.drawRoundRect(this.fillBounds, this.corner, this.corner, this.fillPaint);
        if (this.selected)
        {
            canvas.drawRoundRect(this.borderBounds, this.corner, this.corner, this.borderPaint);
        }
    }

    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        // These sizes come from CommonUtils.measureSize, while the measured dimension stays
        // whatever super.onMeasure set.
        int width = CommonUtils.measureSize(widthMeasureSpec);
        int height = CommonUtils.measureSize(heightMeasureSpec);

        // The fill is inset by the full border width and the border line by half of it, so the
        // centred stroke covers from the view edge to the fill edge: a 12 px border on a 100 px
        // view gives a fill from 12 to 88 and border lines at 6 and 94, spanning 0 to 12 and 88 to
        // 100.
        this.fillBounds.set(this.borderWidth, this.borderWidth,
                ((float) width) - this.borderWidth, ((float) height) - this.borderWidth);
        this.borderBounds.set(this.borderWidth / 2, this.borderWidth / 2,
                ((float) width) - (this.borderWidth / 2), ((float) height) - (this.borderWidth / 2));
    }

    /**
     * Routed to setColor, so the colour fills the rounded shape instead of becoming the view's
     * background.
     */
    public void setBackgroundColor(int color)
    {
        setColor(color);
    }

    public void setColor(int color)
    {
        this.color = color;
        this.fillPaint.setColor(color);
        this.borderPaint.setColor(this.color);
        invalidate();
    }

    /**
     * Replaces View.setSelected without calling it; only this flag and the redraw change.
     */
    public void setSelected(boolean selected)
    {
        this.selected = selected;
        invalidate();
    }
}
