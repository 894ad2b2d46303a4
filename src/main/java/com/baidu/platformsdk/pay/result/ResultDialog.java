/*
 * Shows a non-cancelable payment result dialog whose title and body depend on the result type. The
 * constructor stores the type, tip, optional activity text and button listener. onInflateView
 * inflates the layout, fills it through bindContent and attaches the listener, which is the only
 * way out, since back is ignored and cancel is turned off.
 */
package com.baidu.platformsdk.pay.result;

import android.content.Context;
import android.graphics.Color;
import android.text.Spannable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.baidu.platformsdk.analytics.TagCodes;
import com.baidu.platformsdk.analytics.TagRecorder;
import com.baidu.platformsdk.resource.ResourceUtils;
import com.baidu.platformsdk.utils.ScreenUtils;
import com.baidu.platformsdk.widget.BaseDialog;

public class ResultDialog extends BaseDialog {

    private PayResultType resultType;
    private Spannable tipContent;
    private String activityContent;

    private TextView typeView;
    private TextView tipView;
    private TextView activityView;

    private Button backButton;
    private View.OnClickListener backClickListener;

    public ResultDialog(Context context, PayResultType resultType,
            Spannable tip, String activity, View.OnClickListener listener) {
        super(context, ResourceUtils.getStyleId(context, "bdp_pay_result_dialog_style"));

        this.resultType = resultType;
        this.tipContent = tip;
        this.activityContent = activity;
        this.backClickListener = listener;

        // With cancel turned off and onBackPressed empty, the dialog only closes through whatever
        // the supplied listener does.
        setCancelable(false);
    }

    @Override
    protected View onInflateView(final LayoutInflater inflater) {
        // The views are looked up here and filled right after, so bindContent depends on this
        // inflation having run.
        final View layout = inflater.inflate(
                ResourceUtils.getLayoutId(context, "bdp_dialog_pay_result_notify"), null);

        // 初始化控件
        typeView = (TextView) layout.findViewById(ResourceUtils.getId(context, "txt_type"));
        tipView = (TextView) layout.findViewById(ResourceUtils.getId(context, "txt_tip"));
        activityView = (TextView) layout.findViewById(ResourceUtils.getId(context, "txt_activity"));
        backButton = (Button) layout.findViewById(ResourceUtils.getId(context, "btn_back"));

        // 数据初始化
        bindContent();

        // 事件初始化
        backButton.setOnClickListener(backClickListener);

        return layout;
    }

    @Override
    public void onBackPressed() {
        // Disable
    }

    @Override
    public void onScreenOrientationChanged() {
        // Sets the width to 278 dp converted to pixels for the screen density, with the height
        // wrapping the content.
        getWindow().setLayout(ScreenUtils.dip2px(context, 278f), ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    private void bindContent() {
        // For success and submit, non-empty activity text replaces the tip line and records an
        // analytics tag; fail, cancel and notSupport always show the tip and leave the visibility
        // as inflated.
        switch (resultType) {
            case success:
                typeView.setTextColor(Color.parseColor("#ff333333"));
                typeView.setText(ResourceUtils.getStringId(context,
                        "bdp_paycenter_pay_result_notify_success"));
                if (TextUtils.isEmpty(activityContent)) {
                    tipView.setVisibility(View.VISIBLE);
                    activityView.setVisibility(View.GONE);
                    tipView.setText(tipContent);
                } else {
                    // 统计（优惠信息展示）
                    TagRecorder.onTag(this.getContext(), TagCodes.getTag(42));

                    tipView.setVisibility(View.GONE);
                    activityView.setVisibility(View.VISIBLE);
                    activityView.setText(activityContent);
                }
                break;
            case fail:
            case cancel:
            case notSupport:
                typeView.setTextColor(Color.parseColor("#ff333333"));
                typeView.setText(ResourceUtils.getStringId(context, "bdp_paycenter_pay_result_notify_fail"));
                tipView.setText(tipContent);
                break;
            // The submit case never shows tipContent: the title and tip come from resource
            // strings, or the activity text is shown instead of the tip.
            case submit:
                typeView.setTextColor(Color.parseColor("#ff333333"));
                if (TextUtils.isEmpty(activityContent)) {
                    typeView.setText(ResourceUtils.getStringId(context,
                            "bdp_paycenter_pay_result_notify_submit"));
                    tipView.setVisibility(View.VISIBLE);
                    activityView.setVisibility(View.GONE);
                    tipView.setText(ResourceUtils.getStringId(context,
                            "bdp_paycenter_pay_result_notify_submit_tip"));
                } else {
                    // 统计（优惠信息展示）
                    TagRecorder.onTag(this.getContext(), TagCodes.getTag(42));

                    typeView.setText(ResourceUtils.getStringId(context,
                            "bdp_paycenter_pay_result_notify_submit_activity"));
                    tipView.setVisibility(View.GONE);
                    activityView.setVisibility(View.VISIBLE);
                    activityView.setText(activityContent);
                }
                break;
        }
    }

}
