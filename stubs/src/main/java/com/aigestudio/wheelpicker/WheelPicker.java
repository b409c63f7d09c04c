// Stand-in for the WheelPicker view of the aigestudio wheel picker library: a small wheel whose
// items come from the layout's android:entries; tapping its upper or lower half moves the
// selection by one and reports it to the OnItemSelectedListener.
package com.aigestudio.wheelpicker;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

/**
 * A View that draws the selected item with its two neighbours and moves one step per tap on its
 * upper or lower half, reporting each step to the listener. Unlike the library wheel, it has no
 * drag, fling or scroll animation, and it takes its items from android:entries rather than the
 * library's own data attribute or setData.
 */
public class WheelPicker extends View {

    public interface OnItemSelectedListener {
        void onItemSelected(WheelPicker picker, Object data, int position);
    }

    private CharSequence[] items = new CharSequence[0];
    private int selectedPosition = 0;
    private OnItemSelectedListener listener;
    private final Paint selectedPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint neighbourPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public WheelPicker(Context context) {
        this(context, null);
    }

    public WheelPicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.obtainStyledAttributes(attrs, new int[]{android.R.attr.entries});
        CharSequence[] entries = a.getTextArray(0);
        a.recycle();
        if (entries != null) {
            items = entries;
        }
        float textSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 16,
                getResources().getDisplayMetrics());
        selectedPaint.setTextSize(textSize);
        selectedPaint.setColor(Color.WHITE);
        selectedPaint.setTextAlign(Paint.Align.CENTER);
        selectedPaint.setFakeBoldText(true);
        neighbourPaint.setTextSize(textSize * 0.85f);
        neighbourPaint.setColor(Color.GRAY);
        neighbourPaint.setTextAlign(Paint.Align.CENTER);
    }

    public void setOnItemSelectedListener(OnItemSelectedListener listener) {
        this.listener = listener;
    }

    /** Shows the item at position without telling the listener. */
    public void setSelectedItemPosition(int position) {
        if (items.length == 0) {
            return;
        }
        selectedPosition = Math.max(0, Math.min(position, items.length - 1));
        invalidate();
    }

    public int getCurrentItemPosition() {
        return selectedPosition;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        float widest = 0;
        for (CharSequence item : items) {
            widest = Math.max(widest, selectedPaint.measureText(item.toString()));
        }
        int width = (int) widest + getPaddingLeft() + getPaddingRight();
        int height = (int) (rowHeight() * 3) + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    private float rowHeight() {
        return selectedPaint.getTextSize() * 1.8f;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (items.length == 0) {
            return;
        }
        float x = getWidth() / 2f;
        float centreY = getHeight() / 2f;
        float row = rowHeight();
        float baseline = centreY - (selectedPaint.descent() + selectedPaint.ascent()) / 2;
        canvas.drawText(items[selectedPosition].toString(), x, baseline, selectedPaint);
        if (selectedPosition > 0) {
            canvas.drawText(items[selectedPosition - 1].toString(), x, baseline - row, neighbourPaint);
        }
        if (selectedPosition < items.length - 1) {
            canvas.drawText(items[selectedPosition + 1].toString(), x, baseline + row, neighbourPaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            return false;
        }
        if (event.getAction() == MotionEvent.ACTION_UP) {
            // The upper half selects the previous item, the lower half the next one.
            int step = event.getY() < getHeight() / 2f ? -1 : 1;
            int position = selectedPosition + step;
            if (position >= 0 && position < items.length) {
                selectedPosition = position;
                invalidate();
                if (listener != null) {
                    listener.onItemSelected(this, items[position], position);
                }
            }
            performClick();
        }
        return true;
    }
}
