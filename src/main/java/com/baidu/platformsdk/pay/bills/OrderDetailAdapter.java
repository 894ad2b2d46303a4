package com.baidu.platformsdk.pay.bills;

import android.content.Context;
import android.widget.TextView;

import com.baidu.platformsdk.ICallback;
import com.baidu.platformsdk.UICallback;
import com.baidu.platformsdk.action.PaymentActions;
import com.baidu.platformsdk.pay.coder.ConsumeOrder;
import com.baidu.platformsdk.pay.coder.ConsumeOrderPage;

import java.util.List;

/**
 * 消费记录
 */
public class OrderDetailAdapter extends OrderPageAdapter<ConsumeOrder> {

    public OrderDetailAdapter(Context context) {
        super(context);
    }

    @Override
    protected boolean requestPage(int pageSize, int pageIndex, final ICallback<List<ConsumeOrder>> callback) {
        // 全部类型、全部时间
        return PaymentActions.requestConsumeOrderPage(context, "0", "0", pageSize, pageIndex,
                UICallback.wrap(new ICallback<ConsumeOrderPage>() {
                    @Override
                    public void onCallback(int resultCode, String resultDesc, ConsumeOrderPage page) {
                        if (page != null) {
                            setTotalPage(page.getTotalPage());
                        }
                        callback.onCallback(resultCode, resultDesc, page == null ? null : page.getOrderList());
                    }
                }));
    }

    @Override
    protected void bindItem(ConsumeOrder item, TextView name, TextView amount, TextView time, TextView status) {
        name.setText(item.getAppName() + " " + item.getItemName());
        amount.setText(item.getAmount() + " " + item.getPayName());
        time.setText(item.getStartDateTime());
        status.setText(item.getStateMsg());
    }
}
