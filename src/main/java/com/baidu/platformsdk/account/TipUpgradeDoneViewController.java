/*
 * Shows an upgrade-completed tip with a title, a multi-line message and a confirm button whose
 * label can be replaced, and passes button clicks to a listener the caller supplies. The
 * constructor and setOkButtonText store the text. onCreateView inflates the layout and keeps its
 * three text views. onInitView applies the text and wires the button, relying on views that
 * onCreateView must already have found.
 */
package com.baidu.platformsdk.account;

import android.app.Activity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.baidu.platformsdk.controller.ViewController;
import com.baidu.platformsdk.controller.ViewControllerManager;
import com.baidu.platformsdk.resource.ResourceUtils;

public class TipUpgradeDoneViewController extends ViewController {

    private TextView txtTitle;
    private TextView txtContent;
    private TextView txtOk;

    private String title;
    private String content;
    private String ok;

    private OnOkClickListener onOkClickListener;

    public TipUpgradeDoneViewController(ViewControllerManager viewControllerManager, String title, String content) {
        super(viewControllerManager);
        this.title = title;
        // Empty or null content leaves the field null; otherwise literal backslash-n pairs become
        // line breaks, so "Done\\nThanks" shows on two lines.
        if (!TextUtils.isEmpty(content)) {
            this.content = content.replace("\\n", "\n");
        }
    }

    /**
     * This only has an effect if it is called before onInitView, which is where the label is
     * applied.
     */
    public void setOkButtonText(String ok) {
        this.ok = ok;
    }

    @Override
    protected View onCreateView(Activity activity) {
        View convertView = LayoutInflater.from(activity).inflate(ResourceUtils.getLayoutId(activity, "bdp_view_controller_account_tip_upgrade_done"), null);

        // 标题
        txtTitle = (TextView) convertView.findViewById(ResourceUtils.getId(activity, "txtTitle"));
        // 内容
        txtContent = (TextView) convertView.findViewById(ResourceUtils.getId(activity, "txtContent"));
        // 确定按钮
        txtOk = (TextView) convertView.findViewById(ResourceUtils.getId(activity, "txtOk"));

        return convertView;
    }

    @Override
    protected void onInitView(Activity activity, View convertView) {
        txtTitle.setText(title);
        txtContent.setText(content);
        // An empty or null label keeps the button text defined in the layout.
        if (!TextUtils.isEmpty(ok)) {
            txtOk.setText(ok);
        }
        txtOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener is checked at click time, so one set late still works, and with
                // none set the click is ignored.
                if (onOkClickListener != null) {
                    onOkClickListener.onClick();
                }
            }
        });
        super.onInitView(activity, convertView);
    }

    public void setOnOkClickListener(OnOkClickListener onOkClickListener) {
        this.onOkClickListener = onOkClickListener;
    }

    public interface OnOkClickListener {
        public void onClick();
    }
}
