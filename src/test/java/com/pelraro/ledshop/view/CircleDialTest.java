/*
 * Lays out a CircleDial at a given size inside a FrameLayout and sends it single ACTION_DOWN
 * touches at a chosen angle and radius. The listener records each reported angle. The tests pin
 * snapping to two-degree steps, with the mode index equal to the angle divided by 2. stepAngle(1)
 * moves up one index and stepAngle(2) moves down one, wrapping from 0 to 179. Touches at the
 * centre or in cycling mode are refused, the dial stays centred in a wide area, and setProgress
 * moves the knob.
 */
package com.pelraro.ledshop.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.pelraro.ledshop.Host;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CircleDialTest {

    /**
     * Starts at -1 so a test can tell that no report arrived.
     */
    private int reported = -1;

    /** Touches at degrees clockwise from the top, on the ring (radius r from the centre). */
    private boolean touch(CircleDial dial, double degrees, float r) {
        // Width serves for both coordinates because the dial is laid out square.
        float c = dial.getWidth() / 2f;
        // sin for x and minus cos for y put 0 degrees straight up and 90 degrees to the right. For
        // example, 30 degrees at radius 90 in a 260 square gives x = 175 and y ≈ 52.1.
        float x = (float) (c + r * Math.sin(Math.toRadians(degrees)));
        float y = (float) (c - r * Math.cos(Math.toRadians(degrees)));
        MotionEvent down = MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0);
        // Returns whether the dial consumed the touch; the refusal checks below rely on this.
        return dial.dispatchTouchEvent(down);
    }

    @Test
    public void touchAndStepsGiveModeIndexes() {
        CircleDial dial = dial(260, 260);
        float ring = 90;

        // 91.3 degrees is reported as 92, so stepAngle(1) gives index 47, reported as 94.
        touch(dial, 91.3, ring); // snaps to two degrees: mode index 46
        assertEquals(92, reported);
        assertEquals(47, dial.stepAngle(1));
        assertEquals(94, reported);

        touch(dial, 359.6, ring); // the last half step rounds to a full turn: index 0, then 1
        assertEquals(360, dial.getAngle());
        assertEquals(1, dial.stepAngle(1));
        assertEquals(0, dial.stepAngle(2));
        assertEquals(179, dial.stepAngle(2));
        assertEquals(358, reported);
        // Index 180 gives angle 0, whereas the touch near the top read 360.
        dial.setSegmentIndex(180);
        assertEquals(0, dial.getAngle());

        reported = -1;
        assertFalse(touch(dial, 45, 5)); // the centre is not the ring
        dial.setCircleMode(3, false);
        assertFalse(touch(dial, 45, ring)); // cycling marked modes: the dial does not turn
        assertEquals(-1, reported);
        assertEquals(0, dial.getAngle());
    }

    private CircleDial dial(int width, int height) {
        CircleDial dial = new CircleDial(Host.app(), null);
        FrameLayout parent = new FrameLayout(Host.app());
        parent.addView(dial);
        parent.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        parent.layout(0, 0, width, height);
        // Only the angle is kept; progress is ignored.
        dial.setOnChangeListener((view, progress, angle) -> reported = angle);
        return dial;
    }

    @Test
    public void aWideAreaKeepsTheDialCentredOnItsSquare() {
        CircleDial dial = dial(400, 260);
        // A 400x260 area yields a 260-wide dial, so it stays square on the smaller side.
        assertEquals(260, dial.getWidth());
        touch(dial, 30, 90);
        assertEquals(30, reported);
    }

    @Test
    public void aProgressSetAfterAStepOfTheSameProgressMovesTheKnob() {
        CircleDial dial = dial(260, 260);
        touch(dial, 2, 90);
        touch(dial, 4, 90); // progress 1 both times
        // Progress 50 must give 180 degrees even though the last two touches reported the same
        // progress.
        dial.setProgress(50);
        assertEquals(180, dial.getAngle());
    }
}
