package com.pelraro.ledshop.ui.netconfig;

/**
 * start picks the flow from the mode. stop must release the socket and any background work.
 */
public interface NetworkConfigPresenter {

    void stop();

    void start(int mode);
}
