/*
 * Single-method listener told whether a state was turned on or off.
 */
package com.bridetra.platform.download.callback;

public interface StateCallback {
    void onToggle(boolean enabled);
}
