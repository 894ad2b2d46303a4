/*
 * Single-method listener called with no arguments when a task finishes.
 */
package com.bridetra.platform.download.callback;

public interface TaskCallback {
    void onFinished();
}
