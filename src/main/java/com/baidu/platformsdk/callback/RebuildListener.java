package com.baidu.platformsdk.callback;

/**
 * 重新加载后成功回调接口
 * 
 * 
 */
public interface RebuildListener {
	/**
	 * 重新加载后回调
	 * 
	 */
	public void onRebuild();
}
