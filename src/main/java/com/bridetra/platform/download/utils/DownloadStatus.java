package com.bridetra.platform.download.utils;

public final class DownloadStatus {

    public enum State {
        PENDING, RUNNING, PAUSED, SUCCESS, FAILED
    }
}
