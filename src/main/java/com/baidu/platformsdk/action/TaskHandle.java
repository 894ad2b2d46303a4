package com.baidu.platformsdk.action;

/**
 * 可取消的任务
 */
public interface TaskHandle {
    void cancel();
}
