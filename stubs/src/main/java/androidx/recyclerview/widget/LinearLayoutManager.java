// Small stand-in for androidx.recyclerview.widget.LinearLayoutManager, written for this project:
// stacks every item of the adapter one after another, top to bottom (or left to right when
// horizontal). Each child takes the RecyclerView's full width (height when horizontal) as the
// room for a match_parent size and its own size along the stacking axis. reverseLayout is not
// supported: the app always passes false.
package androidx.recyclerview.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.View.MeasureSpec;

public class LinearLayoutManager extends RecyclerView.LayoutManager {

    public static final int HORIZONTAL = RecyclerView.HORIZONTAL;
    public static final int VERTICAL = RecyclerView.VERTICAL;

    private final int orientation;

    public LinearLayoutManager(Context context, int orientation, boolean reverseLayout) {
        this.orientation = orientation;
    }

    /** Reads android:orientation (vertical when absent). */
    public LinearLayoutManager(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        TypedArray a = context.obtainStyledAttributes(attrs, new int[]{android.R.attr.orientation}, defStyleAttr, defStyleRes);
        orientation = a.getInt(0, VERTICAL);
        a.recycle();
    }

    /** Items side by side across the stacking axis: 1 here, the span count in a grid. */
    int spanCount() {
        return 1;
    }

    @Override
    boolean isVertical() {
        return orientation == VERTICAL;
    }

    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        RecyclerView view = recyclerView;
        int crossSize = isVertical() ? view.getWidth() : view.getHeight();
        int[] size = arrange(recycler, state.getItemCount(), MeasureSpec.makeMeasureSpec(crossSize, MeasureSpec.EXACTLY), true);
        recycler.trim(state.getItemCount());
        view.contentWidth = size[0];
        view.contentHeight = size[1];
    }

    @Override
    int[] measureChildren(int widthSpec, int heightSpec) {
        return arrange(null, recyclerView.getChildCount(), isVertical() ? widthSpec : heightSpec, false);
    }

    /**
     * Measures the first count items (and places them when place is set) in rows of spanCount();
     * the views come from the recycler, or are the current children when it is null.
     * Returns the content's width and height, padding included.
     */
    private int[] arrange(RecyclerView.Recycler recycler, int count, int crossSpec, boolean place) {
        RecyclerView view = recyclerView;
        boolean vertical = isVertical();
        int spans = spanCount();
        int mainStart = vertical ? view.getPaddingTop() : view.getPaddingLeft();
        int mainEnd = vertical ? view.getPaddingBottom() : view.getPaddingRight();
        int crossStart = vertical ? view.getPaddingLeft() : view.getPaddingTop();
        int crossPadding = crossStart + (vertical ? view.getPaddingRight() : view.getPaddingBottom());
        int spanSize = Math.max(0, MeasureSpec.getSize(crossSpec) - crossPadding) / spans;
        int spanSpec = MeasureSpec.makeMeasureSpec(spanSize, MeasureSpec.getMode(crossSpec));
        int unspecified = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        int main = mainStart;
        int rowMain = 0;
        int crossExtent = 0;
        for (int i = 0; i < count; i++) {
            View child = recycler != null ? recycler.getViewForPosition(i) : view.getChildAt(i);
            ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) child.getLayoutParams();
            int crossMargins = vertical ? lp.leftMargin + lp.rightMargin : lp.topMargin + lp.bottomMargin;
            int mainMargins = vertical ? lp.topMargin + lp.bottomMargin : lp.leftMargin + lp.rightMargin;
            int crossChildSpec = ViewGroup.getChildMeasureSpec(spanSpec, crossMargins, vertical ? lp.width : lp.height);
            int mainChildSpec = ViewGroup.getChildMeasureSpec(unspecified, mainMargins, vertical ? lp.height : lp.width);
            if (vertical) {
                child.measure(crossChildSpec, mainChildSpec);
            } else {
                child.measure(mainChildSpec, crossChildSpec);
            }
            int childMain = vertical ? child.getMeasuredHeight() : child.getMeasuredWidth();
            int childCross = vertical ? child.getMeasuredWidth() : child.getMeasuredHeight();
            int column = i % spans;
            if (place) {
                int crossPos = crossStart + column * spanSize + (vertical ? lp.leftMargin : lp.topMargin);
                int mainPos = main + (vertical ? lp.topMargin : lp.leftMargin);
                if (vertical) {
                    child.layout(crossPos, mainPos, crossPos + childCross, mainPos + childMain);
                } else {
                    child.layout(mainPos, crossPos, mainPos + childMain, crossPos + childCross);
                }
            }
            rowMain = Math.max(rowMain, childMain + mainMargins);
            crossExtent = Math.max(crossExtent, column * spanSize + childCross + crossMargins);
            if (column == spans - 1 || i == count - 1) {
                main += rowMain;
                rowMain = 0;
            }
        }
        int mainSize = main + mainEnd;
        int crossSize = crossExtent + crossPadding;
        return vertical ? new int[]{crossSize, mainSize} : new int[]{mainSize, crossSize};
    }
}
