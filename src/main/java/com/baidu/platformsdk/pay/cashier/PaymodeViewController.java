/*
 * Runs a pay screen that swaps one header container between three views: the fix-pay view, a
 * voucher selection view and a channel selection view. onBindHeader builds the three
 * sub-controllers, each with an OnChangeViewListener whose callbacks lead back into
 * showVoucherView, showOtherPaymodeView or showCashierView. It then shows the fix-pay view with
 * the default voucher applied. The inSubView flag records whether a selection view is showing.
 * From a selection view, back returns to the fix-pay view; otherwise back opens the dispatcher's
 * exit dialog. Notices are hidden in selection views and set again when the fix-pay view returns,
 * or when a channel refresh arrives while it is showing.
 */
package com.baidu.platformsdk.pay.cashier;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.platformsdk.controller.ViewControllerManager;
import com.baidu.platformsdk.pay.channel.PayChannelInfo;
import com.baidu.platformsdk.pay.cashier.accountamount.AccountAmountPayViewDispatcher;
import com.baidu.platformsdk.pay.cashier.accountamount.FixPayViewController;
import com.baidu.platformsdk.pay.cashier.accountamount.VoucherViewController;
import com.baidu.platformsdk.pay.cashier.activity.ActivityNoticeController;
import com.baidu.platformsdk.pay.cashier.activity.ActivityNoticesView;
import com.baidu.platformsdk.pay.cashier.paychannel.CashierChannelViewController;
import com.baidu.platformsdk.pay.coder.Voucher;
import com.baidu.platformsdk.pay.controller.PayViewController;
import com.baidu.platformsdk.utils.ScreenUtils;
import com.baidu.platformsdk.resource.ResourceUtils;
import com.baidu.platformsdk.utils.ResStringUtils;

public class PaymodeViewController extends PayViewController {
    private CashierChannelViewController channelView;
    private PaymodeViewControllerDispatcher dispatcher;
    private AccountAmountPayViewDispatcher accountAmountDispatcher;
    private int payModeType = 2;
    private ViewGroup contentContainer;
    private LinearLayout bottomLayout;
    private TextView amountView, balanceView;
    private VoucherViewController voucherController;
    private FixPayViewController fixPayController;
    /**
     * True while the voucher or channel selection view occupies contentContainer; read by
     * onBackPressed and onPartOperation.
     */
    private boolean inSubView;
    private boolean showAsDialog;
    private int style;
    /**
     * Taken from the manager's activity in the constructor and used for every resource and string
     * lookup here.
     */
    private Context context;

    public interface OnChangeViewListener {
        void gotoVoucherView();

        void gotoOtherPaymodView(final PayChannelInfo info);

        void gotoCashierView(Voucher voucher, PayChannelInfo info);
    }

    public PaymodeViewController(ViewControllerManager viewControllerManager,
            PaymodeViewControllerDispatcher dispatcher) {
        super(viewControllerManager, dispatcher);
        this.dispatcher = dispatcher;
        context = viewControllerManager.getActivity();
    }

    @Override
    protected void onBindSections(ViewGroup header, LinearLayout content) {

    }

