package com.pelraro.ledshop.preset;

import com.pelraro.ledshop.base.Startable;

/**
 * Screen-side contract; it only adds Startable's lifecycle to the presenter link.
 */
interface PresetView extends Startable {
}
