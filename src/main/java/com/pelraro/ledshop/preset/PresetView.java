package com.pelraro.ledshop.preset;

/**
 * Screen-side contract; the presenter receives it through accept.
 */
interface PresetView {
}
