/*
 * Renders the body of the payment result page for one PayResultController, reading the result
 * type, order, masked user name, fail reason and serial number from it. onBindSections fills the
 * account header. onBindHeader looks up the content views and shows one of the success, fail or
 * submit layouts. onPostContent then wires the return button, so it relies on onBindHeader having
 * run first. Both the return button and the back key finish the activity through
 * finishActivityFromController, while the inherited close and back buttons are hidden.
 */
package com.baidu.platformsdk.pay.result;

import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.platformsdk.controller.ViewControllerManager;
import com.baidu.platformsdk.pay.controller.PayViewController;
import com.baidu.platformsdk.pay.model.PayOrder;
import com.baidu.platformsdk.resource.ResourceUtils;

public class PayResultBodyController extends PayViewController {
    /** 顶部用户信息 */
    private TextView accountView;

    /** 支付类型 */
    private TextView typeView;
    /** 支付成功布局 */
    private LinearLayout successLayout;
    /** 所购商品 */
    private TextView buyItemView;
    /** 交易成功描述 */
    private TextView successDescView;
    /** 支付失败布局 */
    private LinearLayout failLayout;
    /** 失败原因布局 */
    private LinearLayout failReasonLayout;
    /** 失败原因 */
    private TextView failReasonView;
    /** 交易流水号布局 */
    private LinearLayout serialLayout;
    /** 交易流水号 */
    private TextView serialView;
    /** 撤销提示 */
    private TextView cancelTipView;
    /** 支付提交布局 */
    private LinearLayout submitLayout;

    /** 底部按钮 */
    private Button returnButton;

    /**
     * Every text shown on this page is read from this controller only when the bind methods run,
     * so values set on it later are not picked up until the views are bound again.
     */
    private PayResultController resultController;

    /**
     * Registers the account header as the extra section and the tip layout as the content; all ids
     * are resolved by name at runtime through ResourceUtils.
     */
    public PayResultBodyController(ViewControllerManager manager,
            PayResultController resultController) {
        super(manager, resultController);

        this.resultController = resultController;

        setExtraLayoutId(ResourceUtils.getLayoutId(
                activity,
                "bdp_paycenter_pay_result_notify_account"));
        setContentLayoutId(ResourceUtils.getLayoutId(
                activity,
                "bdp_paycenter_pay_result_notify_tip"));
    }

