// Small stand-in for androidx.swiperefreshlayout.widget.SwipeRefreshLayout, written for this
// project: a FrameLayout around one child. Dragging down far enough while the child is at its top
// (and this layout is enabled) turns refreshing on and calls OnRefreshListener.onRefresh();
// while pulling or refreshing a ring in the first scheme colour is drawn at the top.
package androidx.swiperefreshlayout.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

/**
 * A FrameLayout whose touch handlers turn a downward drag, begun while the first child cannot
 * scroll up, into setRefreshing(true) and one onRefresh() call; dispatchDraw paints a still arc at
 * the top. Unlike the library, it has no nested scrolling, and the indicator is not a separate
 * circle view that moves with the drag.
 */
public class SwipeRefreshLayout extends FrameLayout {

    public interface OnRefreshListener {
        void onRefresh();
    }

    private OnRefreshListener listener;
    private boolean refreshing;
    private int[] colors = {Color.BLACK};

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF ring = new RectF();
    private final float density;
    private final int touchSlop;
    private float downY;
    private float pull;
    private boolean pulling;

    public SwipeRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        density = context.getResources().getDisplayMetrics().density;
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(3 * density);
    }

    public void setOnRefreshListener(OnRefreshListener listener) {
        this.listener = listener;
    }

    /**
     * Only colors[0] is ever drawn here, while the library's spinner cycles through every scheme
     * colour as it refreshes.
     */
    public void setColorSchemeResources(int... colorResIds) {
        colors = new int[colorResIds.length];
        for (int i = 0; i < colorResIds.length; i++) {
            colors[i] = getContext().getColor(colorResIds[i]);
        }
        invalidate();
    }

    /** Shows or hides the ring; does not call the listener. */
    public void setRefreshing(boolean refreshing) {
        this.refreshing = refreshing;
        invalidate();
    }

    public boolean isRefreshing() {
        return refreshing;
    }

    private float triggerDistance() {
        return 64 * density;
    }

    private boolean canChildScrollUp() {
        View child = getChildAt(0);
        return child != null && child.canScrollVertically(-1);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (!isEnabled() || refreshing || canChildScrollUp()) {
            return false;
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getY();
                pulling = false;
                break;
            case MotionEvent.ACTION_MOVE:
                if (!pulling && ev.getY() - downY > touchSlop) {
                    pulling = true;
                }
                break;
            default:
                pulling = false;
                break;
        }
        return pulling;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!isEnabled() || refreshing) {
            return false;
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                pulling = true;
                pull = Math.max(0, ev.getY() - downY);
                invalidate();
                break;
            case MotionEvent.ACTION_UP:
                if (pulling && ev.getY() - downY > triggerDistance()) {
                    setRefreshing(true);
                    if (listener != null) {
                        listener.onRefresh();
                    }
                }
                pulling = false;
                pull = 0;
                invalidate();
                break;
            default:
                pulling = false;
                pull = 0;
                invalidate();
                break;
        }
        return true;
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (!refreshing && !pulling) {
            return;
        }
        float radius = 10 * density;
        float centerX = getWidth() / 2f;
        float centerY = refreshing ? 2 * radius : Math.min(pull, triggerDistance()) / 2 + radius;
        ring.set(centerX - radius, centerY - radius, centerX + radius, centerY + radius);
        paint.setColor(colors.length > 0 ? colors[0] : Color.BLACK);
        // While refreshing, the arc stays at 300 degrees with no rotation, unlike the library's
        // animated spinner.
        float sweep = refreshing ? 300 : 300 * Math.min(1, pull / triggerDistance());
        canvas.drawArc(ring, -90, sweep, false, paint);
    }
}
