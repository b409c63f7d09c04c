/*
 * Both logging methods have empty bodies, so calls print nothing.
 */
package com.pelraro.ledshop.device;

public class DebugLog {

    public static void print(String msg) {
    }

    public static void printTagged(String tag, String msg) {
    }

}
