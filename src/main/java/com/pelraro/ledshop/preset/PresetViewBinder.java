package com.pelraro.ledshop.preset;

import android.content.Context;

public class PresetViewBinder implements PresetView {

    private PresetPresenter presenter;

    /**
     * Registers itself with the presenter at once, so the presenter holds this view.
     */
    public PresetViewBinder(Context context, PresetPresenter presenter) {
        this.presenter = presenter;
        this.presenter.accept(this);
    }

}
