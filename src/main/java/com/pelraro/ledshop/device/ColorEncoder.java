/*
 * Packs Android colour ints into a flat RGB byte payload, through a lazily created, double-checked
 * singleton.
 */
package com.pelraro.ledshop.device;

import android.graphics.Color;

import java.util.List;

public class ColorEncoder {

    private static volatile ColorEncoder instance;

    private ColorEncoder() {
    }

    public static ColorEncoder getInstance() {
        if (instance == null) {
            synchronized (ColorEncoder.class) {
                if (instance == null) {
                    instance = new ColorEncoder();
                }
            }
        }
        return instance;
    }

    public byte[] encodeColors(List<Integer> colors) {
        byte[] payload = null;
        // A null or empty list returns null, not an empty array.
        if (colors != null && !colors.isEmpty()) {
            int count = colors.size();
            payload = new byte[count * 3];
            int i = 0;
            int offset = 0;
            while (i < count) {
                Integer color = colors.get(i);
                // Alpha is dropped and each colour takes three bytes in list order. For example,
                // 0xFF102030 gives 0x10, 0x20, 0x30, so two colours make a 6-byte array. A null
                // element throws on intValue.
                int r = Color.red(color.intValue());
                int g = Color.green(color.intValue());
                int b = Color.blue(color.intValue());
                payload[offset++] = (byte) r;
                payload[offset++] = (byte) g;
                payload[offset++] = (byte) b;
                i++;
            }
        }
        return payload;
    }
}
