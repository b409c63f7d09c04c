package com.pelraro.ledshop.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.pelraro.ledshop.Host;
import com.pelraro.ledshop.device.StatusCache;
import com.pelraro.ledshop.imagepick.ImagePickerTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.List;

/** MarqueeImage's rows for the device: the image's pixels along a line turned with the image. */
@RunWith(RobolectricTestRunner.class)
public class MarqueeImageTest {

    private static final int N = 10;

    @Test
    public void rowsAreSampledAlongTheTurnedLine() throws Exception {
        // each pixel's colour tells its place: x in blue, y in green
        MarqueeImage image = image(grid("grid.png", N, N));

        // upright: frame k is a whole image row, left to right, the next frame the next row
        List<List<Integer>> frames = rows(image, 0);
        int y0 = y(frames.get(0).get(0));
        for (int k = 0; k < N; k++) {
            for (int x = 0; x < N; x++) {
                assertEquals(0xFF000000 | ((y0 + k) % N) << 8 | x, (int) frames.get(k).get(x));
            }
        }
        // upside down: the same rows, right to left
        frames = rows(image, 180);
        y0 = y(frames.get(0).get(0));
        for (int k = 0; k < N; k++) {
            for (int x = 0; x < N; x++) {
                assertEquals(0xFF000000 | ((y0 + k) % N) << 8 | (N - 1 - x), (int) frames.get(k).get(x));
            }
        }
        // 45 degrees: each frame climbs one row per column
        frames = rows(image, 45);
        for (List<Integer> frame : frames) {
            for (int x = 1; x < N; x++) {
                assertEquals(x, frame.get(x) & 0xFF);
                assertEquals((y(frame.get(x - 1)) + N - 1) % N, y(frame.get(x)));
            }
        }
        // a quarter turn: every frame runs along the image's centre column
        for (List<Integer> frame : rows(image, 90)) {
            for (int colour : frame) {
                assertEquals(N / 2, colour & 0xFF);
            }
        }
    }

    @Test
    public void steepLinesStayInsideATallImage() throws Exception {
        MarqueeImage image = image(grid("tall.png", N, 2 * N));
        for (int angle = 46; angle <= 315; angle += angle == 135 ? 91 : 1) {
            image.setRotation(angle);
            for (List<Integer> frame : image.getPixelsColor()) {
                // one sample per image row, each at most one column from the last
                assertEquals(2 * N, frame.size());
                for (int k = 1; k < frame.size(); k++) {
                    assertTrue(Math.abs((frame.get(k) & 0xFF) - (frame.get(k - 1) & 0xFF)) <= 1);
                }
            }
        }
        // at 135 degrees, as the view shows the image stretched square, a line runs corner to corner
        image.setRotation(135);
        List<Integer> frame = image.getPixelsColor().get(0);
        assertEquals(0, frame.get(0) & 0xFF);
        assertEquals(N - 1, frame.get(2 * N - 1) & 0xFF);
    }

    @Test
    public void anImageThatCannotBeOpenedMeasuresEmpty() {
        MarqueeImage image = image("file:///android_asset/imgs/missing.png");
        int spec = View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY);
        image.measure(spec, spec);
        assertEquals(100, image.getMeasuredWidth());
        assertNull(image.getPixelsColor());
    }

    /** A w x h PNG whose pixel (x, y) has x in blue and y in green; returns its path. */
    private static String grid(String name, int w, int h) throws Exception {
        File file = ImagePickerTest.png(new File(Host.app().getCacheDir(), name), w, h, (x, y) -> 0xFF000000 | y << 8 | x);
        return file.getAbsolutePath();
    }

    /** The MarqueeImage the custom page builds when its stored image is path. */
    private static MarqueeImage image(String path) {
        StatusCache.getInstance().clearStatus(Host.app());
        StatusCache.getInstance().putStatus(Host.app(), "STATUS_CUR_CUSTOM_IMG", path);
        return new MarqueeImage(Host.app());
    }

    private static List<List<Integer>> rows(MarqueeImage image, int angle) {
        image.setRotation(angle);
        List<List<Integer>> frames = image.getPixelsColor();
        assertEquals(N, frames.size());
        return frames;
    }

    private static int y(int colour) {
        return colour >> 8 & 0xFF;
    }
}
