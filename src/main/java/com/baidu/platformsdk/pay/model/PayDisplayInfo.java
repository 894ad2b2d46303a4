/*
 * Mutable title and content pair for display; both start null and change only through the setters.
 */
package com.baidu.platformsdk.pay.model;

/**
 * 显示信息
 */
public class PayDisplayInfo {
	/**
	 * 标题
	 */
	private String title;
	/**
	 * 内容
	 */
	private String content;
	
	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public String getContent() {
		return content;
	}
	public void setContent(String content) {
		this.content = content;
	}
}
