/*
 * Checks that ColorEncoder packs a list of ARGB ints into RGB bytes, three per colour with the
 * alpha byte dropped, and returns null for an empty or null list.
 */
package com.pelraro.ledshop.device;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class ColorEncoderTest {

    @Test
    public void rowIsRgbBytesWithoutAlpha() {
        ColorEncoder encoder = ColorEncoder.getInstance();
        // 0xFF112233 gives 11 22 33 and 0x40FF8001 gives FF 80 01; the alpha bytes FF and 40
        // appear nowhere.
        assertArrayEquals(new byte[]{0x11, 0x22, 0x33, (byte) 0xFF, (byte) 0x80, 0x01},
                encoder.encodeColors(Arrays.asList(0xFF112233, 0x40FF8001)));
        assertNull(encoder.encodeColors(Collections.<Integer>emptyList()));
        assertNull(encoder.encodeColors(null));
    }
}
