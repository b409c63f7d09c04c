package com.pelraro.ledshop.preset;

import com.pelraro.ledshop.base.Consumer;

/**
 * Screen-side contract; it receives its PresetPresenter through accept before the presenter
 * is used.
 */
public interface PresetView extends Consumer<PresetPresenter> {
}
