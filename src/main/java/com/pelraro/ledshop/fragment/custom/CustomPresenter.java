package com.pelraro.ledshop.fragment.custom;

import android.content.Context;

public class CustomPresenter implements PreviewView {
    private PreviewPresenter presenter;

    public CustomPresenter(Context context, PreviewPresenter p) {
        this.presenter = p;
        p.accept(this);
    }
}
