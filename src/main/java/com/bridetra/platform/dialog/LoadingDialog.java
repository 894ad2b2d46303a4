/*
 * Transparent, vertically centred loading dialog without a title bar. The constructor inflates a
 * layout looked up by resource name and keeps its message TextView, and display simply calls show.
 */
package com.bridetra.platform.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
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
        // The no-title feature has to be requested before setContentView, because Android throws
        // once content is set; the transparent background then leaves only the inflated layout
        // visible.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(view);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        getWindow().setGravity(Gravity.CENTER_VERTICAL);
    }

    public void display() {
        show();
    }
}
