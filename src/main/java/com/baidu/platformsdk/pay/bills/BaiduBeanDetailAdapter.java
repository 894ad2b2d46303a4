package com.baidu.platformsdk.pay.bills;

import android.content.Context;
import android.widget.TextView;

import com.baidu.platformsdk.ICallback;
import com.baidu.platformsdk.UICallback;
import com.baidu.platformsdk.action.PaymentActions;
import com.baidu.platformsdk.pay.coder.BaiduBeanOrder;
import com.baidu.platformsdk.pay.coder.BaiduBeanOrderPage;
import com.baidu.platformsdk.utils.ResStringUtils;

import java.util.List;

/**
 * 百度币充值记录
 */
public class BaiduBeanDetailAdapter extends OrderPageAdapter<BaiduBeanOrder> {

    public BaiduBeanDetailAdapter(Context context) {
        super(context);
    }

    @Override
    protected boolean requestPage(int pageSize, int pageIndex, final ICallback<List<BaiduBeanOrder>> callback) {
        // 全部类型、全部时间
        return PaymentActions.requestBaiduBeanOrderPage(context, "0", "0", pageSize, pageIndex,
                UICallback.wrap(new ICallback<BaiduBeanOrderPage>() {
                    @Override
                    public void onCallback(int resultCode, String resultDesc, BaiduBeanOrderPage page) {
                        if (page != null) {
                            setTotalPage(page.getTotalPage());
                        }
                        callback.onCallback(resultCode, resultDesc, page == null ? null : page.getOrderList());
                    }
                }));
    }

    @Override
    protected void bindItem(BaiduBeanOrder item, TextView name, TextView amount, TextView time, TextView status) {
        name.setText(item.getChannel());
        amount.setText("+" + item.getAmount());
        time.setText(item.getStartDateTime());
        status.setText(item.getOrderMoney() == null ? ""
                : ResStringUtils.format(context, "bdp_paycenter_order_list_recharge_money", item.getOrderMoney()));
    }
}
