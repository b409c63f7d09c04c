package com.pelraro.ledshop.preset;

import android.content.Context;

public class PresetViewBinder implements PresetPresenter {

    private PresetView view;

    /**
     * Registers itself with the view at once, so the view holds this presenter.
     */
    public PresetViewBinder(Context context, PresetView view) {
        this.view = view;
        this.view.accept(this);
    }

}
