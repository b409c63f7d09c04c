/*
 * Grid of twelve RecordCell children, six per row in two rows, of which the first itemCount are
 * labelled 1 to itemCount. Click listeners are bound once at construction with each child's fixed
 * position. A click on a labelled cell records it as selectedIndex and reports it to the
 * ItemClickCallback, while clicks on unlabelled cells are ignored. onMeasure sizes every cell to a
 * fixed square and onLayout centres the six-column block horizontally.
 */
package com.pelraro.ledshop.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;

import com.pelraro.ledshop.device.CommonUtils;

public class RecordHistoryLo extends ViewGroup
{
    public interface ItemClickCallback
    {
        void onItemClick(View view, int i);
    }

    private class ChildClickListener implements OnClickListener
    {
        private int position;

        ChildClickListener(int position)
        {
            this.position = position;
        }

        public void onClick(View v)
        {
            // Cells at or beyond itemCount carry no label, so clicks on them change nothing.
            if (RecordHistoryLo.this.itemCount > position)
            {
                RecordHistoryLo.this.selectedIndex = position;
                if (RecordHistoryLo.this.onItemClickListener != null)
                {
                    RecordHistoryLo.this.onItemClickListener.onItemClick(v, position);
                }
            }
        }
    }

    private int cellSize;
    private float horizontalGap;
    private int itemCount;
    private ItemClickCallback onItemClickListener;
    /**
     * -1 means no selection; clearItems and setItemCount leave this value as it is.
     */
    private int selectedIndex = -1;
    private float verticalGap;

    public RecordHistoryLo(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        init(context);
    }

    private void bindClickListeners()
    {
        int n = getChildCount();
        for (int i = 0; i < n; i++)
        {
            getChildAt(i).setOnClickListener(new ChildClickListener(i));
        }
    }

    private void init(Context context)
    {
        // Twelve cells fill exactly the two rows of six that onMeasure and onLayout allow for, and
        // setItemCount accepts no more than 12.
        for (int i = 0; i < 12; i++)
        {
            addView(new RecordCell(context));
        }
        this.horizontalGap = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                15.0f, context.getResources().getDisplayMetrics());
        this.verticalGap = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                10.0f, context.getResources().getDisplayMetrics());
        this.cellSize = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                30.0f, context.getResources().getDisplayMetrics());
        bindClickListeners();
        this.itemCount = 0;
    }

    private void setChildWithContent(int index)
    {
        ((RecordCell) getChildAt(index)).setText(String.valueOf(index + 1));
    }

    public void clearItems()
    {
        // When itemCount is already 0, the labels are not touched.
        if (this.itemCount > 0)
        {
            this.itemCount = 0;
            int n = getChildCount();
            for (int i = 0; i < n; i++)
            {
                ((RecordCell) getChildAt(i)).setText("");
            }
        }
    }

    public int getItemCount()
    {
        return this.itemCount;
    }

    public int getCurSelectedIndex()
    {
        return this.selectedIndex;
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b)
    {
        int measuredWidth = getWidth();
        int paddingLeft = getPaddingLeft();
        int paddingRight = getPaddingRight();
        int paddingTop = getPaddingTop();
        // Left offset that centres a row of 6 cells and 5 gaps inside the padding: with 30 px
        // cells, 15 px gaps and a 355 px width without padding, the row is 255 px wide and the
        // offset is 50.
        int xStart = (int) ((measuredWidth - ((6 * this.cellSize) + (5.0f * this.horizontalGap)) - paddingLeft - paddingRight) / 2.0f);
        int n = getChildCount();
        for (int i = 0; i < n; i++)
        {
            View child = getChildAt(i);
            int childWidth = child.getMeasuredWidth();
            int measuredHeight = child.getMeasuredHeight();
            // Column i % 6 and row i / 6: child 7 sits in column 1 of row 1, at x = 50 + 45 = 95
            // in the example above.
            int xi = (int) (paddingLeft + xStart + ((i % 6) * (this.cellSize + this.horizontalGap)));
            // Row spacing uses the child's measured height, which onMeasure sets to cellSize.
            int yi = (int) (paddingTop + ((i / 6) * (measuredHeight + this.verticalGap)));
            child.layout(xi, yi, childWidth + xi, measuredHeight + yi);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
        int measuredWidth = CommonUtils.measureSize(widthMeasureSpec);
        int childMeasureSpec = MeasureSpec.makeMeasureSpec(this.cellSize, MeasureSpec.EXACTLY);
        int n = getChildCount();
        for (int i = 0; i < n; i++)
        {
            getChildAt(i).measure(childMeasureSpec, childMeasureSpec);
        }
        // The height covers two rows and one gap only; the height spec and vertical padding are
        // not used.
        setMeasuredDimension(measuredWidth, (int) ((this.cellSize * 2) + this.verticalGap));
    }

    public void setCurSelectedItem(int index)
    {
        // Indexes at or above itemCount are ignored; negative values such as -1, which clears the
        // selection, are accepted.
        if (this.itemCount > index)
        {
            this.selectedIndex = index;
        }
    }

    public void setItemCount(int count)
    {
        clearItems();
        // Counts outside 1 to 12 leave every cell empty and itemCount at 0, because clearItems ran
        // first.
        if (count > 0 && count <= 12)
        {
            this.itemCount = count;
            for (int i = 0; i < this.itemCount; i++)
            {
                setChildWithContent(i);
            }
        }
    }

    public void setOnItemClickListener(ItemClickCallback cb)
    {
        this.onItemClickListener = cb;
    }
}
