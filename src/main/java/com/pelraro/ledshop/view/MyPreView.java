package com.pelraro.ledshop.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * LED strip preview: one row of colours drawn as equal cells across the view's width.
 */
public class MyPreView extends View {
    private int[] ledColors = new int[0];
    private Paint ledPaint;

    public MyPreView(Context context) {
        super(context);
        init();
    }

    public MyPreView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        ledPaint = new Paint();
        ledPaint.setAntiAlias(true);
        ledPaint.setStyle(Paint.Style.FILL);
    }

    /**
     * Takes the one-row region at (x, y) of width pixels from colors, whose rows are stride
     * entries long and start at offset, like Bitmap.getPixels.
     */
    public void setPixelColors(int[] colors, int offset, int stride, int x, int y, int width) {
        int start = offset + y * stride + x;
        // A row shorter than width gives only as many LEDs as it holds.
        int count = colors == null ? 0 : Math.max(0, Math.min(width, colors.length - start));
        ledColors = new int[count];
        if (count > 0) {
            System.arraycopy(colors, start, ledColors, 0, count);
        }
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int count = ledColors.length;
        if (count == 0) {
            return;
        }
        float left = getPaddingLeft();
        float top = getPaddingTop();
        float bottom = getHeight() - getPaddingBottom();
        float cell = (getWidth() - left - getPaddingRight()) / count;
        // A fifth of each cell is left as the gap between neighbouring LEDs.
        float led = cell * 0.8f;
        for (int i = 0; i < count; i++) {
            ledPaint.setColor(ledColors[i]);
            float l = left + i * cell;
            canvas.drawRect(l, top, l + led, bottom, ledPaint);
        }
    }
}
