/*
 * Draws a square in the global background colour combined by XOR with a filled circle inscribed in
 * it, sized to the shorter side and anchored top-left. The shape is rendered into a cached bitmap,
 * and a new bitmap is drawn only when the measured size changes.
 */
package com.pelraro.ledshop.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import androidx.core.content.ContextCompat;

import com.pelraro.ledshop.R;
import com.pelraro.ledshop.device.CommonUtils;

public class SquareCircleView extends View
{
    private Paint bitmapPaint;
    private RectF bounds;
    private Bitmap bufBitmap;
    private Paint circlePaint;
    private int edge;
    private Paint xorPaint;

    public SquareCircleView(Context context)
    {
        super(context);
        init();
    }

    public SquareCircleView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        init();
    }

    private void init()
    {
        this.bitmapPaint = new Paint();
        this.xorPaint = new Paint();
        this.xorPaint.setAntiAlias(true);
        this.xorPaint.setColor(ContextCompat.getColor(getContext(), R.color.global_background));
        PorterDuffXfermode xor = new PorterDuffXfermode(PorterDuff.Mode.XOR);
        this.xorPaint.setXfermode(xor);
        this.circlePaint = new Paint();
        this.circlePaint.setAntiAlias(true);
        this.bounds = new RectF();
    }

    @Override
    protected void onDraw(Canvas canvas)
    {
        super.onDraw(canvas);
        int w = getMeasuredWidth();
        int h = getMeasuredHeight();
        // Rebuilt only when the size changes; a zero width or height would make createBitmap
        // throw.
        if (this.bufBitmap == null || this.bufBitmap.getWidth() != w || this.bufBitmap.getHeight() != h)
        {
            this.bufBitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
            Canvas canvasTemp = new Canvas(this.bufBitmap);
            // The circle uses the default paint, which is opaque black, and fits the square of
            // side edge.
            canvasTemp.drawCircle(this.edge / 2, this.edge / 2, this.edge / 2, this.circlePaint);
            // XOR keeps each shape only where the other is absent, so with an opaque background
            // colour the square's corners show that colour and the circle's area becomes
            // transparent, letting what is behind the view show through.
            canvasTemp.drawRect(this.bounds, this.xorPaint);
        }
        canvas.drawBitmap(this.bufBitmap, 0.0f, 0.0f, this.bitmapPaint);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
        int w = CommonUtils.measureSize(widthMeasureSpec);
        int h = CommonUtils.measureSize(heightMeasureSpec);
        // The shorter side sets the square, so the rest of a wide or tall view stays empty.
        this.edge = w > h ? h : w;
        this.bounds.set(0.0f, 0.0f, (float) this.edge, (float) this.edge);
        setMeasuredDimension(w, h);
    }
}
