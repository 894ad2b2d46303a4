/*
 * Shows a confirmation screen whose title, account, tip and remark come from the arguments of the
 * first resume. Its close icon and its OK button both finish the host activity. onCreateView
 * inflates the layout and stores the views, and onInitView records the bind_end event and wires
 * the two buttons. onResume then writes into the views stored by onCreateView, so it depends on
 * the view having been created first.
 */
package com.baidu.platformsdk.account;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.platformsdk.analytics.BiRecorder;
import com.baidu.platformsdk.resource.ResourceUtils;
import com.baidu.platformsdk.controller.ViewController;
import com.baidu.platformsdk.controller.ViewControllerManager;
import com.baidu.platformsdk.utils.ActionTracker;

import java.util.Hashtable;

/**
 * 用戶绑定成功提示页面 <br>
 * 
 *         请MUST使用 {@link #BUNDLE_KEY_TITLE}
 *         、{@link #BUNDLE_KEY_ACCOUNT}、{@link #BUNDLE_KEY_TIP}、
 *         {@link #BUNDLE_KEY_REMARK} 四个字段作为{@link #onResume(boolean, Bundle)}中的
 *         {@code newArgs}的{@link Bundle}的key.
 */
public class SuccessTipViewController extends ViewController {

    /**
     * 该字段将作为{@link #onResume(boolean, Bundle)}中的{@code newArgs}中的标题Title
     */
    public static final String BUNDLE_KEY_TITLE = "bundle_key_title";

    /**
     * 该字段将作为{@link #onResume(boolean, Bundle)}中的{@code newArgs}中的账号Account
     */
    public static final String BUNDLE_KEY_ACCOUNT = "bundle_key_account";

    /**
     * 该字段将作为{@link #onResume(boolean, Bundle)}中的{@code newArgs}中的提示Tip
     */
    public static final String BUNDLE_KEY_TIP = "bundle_key_tip";

    /**
     * 该字段将作为{@link #onResume(boolean, Bundle)}中的{@code newArgs}中的注释Remark
     */
    public static final String BUNDLE_KEY_REMARK = "bundle_key_remark";

    /**
     * 构造函数
     * 
     * @param vcm {@link com.baidu.platformsdk.controller.ViewControllerManager}
     */
    public SuccessTipViewController(ViewControllerManager vcm) {
        super(vcm);
    }

    private TextView txtTitle;
    private ImageView imgClose;
    private TextView txtAccount;
    private TextView txtTip;
    private TextView txtRemark;

    private Button btnOk;

    /**
     * Inflates with a null parent and keeps references to the views that onInitView and onResume
     * use; ids are resolved by name through ResourceUtils.
     */
    @Override
    protected View onCreateView(Activity activity) {
        View rootView = LayoutInflater.from(activity).inflate(
                ResourceUtils.getLayoutId(this.getContext(), "bdp_view_controller_account_success_tip"),
                null);

        this.txtTitle = (TextView) rootView.findViewById(ResourceUtils.getId(this.getContext(), "txtTitle"));
        this.imgClose = (ImageView) rootView.findViewById(ResourceUtils.getId(this.getContext(), "imgClose"));
        this.txtAccount = (TextView) rootView.findViewById(ResourceUtils.getId(this.getContext(), "txtAccount"));
        this.txtTip = (TextView) rootView.findViewById(ResourceUtils.getId(this.getContext(), "txtTip"));
        this.txtRemark = (TextView) rootView.findViewById(ResourceUtils.getId(this.getContext(), "txtRemark"));

        this.btnOk = (Button) rootView.findViewById(ResourceUtils.getId(this.getContext(), "btnOk"));

        return rootView;
    }

    @Override
    protected void onInitView(Activity activity, View rootView) {
        // bind_end is recorded each time the view is initialized, both to BiRecorder under
        // sdkvdetail and to ActionTracker.
        Hashtable<String, String> params = new Hashtable<String, String>();
        params.put("actionname", "bind_end");
        BiRecorder.recordEvent("sdkvdetail", params);

        ActionTracker.getInstance(getActivity()).track("bind_end");

        // The close icon and the OK button behave the same way: both end the host activity instead
        // of going back to an earlier controller.
        this.imgClose.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                SuccessTipViewController.this.finishActivityFromController();
            }

        });

        this.btnOk.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                SuccessTipViewController.this.finishActivityFromController();
            }

        });

        // The base implementation runs only after both listeners are attached.
        super.onInitView(activity, rootView);
    }

    @Override
    protected void onResume(boolean isFirstOnResume, Bundle newArgs) {
        // Texts are set only on the first resume and only when arguments exist, so later resumes
        // keep the first values. A missing key makes getString return null, and setText(null)
        // shows empty text.
        if (isFirstOnResume && (null != newArgs)) {
            this.txtTitle.setText(newArgs.getString(BUNDLE_KEY_TITLE));
            this.txtAccount.setText(newArgs.getString(BUNDLE_KEY_ACCOUNT));
            this.txtTip.setText(newArgs.getString(BUNDLE_KEY_TIP));
            this.txtRemark.setText(newArgs.getString(BUNDLE_KEY_REMARK));
        }
        // The base onResume is always called, whether or not the texts were filled.
        super.onResume(isFirstOnResume, newArgs);
    }
}
