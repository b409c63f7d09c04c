/*
 * Presenter contract for device discovery: checking the current Wi-Fi device, LAN scanning,
 * stopping and releasing.
 */
package com.pelraro.ledshop.scan.presenter;

import com.pelraro.ledshop.base.Startable;

interface ScanPresenter extends Startable {
    void setCallback(ScanPresenterImpl.ScanCallback callback);

    void stop();

    void startLanScan();

    void scanWifi();

    void release();
}
