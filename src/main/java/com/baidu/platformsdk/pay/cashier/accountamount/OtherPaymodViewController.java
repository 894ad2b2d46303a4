/*
 * Builds a panel holding a ListView of Voucher entries taken from the
 * AccountAmountPayViewDispatcher, ticking the entry held as the selection. The constructor
 * inflates the panel and fills it at once, so the dispatcher's entries must be ready before
 * construction. The ListView's height is then fixed to the sum of its row heights. Callers take
 * the panel from getContentView, may replace the entries with refreshVouchers, and read or set the
 * selection, which defaults to the first entry.
 */
package com.baidu.platformsdk.pay.cashier.accountamount;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.platformsdk.account.LoginDKViewController;
import com.baidu.platformsdk.controller.ViewController;
import com.baidu.platformsdk.pay.coder.Voucher;
import com.baidu.platformsdk.resource.ResourceUtils;
import com.baidu.platformsdk.utils.ScreenUtils;

import java.util.ArrayList;
import java.util.List;

//其它支付方式选择的View控制器
public class OtherPaymodViewController implements View.OnClickListener{

    // 整个面板的View
    private View view;
    //Context
    private Context context;

    private ListView listView;

    private VoucherAdapter adapter;

    private long voucherLimit;

    //本类当前选中代金券
    private Voucher selectedVoucher;

    //判定默认选中代金券时的阈值
    private long threshold;

    // 本类保存代金券列表的地方
    private List<Voucher> vouchers = new ArrayList<Voucher>();

    //ViewController
    private ViewController controller;

    //Dispatcher
    private AccountAmountPayViewDispatcher dispatcher;
    /*
	 * Constructor
	 */
    public OtherPaymodViewController(
            ViewController controller,
            AccountAmountPayViewDispatcher dispatcher) {
        this.controller = controller;
        this.dispatcher = dispatcher;

        // initView takes the Context from controller and the entries from dispatcher, so both are
        // assigned first.
        initView();
    }

    private void initView() {
        context = controller.getContext();
        view = LayoutInflater.from(context).inflate(ResourceUtils.getLayoutId(context, "bdp_controller_voucher_list"), null);
        listView = (ListView) view.findViewById(ResourceUtils.getId(context,"bdp_lv_vocher"));

        // Keeps the list object the dispatcher returns rather than a copy, so refreshVouchers
        // clears and refills that same object.
        vouchers = dispatcher.getVouchers();
        adapter = new VoucherAdapter();
        listView.setAdapter(adapter);
        // Must follow setAdapter, since adjustListHeight measures rows through the list's adapter
        // and does nothing without one.
        adjustListHeight(listView);
        setupExtras();
    }

    private void setupExtras() {
    }

    private void setupFooter() {
    }

    private void refreshLoginAdapter() {
        // Only a LoginDKViewController is refreshed; any other controller is left alone.
        if (controller instanceof LoginDKViewController) {
            ((LoginDKViewController)controller).refreshAdapter();
        }
    }

    public View getContentView() {
        // Rebuilding through initView also re-reads the dispatcher's list and makes a new adapter.
        if (view == null) {
            initView();
        }

        return view;
    }


    @Override
    public void onClick(View view) {

    }


    /**
     * 获得选中的代金券
     * @return
     */
    public Voucher getSelectedVoucher() {
        // The chosen default is stored, so later calls and the adapter's tick use the same object.
        // It stays null while the list is empty.
        if (selectedVoucher == null) {
            selectedVoucher = chooseDefaultVoucher();
        }

        return selectedVoucher;
    }

    /**
     * 默认的选中的代金券
     */
    private Voucher chooseDefaultVoucher() {
        Voucher voucher = null;

        if (vouchers != null && !vouchers.isEmpty()) {
            //没有阈值，选中第一个代金券
            if (threshold <= 0) {
                // A threshold of zero or less picks the first entry. pickFirstVoucher below also
                // returns the first entry, so a non-empty list always defaults to index 0.
                voucher = vouchers.get(0);
            }
            else {
                voucher = pickFirstVoucher(vouchers);
                //挑选不到时，选中第一个代金券
                if (voucher == null) {
                    voucher = getFirstVoucher();
                }
            }
        }

        return voucher;
    }

