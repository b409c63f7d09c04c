package com.pelraro.ledshop.view;

import static org.junit.Assert.assertEquals;

import com.pelraro.ledshop.Host;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ColorPickPaneTest {

    /** The pane restores a cached colour: each hue section, rising or falling, maps back to it. */
    @Test
    public void colourMapsToItsPlaceOnTheBarAndBack() {
        ColorPickPane pane = new ColorPickPane(Host.app(), null);
        int[] colors = {0xFFFF8000, 0xFF80FF00, 0xFF00FF80, 0xFF0080FF, 0xFF8000FF, 0xFFFF0080, 0xFF00FFFF};
        for (int color : colors) {
            pane.setColor(color);
            assertEquals(Integer.toHexString(color), color, pane.getCurColor());
        }
        pane.setColor(0xFF808080); // on no section: red
        assertEquals(0xFFFF0000, pane.getCurColor());
    }
}
