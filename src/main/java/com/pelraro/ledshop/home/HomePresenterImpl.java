/*
 * Registers itself with the given view through accept during construction and keeps that view.
 */
package com.pelraro.ledshop.home;

import android.content.Context;

/**
 *
 * @explain home view presenter implement
 */
public class HomePresenterImpl implements HomePresenter {

    private HomeView view;


    public HomePresenterImpl(Context context, HomeView view) {
        this.view = view;
        this.view.accept(this);
    }

}
