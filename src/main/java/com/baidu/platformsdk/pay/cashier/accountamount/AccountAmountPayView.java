package com.baidu.platformsdk.pay.cashier.accountamount;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.baidu.platformsdk.pay.cashier.PaymodeViewControllerDispatcher;
import com.baidu.platformsdk.pay.coder.Kudian;
import com.baidu.platformsdk.pay.coder.Voucher;
import com.baidu.platformsdk.utils.ResStringUtils;

/**
 * 收银台（单页）账户余额区：定额时放 AccountAmountFixPayView，非定额时放百度币支付按钮
 */
public class AccountAmountPayView extends LinearLayout {

    private final AccountAmoutPayDispatcher dispatcher;
    private AccountAmountFixPayView fixView;

    public AccountAmountPayView(Context context, AccountAmoutPayDispatcher dispatcher) {
        super(context);
        this.dispatcher = dispatcher;
        setOrientation(VERTICAL);
    }

    public void buildFixAccountAmountPayView(AccountAmountFixPayView.OnPayTypeChangeListener listener) {
        removeAllViews();
        fixView = new AccountAmountFixPayView(getContext(), dispatcher.getPayViewDispatcher(), listener);
        fixView.setOnPayButtonClickListener(new AccountAmountFixPayView.OnPayButtonClickListener() {
            @Override
            public void onEnoughPay(int payType, Voucher voucher, Kudian kudian, long amount) {
                AccountAmoutPayDispatcher.OnFixPayListener payListener = dispatcher.getPayListener();
                if (payType == 1) {
                    payListener.onFixBaiduBeanEnoughPay();
                } else if (payType == 3) {
                    payListener.onFixVoucherEnoughPay(voucher);
                } else if (payType == 5) {
                    payListener.onFixBaiduBeanVoucherMergePay(voucher, amount);
                } else if (payType == 6) {
                    payListener.onFixKudianEnoughPay(kudian);
                } else if (payType == 8) {
                    payListener.onFixBaiduBeanKudianMergePay(kudian, amount);
                }
            }
        });
        addView(fixView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    public void buildNonFixAccountAmountPayView(final PaymodeViewControllerDispatcher paymodeDispatcher) {
        removeAllViews();
        fixView = null;
        Button payButton = new Button(getContext());
        payButton.setText(ResStringUtils.getString(getContext(), "bdp_paycenter_baidu_bean"));
        payButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                paymodeDispatcher.payChannel(paymodeDispatcher.getChannelDispatcher().getBaiduBeanChannel());
            }
        });
        addView(payButton, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    /** OP_PAUSE / OP_RESUME：余额可能已变，关闭列表并刷新 */
    public void applyAmount(int operation) {
        if (fixView != null) {
            fixView.dismissPopupsAndRefresh();
        }
    }

    /** 密码校验通过后按待定的支付类型选中（类型号与 AccountAmountFixPayView 的选择方式相同） */
    public void selectBeanOnly() {
        if (fixView != null) {
            fixView.selectBeanOnly();
        }
    }

    public void selectVoucherOnly() {
        if (fixView != null) {
            fixView.selectVoucherOnly();
        }
    }

    public void selectBeanAndVoucher() {
        if (fixView != null) {
            fixView.selectBeanAndVoucher();
        }
    }

    public void selectKudianOnly() {
        if (fixView != null) {
            fixView.selectKudianOnly();
        }
    }

    public void selectBeanAndKudian() {
        if (fixView != null) {
            fixView.selectBeanAndKudian();
        }
    }

    /** 密码未通过：回到之前的选择 */
    public void restoreFixSelection() {
        if (fixView != null) {
            fixView.restorePreUIType();
            fixView.refreshVisibility();
        }
    }

    public void onExitScreenOrientation() {
        if (fixView != null) {
            fixView.dismissPopups();
        }
    }

    public void onEnterScreenOrientation() {
        if (fixView != null) {
            fixView.refreshVisibility();
        }
    }
}