    /**
     * 选择列表中的第一个代金券
     */
    private Voucher pickFirstVoucher(List<Voucher> vouchers) {

        return vouchers.get(0);
    }

    /**
     * get first voucher
     * @return
     */
    private Voucher getFirstVoucher() {
        return vouchers.get(0);
    }


    /**
     * 设定选中的代金券
     */
    public void setSelectedVoucher(Voucher selected) {
        // Check boxes are not redrawn here; the new selection shows once the list next draws its
        // rows.
        this.selectedVoucher = selected;
    }

    /**
     * 刷新代金券列表
     * @param vouchers
     */
    public void refreshVouchers(List<Voucher> vouchers) {
        // Null or empty input is ignored, leaving the current entries shown.
        if (vouchers == null || vouchers.isEmpty()) {
            return;
        }

        this.vouchers.clear();
        this.vouchers.addAll(vouchers);

        // Tells the ListView to redraw its rows from the refilled list.
        adapter.notifyDataSetChanged();
    }


    /**
     * 列表项构造类
     */
    private class ViewHolder {
        TextView nameView;
        TextView expireView;
        CheckBox checkView;
    }

    /**
     * ListView数据适配器
     */
    private class VoucherAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return vouchers.size();
        }

        @Override
        public Voucher getItem(int position) {
            return vouchers.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;

            if (convertView == null) {
                //横屏
                if (ScreenUtils.getScreenOrientation(context) == 1) {
                    convertView = LayoutInflater.from(context).inflate(ResourceUtils.getLayoutId(context,
                            "bdp_paycenter_view_voucher_item_new"), null);
                }
                //竖屏
                else {
                    convertView = LayoutInflater.from(context).inflate(ResourceUtils.getLayoutId(context,
                            "bdp_paycenter_view_voucher_item_new"), null);
                }

                holder = new ViewHolder();

                holder.nameView = (TextView) convertView
                        .findViewById(ResourceUtils.getId(context, "bdp_pay_voucher_name"));

                holder.expireView = (TextView) convertView
                        .findViewById(ResourceUtils.getId(context,"bdp_pay_voucher_expire"));
                holder.checkView = (CheckBox) convertView
                        .findViewById(ResourceUtils.getId(context, "bdp_voucher_check"));

                convertView.setTag(holder);
            }
            else {
                holder = (ViewHolder) convertView.getTag();
            }

            Voucher item = vouchers.get(position);
            //余额代金券显示字符串
            if (item.getType() == Voucher.VoucherType.Balance_Voucher) {
                // Both voucher types show the bare amount; appending "" turns it into a String for
                // setText.
                holder.nameView.setText(item.getAmount()+"");
            }
            else {
                //非余额代金券
                holder.nameView.setText(item.getAmount()+"");
            }

            //有效期字符串
            if (!TextUtils.isEmpty(item.getLabel())) {
                holder.expireView.setText(context.getString(
                        ResourceUtils.getStringId(context, "bdp_paycenter_voucher_expire"),
                        item.getLabel()));
            }

            // Identity comparison with getSelectedVoucher, which may choose and store the default
            // while the first row draws.
            if (item == getSelectedVoucher()) {
                holder.checkView.setChecked(true);
            }
            else {
                holder.checkView.setChecked(false);
            }

            return convertView;
        }
    }

    /**
     * Adjust ListView height
     */
    public void adjustListHeight(ListView listView) {
        // Fixes the ListView's height to the sum of its rows' heights plus one divider between
        // each pair. For example, 3 rows of 120 px with 2 px dividers give 360 + 2 × 2 = 364 px.
        ListAdapter listAdapter = listView.getAdapter();
        if (listAdapter == null) {
            return;
        }

        int totalHeight = 0;
        for (int i = 0, len = listAdapter.getCount(); i < len; i++) {
            // Each row is built fresh with no recycled view, and measure(0, 0) passes UNSPECIFIED
            // specs so the row reports its natural height.
            View listItem = listAdapter.getView(i, null, listView);
            listItem.measure(0, 0);
            totalHeight += listItem.getMeasuredHeight();
        }

        ViewGroup.LayoutParams params = listView.getLayoutParams();
        params.height = totalHeight + listView.getDividerHeight()
                * (listAdapter.getCount() -1);

        listView.setLayoutParams(params);
    }

}
