package com.bridetra.platform.floatview;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.bridetra.platform.BridetraSdk;
import com.bridetra.platform.listener.PlatformActionListener;
import com.bridetra.platform.ui.DKContainerActivity;
import com.bridetra.platform.ui.dialog.DialogManager;

/**
 * 游戏界面上的悬浮按钮：点击打开运营页面，长按询问后隐藏
 */
public class FloatView extends TextView {

    public interface CloseCallback {
        void onClose();
    }

    private final Activity activity;

    public FloatView(final Activity activity) {
        super(activity);
        this.activity = activity;
        setText("DK");
        setTextColor(Color.WHITE);
        setGravity(Gravity.CENTER);
        setBackgroundColor(Color.parseColor("#CC1E88E5"));
        setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String url = BridetraSdk.getInstance().getOperateUrl();
                if (TextUtils.isEmpty(url)) {
                    return;
                }
                Intent intent = new Intent(activity, DKContainerActivity.class);
                intent.putExtra("function_code", PlatformActionListener.FUNCTION_OPERATE_PAGE);
                intent.putExtra("dk_operate_url", url);
                BridetraSdk.getInstance().getActivityLauncher().launch(activity, intent, null);
            }
        });
        setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                DialogManager.getInstance().showFloatViewDialog(activity, new FloatViewCallback() {
                    @Override
                    public void onConfirm(boolean confirmed) {
                        if (confirmed) {
                            hide();
                        }
                    }
                });
                return true;
            }
        });
    }

    public void show() {
        if (getParent() != null) {
            return;
        }
        int size = (int) (48 * activity.getResources().getDisplayMetrics().density);
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(size, size, Gravity.LEFT | Gravity.CENTER_VERTICAL);
        ((ViewGroup) activity.getWindow().getDecorView()).addView(this, lp);
    }

    public void hide() {
        if (getParent() != null) {
            ((ViewGroup) getParent()).removeView(this);
        }
    }

    public boolean isShowing() {
        return getParent() != null;
    }
}
