package com.baidu.platformsdk.account.widget;

import android.app.Dialog;
import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.platformsdk.resource.ResourceUtils;
import com.baidu.platformsdk.utils.ScreenUtils;

/**
 * 帐号被封禁提示框：标题、说明、一个按钮
 */
public class AccountForbiddenDialog extends Dialog {

    private final TextView titleView;
    private final TextView messageView;
    private final Button button;

    public AccountForbiddenDialog(Context context) {
        super(context, ResourceUtils.getStyleId(context, "bdp_dialog_style"));
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setCancelable(false);
        int padding = ScreenUtils.dip2px(context, 16);
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setPadding(padding, padding, padding, padding);
        titleView = new TextView(context);
        titleView.setGravity(Gravity.CENTER);
        messageView = new TextView(context);
        messageView.setPadding(0, padding, 0, padding);
        button = new Button(context);
        layout.addView(titleView);
        layout.addView(messageView);
        layout.addView(button);
        setContentView(layout);
    }

    public void setTitle(String title, float textSizeSp) {
        titleView.setText(title);
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSizeSp);
    }

    public void setMessage(String message) {
        messageView.setText(message);
    }

    public void setButton(String text, View.OnClickListener listener) {
        button.setText(text);
        button.setOnClickListener(listener);
    }
}
