package com.pelraro.ledshop.home;

/**
 * contract with home view.
 */
interface HomePresenter {
}
