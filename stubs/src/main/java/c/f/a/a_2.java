// Stand-in for the popup of an easy-popup library (obfuscated as c.f.a.a_2), over PopupWindow:
// D(layout) content, C(style) animation, E(b) outside touch dismisses, s() creates it, v(id)
// finds a content view, F(listener) on dismiss, G(anchor, ...) shows it at an anchor, t()
// dismisses it.
package c.f.a;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

public class a_2 extends PopupWindow {

    private final Context context;
    private int layoutId;

    public a_2(Context context) {
        super(context);
        this.context = context;
    }

    /** Content layout, inflated by s(). */
    public a_2 D(int layoutId) {
        this.layoutId = layoutId;
        return this;
    }

    /** Animation style of showing and dismissing. */
    public a_2 C(int animationStyle) {
        setAnimationStyle(animationStyle);
        return this;
    }

    /** true: a touch outside the popup (or back) dismisses it. */
    public a_2 E(boolean outsideTouchable) {
        setOutsideTouchable(outsideTouchable);
        setFocusable(outsideTouchable);
        return this;
    }

    /** Creates the popup from what was set. */
    public a_2 s() {
        setContentView(LayoutInflater.from(context).inflate(layoutId, null));
        setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        return this;
    }

    /** The content view with that id. */
    public View v(int id) {
        return getContentView().findViewById(id);
    }

    /** Listener told when the popup is dismissed. */
    public a_2 F(PopupWindow.OnDismissListener listener) {
        setOnDismissListener(listener);
        return this;
    }

    public void t() {
        dismiss();
    }

    /**
     * Shows the popup at anchor. vertical: 1 above it, 2 below it, otherwise centred on it;
     * horizontal: 1 to its left, 2 to its right, otherwise centred on it; then moved by x, y pixels.
     */
    public void G(View anchor, int vertical, int horizontal, int x, int y) {
        View content = getContentView();
        content.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        int width = content.getMeasuredWidth();
        int height = content.getMeasuredHeight();
        // Offsets are from the anchor's bottom left corner.
        int yOff = vertical == 2 ? 0 : vertical == 1
                ? -(anchor.getHeight() + height) : -(anchor.getHeight() + height) / 2;
        int xOff = horizontal == 1 ? -width : horizontal == 2
                ? anchor.getWidth() : (anchor.getWidth() - width) / 2;
        showAsDropDown(anchor, xOff + x, yOff + y, Gravity.NO_GRAVITY);
    }
}
