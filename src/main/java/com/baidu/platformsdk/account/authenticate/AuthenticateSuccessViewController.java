/*
 * Shows the result of a real-name check: the name, the ID number and a yes/no line, all taken from
 * a RealNameAuthInfo, plus a complete button. onCreateView inflates the layout and finds the
 * views, and onInitView fills them. If the result is null, the text area is hidden, but the button
 * still works. Tapping complete only calls the listener's onComplete; moving to another screen is
 * left to that listener.
 */
package com.baidu.platformsdk.account.authenticate;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ScrollView;
import android.widget.TextView;

import com.baidu.platformsdk.account.authenticate.realname.RealNameAuthInfo;
import com.baidu.platformsdk.controller.ViewController;
import com.baidu.platformsdk.controller.ViewControllerManager;
import com.baidu.platformsdk.resource.ResourceUtils;
import com.baidu.platformsdk.utils.ResStringUtils;

/**
 * 认证成功View控制器
 */
public class AuthenticateSuccessViewController extends ViewController implements
        View.OnClickListener {

    public interface OnActionListener {
        void onComplete();
    }

    /**
     * May be null; onInitView checks it before reading any field.
     */
    private RealNameAuthInfo result;
    private OnActionListener actionListener;

    private ScrollView scrollView;
    private TextView nameText;
    private TextView idText;
    private TextView ageText;
    private Button completeButton;

    public AuthenticateSuccessViewController(ViewControllerManager manager,
                                             RealNameAuthInfo result, OnActionListener listener) {
        super(manager);
        this.result = result;
        this.actionListener = listener;
    }

    @Override
    protected View onCreateView(Activity activity) {
        LayoutInflater inflater = LayoutInflater.from(activity);
        View view = inflater.inflate(ResourceUtils.getLayoutId(activity,
                "bdp_view_controller_account_authenticate_success"), null);

        scrollView = (ScrollView) view.findViewById(ResourceUtils.getId(
                activity, "svView"));
        nameText = (TextView) view.findViewById(ResourceUtils.getId(
                activity, "txtName"));
        idText = (TextView) view.findViewById(ResourceUtils.getId(
                activity, "txtId"));
        ageText = (TextView) view.findViewById(ResourceUtils.getId(
                activity, "txtAge"));
        completeButton = (Button) view.findViewById(ResourceUtils.getId(
                activity, "btnComplete"));

        return view;
    }

    @Override
    protected void onInitView(Activity activity, View view) {
        // The text area is set INVISIBLE rather than GONE when there is no result, so the layout
        // keeps its space.
        if (result != null) {
            scrollView.setVisibility(View.VISIBLE);
            nameText.setText(ResStringUtils.format(activity,
                    "bdp_account_authenticate_success_name", result.getRealName()));
            idText.setText(ResStringUtils.format(activity,
                    "bdp_account_authenticate_success_id", result.getIdCard()));
            // The flag is read the opposite way round: isRealNameAuth "1" shows the "bdp_no"
            // string, and any other value, null included, shows "bdp_yes".
            String value = "1".equals(result.getIsRealNameAuth())
                    ? ResStringUtils.getString(activity, "bdp_no") : ResStringUtils.getString(activity, "bdp_yes");
            ageText.setText(ResStringUtils.format(activity,
                    "bdp_account_authenticate_success_age", value));
        } else {
            scrollView.setVisibility(View.INVISIBLE);
        }

        completeButton.setOnClickListener(this);
    }

    /**
     * Back only returns true and does not call the listener, so onComplete is the only way out
     * that this class signals.
     */
    @Override
    public boolean onBackPressed() {
        return true;
    }

    @Override
    public void onClick(View v) {
        if (v == completeButton) {
            // A null listener makes the button do nothing.
            if (actionListener != null) {
                actionListener.onComplete();
            }
        }
    }
}
