package com.pelraro.ledshop.preset;

import com.pelraro.ledshop.base.Consumer;

/**
 * Presenter that receives its PresetView through accept before the view is used.
 */
public interface PresetPresenter extends Consumer<PresetView> {
}
