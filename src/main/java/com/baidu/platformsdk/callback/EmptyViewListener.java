package com.baidu.platformsdk.callback;

/**
 * 空页面View状态监听回调接口
 * 
 * 
 */
public interface EmptyViewListener {
	/**
	 * 对View的状态进行判断，是否属于空状态
	 * 
	 * @param isEmpty
	 *            空状态
	 */
	public void onEmptyView(boolean isEmpty);
}
