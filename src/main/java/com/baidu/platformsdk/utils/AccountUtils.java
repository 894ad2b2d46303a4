package com.baidu.platformsdk.utils;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * 帐号输入的整理与邮箱登录地址
 */
public class AccountUtils {

	private static final Map<String, String> MAIL_LOGIN_URLS = new HashMap<String, String>();

	static {
		MAIL_LOGIN_URLS.put("qq.com", "http://mail.qq.com/");
		MAIL_LOGIN_URLS.put("163.com", "http://mail.163.com/");
		MAIL_LOGIN_URLS.put("126.com", "http://mail.126.com/");
		MAIL_LOGIN_URLS.put("sina.com", "http://mail.sina.com.cn/");
		MAIL_LOGIN_URLS.put("sohu.com", "http://mail.sohu.com/");
		MAIL_LOGIN_URLS.put("gmail.com", "https://mail.google.com/");
		MAIL_LOGIN_URLS.put("hotmail.com", "https://outlook.live.com/");
		MAIL_LOGIN_URLS.put("baidu.com", "http://email.baidu.com/");
	}

	/** 去掉输入帐号首尾空白 */
	public static String normalizeAccount(String account) {
		return account == null ? null : account.trim();
	}

	public static boolean isEmailAddress(String account) {
		return account != null && account.matches("[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+");
	}

	/** 邮箱的网页登录地址，未知的邮箱返回空串 */
	public static String getMailLoginUrl(String email) {
		if (!isEmailAddress(email)) {
			return "";
		}
		String url = MAIL_LOGIN_URLS.get(email.substring(email.indexOf('@') + 1).toLowerCase(Locale.US));
		return url == null ? "" : url;
	}
}
