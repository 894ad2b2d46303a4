package com.bridetra.platform.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.baidu.platformsdk.resource.ResourceUtils;

public class LoadingDialog extends Dialog {
    private Context context;
    private TextView messageView;

    public LoadingDialog(Context context) {
        super(context);
        this.context = context;
        initView();
    }

    public void initView() {
        View view = LayoutInflater.from(this.context).inflate(ResourceUtils.getLayoutId(this.context, "dk_custom_progress"), null);
        this.messageView = (TextView) view.findViewById(ResourceUtils.getId(this.context, "dk_tv_loading_msg"));
        // 1 = Window.FEATURE_NO_TITLE
        requestWindowFeature(1);
        setContentView(view);
        getWindow().setBackgroundDrawable(new ColorDrawable(0));
        // 16 = Gravity.CENTER_VERTICAL
        getWindow().setGravity(16);
    }

    public void display() {
        show();
    }
}
