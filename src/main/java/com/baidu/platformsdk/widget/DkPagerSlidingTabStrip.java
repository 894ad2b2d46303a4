package com.baidu.platformsdk.widget;

import android.content.Context;
import android.util.AttributeSet;

/**
 * 百度帐号 / Bridetra 帐号登录页的标签栏
 */
public class DkPagerSlidingTabStrip extends PagerSlidingTabStrip {

	public DkPagerSlidingTabStrip(Context context) {
		super(context);
	}

	public DkPagerSlidingTabStrip(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
