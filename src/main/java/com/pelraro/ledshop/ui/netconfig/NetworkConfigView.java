/*
 * Screen callbacks for a configuration run; accept receives the presenter.
 */
package com.pelraro.ledshop.ui.netconfig;

import com.pelraro.ledshop.base.Consumer;

public interface NetworkConfigView extends Consumer<NetworkConfigPresenter> {

    void showFailure();

    void showSuccess();

    void showProgress();
}