    @Override
    protected void onBindSections(ViewGroup extra, LinearLayout partLayout) {
        accountView = (TextView) extra.findViewById(ResourceUtils.getId(activity, "txt_account"));
        // A null or empty user name, for example when no pay user was found on resume, hides the
        // header with INVISIBLE, which keeps its space in the layout, unlike GONE.
        if (!TextUtils.isEmpty(resultController.getUserName())) {
            int index;
            String notifyAccount = activity.getString(
                    ResourceUtils.getStringId(activity, "bdp_paycenter_pay_result_notify_account"),
                    resultController.getUserName());
            // 设置高亮Span
            index = notifyAccount.indexOf(
                    resultController.getUserName());
            Spannable spannableContent = new SpannableString(notifyAccount);
            spannableContent.setSpan(
                    new ForegroundColorSpan(activity.getResources().getColor(
                            ResourceUtils.getColorId(activity, "bdp_blue"))),
                    index,
                    index + resultController.getUserName().length(),
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            accountView.setText(spannableContent);
        } else {
            accountView.setVisibility(View.INVISIBLE);
        }

        // Hides the inherited close and back buttons so the page can only be left through the
        // return button or the back key.
        closeButton.setVisibility(View.INVISIBLE);
        backButton.setVisibility(View.INVISIBLE);
    }

    @Override
    protected void onBindHeader(ViewGroup content) {
        typeView = (TextView) content.findViewById(ResourceUtils.getId(activity, "txt_type"));
        successLayout = (LinearLayout) content.findViewById(ResourceUtils.getId(activity, "lin_success"));
        buyItemView = (TextView) content.findViewById(ResourceUtils.getId(activity, "txt_buy_item"));
        successDescView = (TextView) content.findViewById(ResourceUtils.getId(activity, "txt_success_des"));

        failLayout = (LinearLayout) content.findViewById(ResourceUtils.getId(activity, "lin_fail"));
        serialLayout = (LinearLayout) content.findViewById(ResourceUtils.getId(activity, "lin_serial"));
        serialView = (TextView) content.findViewById(ResourceUtils.getId(activity, "txt_serial"));
        cancelTipView = (TextView) content.findViewById(ResourceUtils.getId(activity, "txt_cancel_tip"));
        failReasonLayout = (LinearLayout) content.findViewById(ResourceUtils.getId(activity, "lin_fail_reason"));
        failReasonView = (TextView) content.findViewById(ResourceUtils.getId(activity, "txt_fail_reason"));

        submitLayout = (LinearLayout) content.findViewById(ResourceUtils.getId(activity, "lin_submit"));

        returnButton = (Button) content.findViewById(ResourceUtils.getId(activity, "btn_return"));

        // At most one of the three result layouts is set up per type; cancel and notSupport match
        // no case, so every layout keeps the visibility it was inflated with.
        PayResultType type = resultController.getResultType();
        PayOrder order = resultController.getPayInfo();
        switch (type) {
            case success:
                showSuccess(order);
                break;
            case fail:
                showFail();
                break;
            case submit:
                showSubmit();
                break;
        }
    }

    @Override
    public void onBindFooter(ViewGroup footer) {
    }

    @Override
    protected void onPrepareContent() {
        // nothing
    }

    @Override
    protected void onPostContent() {
        // Relies on returnButton having been assigned in onBindHeader; the button only finishes
        // the activity and sets no result here.
        returnButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finishActivityFromController();
            }
        });
    }

    @Override
    protected int getLandscapeLayoutId() {
        return ResourceUtils.getLayoutId(activity, "bdp_paycenter_pay_body_landscape");
    }

    @Override
    protected int getPortraitLayoutId() {
        return ResourceUtils.getLayoutId(activity, "bdp_paycenter_pay_body");
    }

    @Override
    public boolean onBackPressed() {
        // Finishes the activity and returns true so the back press counts as handled and goes no
        // further.
        finishActivityFromController();

        return true;
    }

    /** 支付成功 */
    private void showSuccess(PayOrder data) {
        // With a null order nothing is changed, so the page keeps the layout defaults and shows no
        // title.
        if (data != null) {
            typeView.setText(ResourceUtils.getStringId(
                    activity, "bdp_paycenter_pay_result_notify_success"));
            // The success icon goes in the top slot, above the text, while showFail puts its icon
            // in the left slot.
            typeView.setCompoundDrawablesWithIntrinsicBounds(
                    0, ResourceUtils.getDrawableId(activity, "bdp_icon_pay_result_success"), 0, 0);
            successLayout.setVisibility(View.VISIBLE);
            failLayout.setVisibility(View.GONE);
            submitLayout.setVisibility(View.GONE);

            buyItemView.setText(data.getProductName());
            // The description line reuses the controller's fail reason text and is removed with
            // GONE when that text is empty.
            if (TextUtils.isEmpty(resultController.getFailReason())) {
                successDescView.setVisibility(View.GONE);
            } else {
                successDescView.setText(resultController.getFailReason());
            }
        }
    }

    /** 支付失败 */
    private void showFail() {
        typeView.setText(ResourceUtils.getStringId(
                activity, "bdp_paycenter_pay_result_notify_fail"));
        typeView.setCompoundDrawablesWithIntrinsicBounds(
                ResourceUtils.getDrawableId(activity, "bdp_icon_pay_result_fail"), 0, 0, 0);
        successLayout.setVisibility(View.GONE);
        failLayout.setVisibility(View.VISIBLE);
        submitLayout.setVisibility(View.GONE);

        // Optional rows collapse with GONE when their value is empty, so a failure without a
        // reason or serial number shows only the title and icon.
        if (TextUtils.isEmpty(resultController.getFailReason())) {
            failReasonLayout.setVisibility(View.GONE);
        } else {
            failReasonView.setText(resultController.getFailReason());
        }
        if (TextUtils.isEmpty(resultController.getSerialNumber())) {
            serialLayout.setVisibility(View.GONE);
        } else {
            serialView.setText(resultController.getSerialNumber());
        }
    }

    /** 支付提交 */
    private void showSubmit() {
        typeView.setText(ResourceUtils.getStringId(
                activity, "bdp_paycenter_pay_result_notify_submit"));
        // Reuses the success icon, placed in the left slot, for the submitted state.
        typeView.setCompoundDrawablesWithIntrinsicBounds(
                ResourceUtils.getDrawableId(activity, "bdp_icon_pay_result_success"), 0, 0, 0);
        successLayout.setVisibility(View.GONE);
        failLayout.setVisibility(View.GONE);
        submitLayout.setVisibility(View.VISIBLE);
    }

    /** 支付失败，并显示撤销提示 */
    private void showFailWithCancelTip() {
        // Same steps as showFail, except the icon goes in the top slot and the cancel tip is made
        // visible at the end.
        typeView.setText(ResourceUtils.getStringId(
                activity, "bdp_paycenter_pay_result_notify_fail"));
        typeView.setCompoundDrawablesWithIntrinsicBounds(
                0, ResourceUtils.getDrawableId(activity, "bdp_icon_pay_result_fail"), 0, 0);
        successLayout.setVisibility(View.GONE);
        failLayout.setVisibility(View.VISIBLE);
        submitLayout.setVisibility(View.GONE);
        if (TextUtils.isEmpty(resultController.getFailReason())) {
            failReasonLayout.setVisibility(View.GONE);
        } else {
            failReasonView.setText(resultController.getFailReason());
        }
        if (TextUtils.isEmpty(resultController.getSerialNumber())) {
            serialLayout.setVisibility(View.GONE);
        } else {
            serialView.setText(resultController.getSerialNumber());
        }

        cancelTipView.setVisibility(View.VISIBLE);
    }

}
