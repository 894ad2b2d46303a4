/*
 * Single-method callback that runs an action with no input or result.
 */
package com.baidu.platformsdk.callback;

/**
 * 执行动作回调
 */
public interface Action {

	void execute();
}
