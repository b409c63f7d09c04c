/*
 * Presenter type for the connect page; its start method comes from Startable.
 */
package com.pelraro.ledshop.netconfig.connect;

import com.pelraro.ledshop.base.Startable;

public interface ConnectPresenter extends Startable {
}
