package com.baidu.platformsdk.utils;

import android.app.Activity;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

public class EditTextUtils {

	/** 横屏输入不用全屏编辑框 */
	public static void setupInput(EditText editText, Activity activity) {
		editText.setImeOptions(editText.getImeOptions() | EditorInfo.IME_FLAG_NO_EXTRACT_UI);
	}
}
