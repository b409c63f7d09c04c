/*
 * Generic callback that takes one value of type T and returns nothing.
 */
package com.pelraro.ledshop.base;

public interface Consumer<T> {
    void accept(T t);
}
