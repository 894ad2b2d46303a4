package com.baidu.platformsdk.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

/**
 * 手机号、邮箱帐号的显示遮挡
 */
public class AccountNameMask {

	public static boolean isPhoneNumber(String account) {
		return account != null && account.matches("1\\d{10}");
	}

	/** 手机号或邮箱需要遮挡 */
	public static boolean needsMask(String account) {
		return isPhoneNumber(account) || AccountUtils.isEmailAddress(account);
	}

	/** 138****1234，ab***@domain */
	public static String mask(String account) {
		if (TextUtils.isEmpty(account)) {
			return account;
		}
		if (isPhoneNumber(account)) {
			return account.substring(0, 3) + "****" + account.substring(7);
		}
		int at = account.indexOf('@');
		if (at > 0) {
			return account.substring(0, Math.min(2, at)) + "***" + account.substring(at);
		}
		return account;
	}

	public static void callPhone(Context context, String phone) {
		Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phone));
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}
}
