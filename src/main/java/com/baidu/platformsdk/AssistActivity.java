package com.baidu.platformsdk;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.baidu.platformsdk.protocol.DialogInfo;
import com.baidu.platformsdk.utils.LogUtils;

/**
 * 显示服务器下发的对话框（ErrorCode -5000），按钮应答经 CallbackInvoker 回到请求：
 * 按钮类型 1 继续请求（-5001），类型 2 打开按钮地址并结束请求，其它结束请求（-5002）
 */
public class AssistActivity extends Activity {
    public static final String KEY_ERROR_MSG = "bundle_key_error_msg";
    public static final int BTN_TYPE_CONTINUE = 1;
    public static final int BTN_TYPE_OPEN_URL = 2;
    public static final int CODE_CONTINUE = -5001;
    public static final int CODE_CANCEL = -5002;

    private static CallbackInvoker sInvoker;
    private CallbackInvoker invoker;

    public static synchronized void setInvoker(CallbackInvoker invoker) {
        sInvoker = invoker;
    }

    private static synchronized CallbackInvoker takeInvoker() {
        CallbackInvoker invoker = sInvoker;
        sInvoker = null;
        return invoker;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        invoker = takeInvoker();
        DialogInfo info = (DialogInfo) getIntent().getSerializableExtra(KEY_ERROR_MSG);
        if (info == null) {
            answer(CODE_CANCEL);
            finish();
            return;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(info.getContent());
        builder.setCancelable(false);
        builder.setPositiveButton(info.getBtnOneMsg(), new ButtonListener(info.getBtnOneType(), info.getBtnOneUrl()));
        if (!TextUtils.isEmpty(info.getBtnTwoMsg())) {
            builder.setNegativeButton(info.getBtnTwoMsg(), new ButtonListener(info.getBtnTwoType(), info.getBtnTwoUrl()));
        }
        builder.show();
    }

    @Override
    protected void onDestroy() {
        // 未应答就关闭时结束请求
        answer(CODE_CANCEL);
        super.onDestroy();
    }

    private void answer(int code) {
        CallbackInvoker current = invoker;
        invoker = null;
        if (current != null) {
            current.invoke(code, "");
        }
    }

    private class ButtonListener implements DialogInterface.OnClickListener {
        private final int type;
        private final String url;

        ButtonListener(int type, String url) {
            this.type = type;
            this.url = url;
        }

        @Override
        public void onClick(DialogInterface dialog, int which) {
            if (type == BTN_TYPE_OPEN_URL && !TextUtils.isEmpty(url)) {
                try {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                } catch (Exception e) {
                    LogUtils.warn("AssistActivity", "open url failed: " + url);
                }
            }
            answer(type == BTN_TYPE_CONTINUE ? CODE_CONTINUE : CODE_CANCEL);
            dialog.dismiss();
            finish();
        }
    }
}
