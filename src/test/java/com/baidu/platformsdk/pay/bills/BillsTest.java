package com.baidu.platformsdk.pay.bills;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.gamesdk.BDGameSDK;
import com.baidu.platformsdk.pay.PayTestBase;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The bills screens opened from BDGameSDK: Baidu-bean recharge records and consumption records. */
@RunWith(RobolectricTestRunner.class)
public class BillsTest extends PayTestBase {

    @Before
    public void loginPlayer() throws Exception {
        initAndLogin();
    }

    @Test
    public void emptyBeanBillsShowEmptyText() throws Exception {
        BDGameSDK.showBaiduBeanBills(gameActivity, null);
        openStarted();
        View empty = find("txt_empty");
        for (int i = 0; i < 300 && empty.getVisibility() != View.VISIBLE; i++) {
            settle();
        }
        assertEquals(View.VISIBLE, empty.getVisibility());
        assertEquals(View.GONE, find("alsv_baidu_bean").getVisibility());
    }

    @Test
    public void beanBillsLoadSecondPageAtListEnd() throws Exception {
        for (int i = 1; i <= 12; i++) {
            server.channelPay.addBeanRecord(uid, "支付宝", i * 10, i * 100);
        }
        BDGameSDK.showBaiduBeanBills(gameActivity, null);
        openStarted();
        ListView list = (ListView) find("alsv_baidu_bean");
        waitForCount(list, 10);
        // 滚到第一页末尾时加载第二页
        list.getAdapter().getView(9, null, list);
        waitForCount(list, 12);
        View row = list.getAdapter().getView(11, null, list);
        assertEquals("+10", ((TextView) row.findViewById(id("txt_amount"))).getText().toString());
        assertEquals("1.00元", ((TextView) row.findViewById(id("txt_status"))).getText().toString());
    }

    private void waitForCount(ListView list, int count) throws Exception {
        for (int i = 0; i < 300 && list.getAdapter().getCount() != count; i++) {
            Thread.sleep(10);
            idle();
        }
        assertEquals(count, list.getAdapter().getCount());
    }
}
