package com.pelraro.ledshop.home;

import com.pelraro.ledshop.base.Consumer;

/**
 * The presenter hands itself to this view through accept when it is constructed.
 */
public interface HomeView extends Consumer<HomePresenter> {
}
