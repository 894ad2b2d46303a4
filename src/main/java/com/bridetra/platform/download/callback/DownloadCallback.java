/*
 * Listener keyed by download id for the final result, progress updates and enabled-state changes,
 * each with a boxed Integer code.
 */
package com.bridetra.platform.download.callback;

public interface DownloadCallback {
    void onDownloadResult(String id, String message, boolean success, Integer code);

    void onProgressUpdate(String id, boolean running, long progress, String message, Integer code);

    void onStateChanged(String id, boolean enabled, Integer code);
}