    @Override
    protected void onBindHeader(ViewGroup header) {
        // All three views are swapped inside this header; until this assignment it is null, which
        // onPartOperation checks.
        contentContainer = header;
        fixPayController = new FixPayViewController(getActivity()
                .getBaseContext(), this, dispatcher,new OnChangeViewListener() {
            @Override
            public void gotoVoucherView() {
                showVoucherView();
            }

            @Override
            public void gotoOtherPaymodView(PayChannelInfo info) {
                showOtherPaymodeView(info);
            }

            @Override
            public void gotoCashierView(Voucher voucher, PayChannelInfo info) {
                showCashierView(voucher, false, info);

            }
        });
        accountAmountDispatcher = dispatcher.getAccountAmountDispatcher()
                .getPayViewDispatcher();
        // The voucher view only uses gotoCashierView, passing true so the chosen voucher is stored
        // on the fix-pay controller.
        voucherController = new VoucherViewController(this,
                accountAmountDispatcher, new OnChangeViewListener() {

                    @Override
                    public void gotoVoucherView() {
                    }

                    @Override
                    public void gotoOtherPaymodView(PayChannelInfo info) {

                    }

                    @Override
                    public void gotoCashierView(Voucher voucher,
                            PayChannelInfo info) {
                        showCashierView(voucher, true, info);
                    }
                });

        // The channel view passes false, so the current voucher is kept, while a non-null channel
        // info selects its group and refreshes the fix-pay view.
        channelView = new CashierChannelViewController(this,
                dispatcher.getChannelDispatcher(), new OnChangeViewListener() {

                    @Override
                    public void gotoVoucherView() {
                    }

                    @Override
                    public void gotoOtherPaymodView(PayChannelInfo info) {

                    }

                    @Override
                    public void gotoCashierView(Voucher voucher,
                            PayChannelInfo info) {
                        showCashierView(voucher, false, info);
                    }
                });

        backButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        // The first display applies the default voucher; a null channel skips setting a group and
        // skips updateView.
        showCashierView(voucherController.getSelectedVoucherOrDefault(), true,
                null);
    }

    private void setupChannelArea(ViewGroup content) {

    }

    private void setupVoucherArea(ViewGroup content) {

    }

    private void setupFixArea(ViewGroup content) {

    }

    @Override
    protected void onPartOperation(int payOperationType) {
        super.onPartOperation(payOperationType);
        // Operations arriving before onBindHeader get only the superclass handling.
        if (contentContainer == null) {
            return;

        }
        // 收银台建好后才到的公告
        if (payOperationType == PaymodeViewControllerDispatcher.OP_CHANNEL_REFRESH && !inSubView
                && dispatcher.getActivityDispatcher() != null) {
            setActivityNotices(dispatcher.getActivityDispatcher());
            setNoticesVisible(true);
        }
    }

    @Override
    protected void onPartOperationUnCurrShowViewCtrl(int payOperationType) {
        super.onPartOperationUnCurrShowViewCtrl(payOperationType);
        // Operations reported while another controller is in front still run this controller's
        // notice refresh.
        this.onPartOperation(payOperationType);
    }

    @Override
    protected void onDestory() {
        super.onDestory();
        // The field is static, so it is cleared here to drop the notice controller once this
        // screen is destroyed.
        if (ActivityNoticesView.noticeController != null) {
            ActivityNoticesView.noticeController = null;
        }
    }

    @Override
    protected void onPrepareContent() {

    }

    @Override
    protected void onResume(boolean isFirst, Bundle data) {
        super.onResume(isFirst, data);
    }

    /**
     * Resolves the id from its resource name and searches under the given view, returning whatever
     * findViewById yields.
     */
    private View findViewByName(View view, String idName) {
        int id = ResourceUtils.getId(context, idName);
        return view.findViewById(id);
    }

    @Override
    protected void onPostContent() {
        bindViews();

        updateTitle();

        updateBottomLayoutVisibility();

    }

    private void bindViews() {

    }

    private void updateTitle() {
    }

    /**
     * This only hides the bottom bar when account amount is disabled and never makes it visible;
     * with bottomLayout null it does nothing.
     */
    private void updateBottomLayoutVisibility() {
        if (!dispatcher.getAccountAmountDispatcher().isAccountAmountEnabled()) {
            if (bottomLayout != null) {
                bottomLayout.setVisibility(View.GONE);
            }
        }
    }

    @Override
    protected void onEnterNewScreenOrientation() {
        super.onEnterNewScreenOrientation();
    }

    @Override
    protected void onExitOldScreenOrientation() {
        super.onExitOldScreenOrientation();
    }

    public void setPayModeType(int payModeType) {
        this.payModeType = payModeType;
    }

    @Override
    protected int getLandscapeLayoutId() {
        // Both orientations return the same layout name.
        return ResourceUtils.getLayoutId(context, "bdp_paycenter_pay_body_home");
    }

    @Override
    protected int getPortraitLayoutId() {
        return ResourceUtils.getLayoutId(context, "bdp_paycenter_pay_body_home");
    }

