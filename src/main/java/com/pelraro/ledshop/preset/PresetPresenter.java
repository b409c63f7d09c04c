package com.pelraro.ledshop.preset;

/**
 * Presenter-side contract; the view receives it through accept.
 */
interface PresetPresenter {
}
