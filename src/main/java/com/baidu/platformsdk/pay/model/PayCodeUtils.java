/*
 * Checks result codes: -1 counts as failure, and both -1 and -2 count as invalid, so -2 is invalid
 * but not a failure.
 */
package com.baidu.platformsdk.pay.model;

import java.util.List;

public class PayCodeUtils {
	public static boolean isValidCode(int code) {
		return code != -1
				&& code != -2;
	}

	public static boolean isFailureCode(int code) {
		return code == -1;
	}

	/* 是否包括在列表中，列表为空时视为包括 */
	public static boolean containsCode(int code, List<Integer> list) {
		// A null or empty list matches every code.
		if (list == null || list.isEmpty()) {
			return true;
		}
		for (int o : list) {
			if (code == o) {
				return true;
			}
		}
		return false;
	}
}
