/*
 * Callbacks the connect presenter drives: three tips, the next-page step, and accept, which hands
 * over the presenter.
 */
package com.pelraro.ledshop.netconfig.connect;

import com.pelraro.ledshop.base.Consumer;

public interface ConnectView extends Consumer<ConnectPresenter> {
    void showSelectNetworkTip();
    void goToApGuide();

    void showConnectDeviceTip();

    void showOpenWifiTip();
}
