/*
 * Minimal presenter for the custom screen: its constructor stores the view and hands itself to the
 * view through accept.
 */
package com.pelraro.ledshop.fragment.custom;

import android.content.Context;

public class CustomPresenter implements PreviewPresenter {
    private PreviewView view;

    public CustomPresenter(Context context, PreviewView v) {
        this.view = v;
        v.accept(this);
    }
}
