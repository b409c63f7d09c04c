package com.pelraro.ledshop.view;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.TextView;

/**
 * One round cell of RecordHistoryLo, showing its record number centred (or nothing when empty).
 * RecordHistoryLo sizes it.
 */
public class RecordCell extends TextView {

    public RecordCell(Context context) {
        super(context);
        init(context);
    }

    public RecordCell(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        setGravity(Gravity.CENTER);
        setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        // A thin grey circle marks the cell, also while it is empty.
        GradientDrawable outline = new GradientDrawable();
        outline.setShape(GradientDrawable.OVAL);
        outline.setStroke((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1,
                context.getResources().getDisplayMetrics()), 0xFFA0A0A2);
        setBackground(outline);
    }
}
