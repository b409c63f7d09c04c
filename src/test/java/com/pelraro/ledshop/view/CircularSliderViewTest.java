/*
 * Builds a CircularSliderView inside a FrameLayout of a given size and sends it one ACTION_DOWN at
 * an angle and radius measured from the centre of its square. One test checks that a 220x400 area
 * gives a 220 square and that a touch at 30 degrees sets angle 30. The other checks that
 * setProgress(50), after two touches yielding the same progress, still turns the ring to 180
 * degrees.
 */
package com.pelraro.ledshop.view;

import static org.junit.Assert.assertEquals;

import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.pelraro.ledshop.Host;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The custom page's ring: touches set its angle, an outside progress moves it. */
@RunWith(RobolectricTestRunner.class)
public class CircularSliderViewTest {

    private static CircularSliderView ring(int width, int height) {
        CircularSliderView ring = new CircularSliderView(Host.app());
        FrameLayout parent = new FrameLayout(Host.app());
        parent.addView(ring);
        parent.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        parent.layout(0, 0, width, height);
        return ring;
    }

    /** Touches at degrees clockwise from the top, r from the centre of the ring's square. */
    private static void touch(CircularSliderView ring, double degrees, float r) {
        // Halving the width for both coordinates relies on the ring being square.
        float c = ring.getWidth() / 2f;
        float x = (float) (c + r * Math.sin(Math.toRadians(degrees)));
        float y = (float) (c - r * Math.cos(Math.toRadians(degrees)));
        // Unlike the CircleDial helper, this one discards the consumed flag.
        ring.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
    }

    @Test
    public void aTallAreaKeepsTheRingCentredOnItsSquare() {
        CircularSliderView ring = ring(220, 400);
        // Height is capped to the 220 width, not the area's 400.
        assertEquals(220, ring.getHeight());
        touch(ring, 30, 80);
        assertEquals(30, ring.getAngle());
    }

    @Test
    public void aProgressSetAfterAStepOfTheSameProgressMovesTheRing() {
        CircularSliderView ring = ring(220, 220);
        touch(ring, 2, 80);
        touch(ring, 4, 80); // progress 1 both times
        ring.setProgress(50);
        assertEquals(180, ring.getAngle());
    }
}
