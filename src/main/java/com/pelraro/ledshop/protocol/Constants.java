/*
 * Holds app-wide static values. These are the device's access-point address, the bundled preset
 * image asset URLs, a table of effect codes with a same-sized table of mode names, and keys for
 * seven user colour slots. All members are static; the class keeps no state beyond these arrays.
 */
package com.pelraro.ledshop.protocol;

public class Constants {

    /**
     * The device's own access-point address, from the system property "ledshop.ap.address" so that
     * runs and tests can point it at a device on this machine.
     */
    public static String apAddress() {
        // Read on every call rather than cached, so changing the property at run time takes effect
        // on the next call. When the property is unset, the built-in address is returned.
        return System.getProperty("ledshop.ap.address", "192.168.4.1");
    }

    /**
     * Nineteen asset URLs with a trailing comma after the last; the arrays are public and mutable,
     * so writing an element changes it for every user.
     */
    public static final String[] PRESET_IMAGES = {
            "file:///android_asset/imgs/preset01.png",
            "file:///android_asset/imgs/preset02.png",
            "file:///android_asset/imgs/preset03.png",
            "file:///android_asset/imgs/preset04.png",
            "file:///android_asset/imgs/preset05.png",
            "file:///android_asset/imgs/preset06.png",
            "file:///android_asset/imgs/preset07.png",
            "file:///android_asset/imgs/preset08.png",
            "file:///android_asset/imgs/preset09.png",
            "file:///android_asset/imgs/preset10.png",
            "file:///android_asset/imgs/preset11.png",
            "file:///android_asset/imgs/preset12.png",
            "file:///android_asset/imgs/preset13.png",
            "file:///android_asset/imgs/preset14.png",
            "file:///android_asset/imgs/preset15.png",
            "file:///android_asset/imgs/preset16.png",
            "file:///android_asset/imgs/preset17.png",
            "file:///android_asset/imgs/preset18.png",
            "file:///android_asset/imgs/preset19.png",
    };

    /**
     * Must stay declared after PRESET_IMAGES: static fields initialise in source order, and moving
     * it above would read a null array during class loading.
     */
    public static final String DEFAULT_PRESET_IMAGE = Constants.PRESET_IMAGES[0];


    /**
     * Eight entries, the same count as MODE_NAMES. Each value exceeds the byte range, so a (byte)
     * cast gives a negative number, e.g. 0xCD (205) becomes -51.
     */
    public static final int[] EFFECT_CODES = {
            0xCD,
            0xCE,
            0xD1,
            0xD4,
            0xD3,
            0xCF,
            0xD2,
            0xD0
    };


    public static final String[] MODE_NAMES = {
            "METEOR",
            "BREATHING",
            "WAVE",
            "CATCH-UP",
            "STATIC",
            "STACK",
            "FLASH",
            "FLOW",
    };
    
    //用户自定义颜色, 七个频率
    public static final String[] USER_COLOR_FREQS = {
            "FREQ_USER_COLOR_0",
            "FREQ_USER_COLOR_1",
            "FREQ_USER_COLOR_2",
            "FREQ_USER_COLOR_3",
            "FREQ_USER_COLOR_4",
            "FREQ_USER_COLOR_5",
            "FREQ_USER_COLOR_6"
    };
    
}
