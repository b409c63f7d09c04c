/*
 * reset has an empty body, so calling it changes nothing.
 */
package com.pelraro.ledshop.device;

public class NoopHelper {
    public static void reset() {
    }
}