    @Override
    protected boolean shouldInterceptBack() {
        // Always true, so a back press on the fix-pay view always opens the exit dialog instead of
        // passing the event on.
        return true;
    }

    @Override
    protected void onBindFooter(ViewGroup footbar) {

    }

    private synchronized void clearContent() {

    }

    private void releaseResources() {

    }

    public void showVoucherView() {
        inSubView = true;
        // The title and notices change before the content swap; selectCurrentVoucher runs once the
        // voucher view is attached.
        setTitle(ResStringUtils.getString(
                context, "bdp_paycenter_pay_voucher_select"));
        setNoticesVisible(false);
        contentContainer.removeAllViews();
        contentContainer.addView(voucherController.getContentView());
        voucherController.selectCurrentVoucher();
    }

    public void showOtherPaymodeView(PayChannelInfo info) {

        inSubView = true;
        setTitle(ResStringUtils.getString(context, "bdp_paycenter_pay_mode_select"));
        setNoticesVisible(false);

        // The channel is selected before the channel view is added to the container.
        channelView.setSelectedChannel(info);
        contentContainer.removeAllViews();
        contentContainer.addView(channelView.getView());
    }

    /**
     * Shows the main cashier view again.
     *
     * @param voucher
     * @param applyVoucher
     *            whether the given voucher is applied to the pay view
     * @param paychannelItemInfoGroupData
     *            channel group to select, or null to keep the current one
     */
    private void showCashierView(Voucher voucher, boolean applyVoucher,
            PayChannelInfo paychannelItemInfoGroupData) {
        // With applyVoucher false the voucher argument is ignored; for example, back from a
        // selection view calls (null, false, null), which keeps the voucher and group and only
        // shows the fix-pay view again.
        if (applyVoucher) {
            fixPayController.setmCurrentVoucher(voucher);
        }
        // updateView runs only when a channel group is given, so a voucher-only change reaches the
        // view through the stored voucher alone.
        if (paychannelItemInfoGroupData != null) {
            fixPayController
                    .setmCurrentGroup(paychannelItemInfoGroupData);
            fixPayController.updateView();
        }
        inSubView = false;
        setTitle(ResStringUtils.getString(context, "bdp_paycenter_title"));
        // Notices are set up only when an activity dispatcher exists; otherwise their visibility
        // is left as the previous view set it.
        if (dispatcher.getActivityDispatcher() != null) {
            setActivityNotices(dispatcher.getActivityDispatcher());
            setNoticesVisible(true);
        }
        contentContainer.removeAllViews();
        contentContainer.addView(fixPayController.getView());

    }

    @Override
    protected void setTitle(String title) {
        super.setTitle(title);
    }

    @Override
    protected void setActivityNotices(ActivityNoticeController controller) {
        super.setActivityNotices(controller);
    }

    @Override
    protected void setNoticesVisible(boolean visible) {
        super.setNoticesVisible(visible);
    }

    @Override
    public boolean onBackPressed() {
        // A selection view consumes the back press and returns to the fix-pay view unchanged,
        // ahead of the exit dialog.
        if (inSubView) {
            showCashierView(null, false, null);
            return true;
        }
        if (shouldInterceptBack()) {
            dispatcher.showExitDialog();
            return true;
        } else {
            return false;
        }
    }

    public void setShowAsDialog(boolean showAsDialog) {
        this.showAsDialog = showAsDialog;
    }

    public void setStyle(int style) {
        this.style = style;
    }

    /** 横竖屏使用的收银台内容布局 */
    public void setLandscapeLayoutRes(int layoutId) {
        // The id is used only when getScreenOrientation returns 0; otherwise it is discarded, not
        // stored for later.
        if (ScreenUtils.getScreenOrientation(context) == 0) {
            setContentLayoutId(layoutId);
        }
    }

    public void setPortraitLayoutRes(int layoutId) {
        // The counterpart of setLandscapeLayoutRes: the id is applied for any orientation value
        // other than 0 and dropped otherwise.
        if (ScreenUtils.getScreenOrientation(context) != 0) {
            setContentLayoutId(layoutId);
        }
    }
}
