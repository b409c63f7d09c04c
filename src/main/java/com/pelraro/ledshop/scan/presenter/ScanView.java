/*
 * Declares the void callbacks a scan screen implements, and makes it a Consumer of ScanPresenter.
 */
package com.pelraro.ledshop.scan.presenter;

import com.pelraro.ledshop.base.Consumer;

public interface ScanView extends Consumer<ScanPresenter> {
    void showHostList();

    void hideLoading();

    void connectDevice(String addr);

    void showStatus();

    void releaseResources();
}
