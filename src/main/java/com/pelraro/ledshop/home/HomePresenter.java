package com.pelraro.ledshop.home;

import com.pelraro.ledshop.base.Startable;

/**
 * contract with home view.
 */
interface HomePresenter extends Startable {
}
