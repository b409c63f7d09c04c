/*
 * Contract with one no-argument method, start(), whose behavior the implementer defines.
 */
package com.pelraro.ledshop.base;

public interface Startable {

    void start();
}
