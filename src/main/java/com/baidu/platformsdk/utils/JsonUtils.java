package com.baidu.platformsdk.utils;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * JSON 读取工具：字段不存在时返回 null
 */
public class JsonUtils {

	public static String getString(JSONObject json, String key) {
		if (json == null || !json.has(key) || json.isNull(key)) {
			return null;
		}
		return json.optString(key, null);
	}

	public static Number getNumber(JSONObject json, String key) {
		if (json == null || !json.has(key) || json.isNull(key)) {
			return null;
		}
		Object value = json.opt(key);
		if (value instanceof Number) {
			return (Number) value;
		}
		try {
			String text = String.valueOf(value).trim();
			return text.contains(".") ? (Number) Double.valueOf(text) : (Number) Long.valueOf(text);
		} catch (NumberFormatException e) {
			return null;
		}
	}

	public static JSONArray getJSONArray(JSONObject json, String key) {
		return json == null ? null : json.optJSONArray(key);
	}

	public static JSONObject getJSONObject(JSONObject json, String key) {
		return json == null ? null : json.optJSONObject(key);
	}

	public static Object parseBytes(byte[] bytes, String charset) {
		try {
			return new JSONTokener(new String(bytes, charset)).nextValue();
		} catch (Exception e) {
			return null;
		}
	}
}
