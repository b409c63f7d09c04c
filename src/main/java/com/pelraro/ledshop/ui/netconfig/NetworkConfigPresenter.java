package com.pelraro.ledshop.ui.netconfig;

import com.pelraro.ledshop.base.Startable;

/**
 * start2 picks the flow from the mode. stop must release the socket and any background work.
 */
public interface NetworkConfigPresenter extends Startable {

    void stop();

    void start2(int mode);
}
