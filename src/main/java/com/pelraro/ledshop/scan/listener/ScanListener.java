/*
 * Callbacks through which a LAN scan reports, possibly from several worker threads.
 */
package com.pelraro.ledshop.scan.listener;

import java.util.Map;

public interface ScanListener {
    void onScanStarted();

    void onHostFound(Map<String, String> host);

    void onScanFinished();

    void onProgress(int progress);
}
