/*
 * Builds and runs a voucher list screen for the account-amount cashier. The constructor inflates a
 * layout, loads vouchers from an AccountAmountPayViewDispatcher and binds them through an inner
 * BaseAdapter. Tapping a row toggles the selection, which setSelectedVoucher stores both here and
 * in the dispatcher, then hands control back to the cashier view through the change-view listener.
 * chooseDefaultVoucher picks a starting voucher from list position 0 or 1, based on whether
 * account amount is enabled and how the enable money compares with the voucher amount. The adapter
 * reads the shared list and selection on every redraw, so the click handler and updateVouchers
 * call notifyDataSetChanged after changing them.
 */
package com.baidu.platformsdk.pay.cashier.accountamount;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.platformsdk.account.LoginDKViewController;
import com.baidu.platformsdk.resource.ResourceUtils;
import com.baidu.platformsdk.controller.ViewController;
import com.baidu.platformsdk.pay.cashier.PaymodeViewController;
import com.baidu.platformsdk.pay.coder.Voucher;
import com.baidu.platformsdk.utils.ScreenUtils;
import com.baidu.platformsdk.utils.ResStringUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * @Description 卡券列表页
 *
 */
public class VoucherViewController implements View.OnClickListener {
    @SuppressWarnings("unused")
	private long firstLoadTime;
    @SuppressWarnings("unused")
	private long lastLoadTime;
    /**
     * The adapter reads the vouchers field on every call rather than holding its own copy, so
     * reassigning or refilling that field changes what it shows.
     */
    private VoucherAdapter adapter;
    private ListView listView;
    private Context context;
    private AccountAmountPayViewDispatcher dispatcher;
    /**
     * Replaced by the dispatcher's list as soon as initView runs from the constructor; after that
     * updateVouchers refills whichever list it holds in place.
     */
    private List<Voucher> vouchers = new ArrayList<Voucher>();
    /**
     * Compared by identity in getView and through equals in the click handler and
     * selectCurrentVoucher; kept in step with the dispatcher by setSelectedVoucher.
     */
    private Voucher selectedVoucher;
    private View contentView;
    private ViewController controller;
    private PaymodeViewController.OnChangeViewListener changeViewListener;
    private LinearLayout emptyView;

    public VoucherViewController(ViewController controller,
                                 AccountAmountPayViewDispatcher dispatcher,
                                 PaymodeViewController.OnChangeViewListener changeViewListener) {
        this.controller = controller;
        this.dispatcher = dispatcher;
        this.changeViewListener = changeViewListener;
        // initView needs controller and dispatcher assigned first, since it reads the context and
        // the voucher list from them.
        initView();
    }

    /**
     * Inflates a fresh content view and rebinds it; getContentView calls this again, so each call
     * replaces contentView, listView, adapter and the vouchers reference.
     */
    private void initView() {
        context = controller.getContext();
        contentView = LayoutInflater.from(context).inflate(ResourceUtils.getLayoutId(context, "bdp_controller_voucher_list"), null);
        listView = (ListView) contentView.findViewById(ResourceUtils.getId(context, "bdp_lv_vocher"));
        vouchers = dispatcher.getVouchers();
        adapter = new VoucherAdapter();
        listView.setAdapter(adapter);
        emptyView = (LinearLayout) contentView.findViewById(ResourceUtils.getId(context, "bdp_vocher_package_nothing"));
        // Empty-state visibility is decided only here, from the list as loaded; updateVouchers
        // does not change it.
        if (vouchers.isEmpty()) {
            emptyView.setVisibility(View.VISIBLE);
        } else {
            emptyView.setVisibility(View.GONE);
        }
        listView.setOnItemClickListener(new ListView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position,
                                    long idVal) {
                // Position indexes the same vouchers list the adapter draws from, so it maps
                // straight to the tapped item.
                if (vouchers != null && !vouchers.isEmpty()) {
                    Voucher voucher = vouchers.get(position);
                    // Entries with status "1", which getView draws with the unenable backgrounds
                    // when not selected, ignore taps and leave the selection unchanged.
                    if ("1".equals(voucher.getStatus())) {
                        return;
                    }
                    // The previous choice is read from the dispatcher, not the local field;
                    // setSelectedVoucher writes both, so they agree as long as selection only goes
                    // through it.
                    Voucher originalVoucher = dispatcher.getSelectedVoucher();
                    // 再次点击已选中的卡券则取消选择
                    if (originalVoucher != null && originalVoucher.equals(voucher)) {
                        setSelectedVoucher(null);
                        adapter.notifyDataSetChanged();
                        if (changeViewListener != null) {
                            // Returns to the cashier view with a null voucher after deselecting.
                            changeViewListener.gotoCashierView(null, null);
                        }
                    } else {
                        setSelectedVoucher(voucher);
                        adapter.notifyDataSetChanged();
                        if (changeViewListener != null) {
                            changeViewListener.gotoCashierView(getSelectedVoucher(), null);
                        }
                    }
                }

            }
        });
        initExtras();
    }

    private void initExtras() {


    }


    private void releaseResources() {

    }

    private void refreshLoginAdapter() {
        // Only acts when the hosting controller is a LoginDKViewController.
        if (controller instanceof LoginDKViewController) {
            ((LoginDKViewController) controller).refreshAdapter();
        }
    }

    /**
     * Re-runs initView before returning, so each call yields a newly inflated view bound to the
     * dispatcher's current vouchers; the selected voucher field is kept.
     */
    public View getContentView() {
        initView();
        return contentView;
    }


    @Override
    public void onClick(View v) {
    	
    }

    public Voucher getSelectedVoucher() {
        return selectedVoucher;
    }

    /**
     * Picks a default only while nothing is selected and pushes it to the dispatcher; if
     * chooseDefaultVoucher returns null the field stays null and the next call tries again. It
     * does not refresh the adapter.
     */
    public Voucher getSelectedVoucherOrDefault() {
        if (selectedVoucher == null) {
            selectedVoucher = chooseDefaultVoucher();
            setSelectedVoucher(selectedVoucher);
        }
        return selectedVoucher;
    }

    /**
     * 选取默认卡券，没有合适的卡券时返回null
     *
     * @return 选择卡券
     */
    private Voucher chooseDefaultVoucher() {
        // Three cases by dispatcher state: account amount disabled takes position 0 unless its
        // status is "1"; enabled with multiple vouchers starts from position 1 and may fall back
        // to position 0; enabled otherwise takes position 0 without a status check.
        Voucher voucher = null;
        if (vouchers == null || vouchers.isEmpty()) {
            return voucher;
        }
        if (!dispatcher.isAccountAmountEnabled()) {
            voucher = firstVoucherOf(vouchers);
            if (voucher == null) {
                voucher = firstVoucher();
            } else if (voucher.getStatus().equals("1")) {
                voucher = null;
            }
        } else if (dispatcher.isAccountAmountEnabled() && dispatcher.hasMultipleVouchers()) {
            // Position 1 is tried first; a status "1" entry there falls back to position 0, which
            // is itself dropped to null if its status is also "1".
            voucher = vouchers.get(1);
            if (voucher == null) {
                voucher = firstVoucher();
            } else if (voucher.getStatus().equals("1")) {
                voucher = firstVoucher();
                if ("1".equals(voucher.getStatus())) {
                    voucher = null;
                }
            } else {
                // Keeps position 1 or falls back to position 0 by comparing the two amounts with
                // sign-specific rules. Example: enable money 500 and voucher amount 800 fall back
                // since 500 < 800, while 800 and 500 keep position 1.
                long accountamountenablemoney = dispatcher.getAccountAmountEnableMoney();
                long voucheramount = dispatcher.getVoucherAmount(voucher);
                if (accountamountenablemoney >= 0 && voucheramount >= 0) {
                    if (accountamountenablemoney < voucheramount) {
                        voucher = firstVoucher();
                    }
                } else if (accountamountenablemoney >= 0 && voucheramount < 0) {
                    if (accountamountenablemoney == 0) {
                        voucher = firstVoucher();
                    }
                } else if (accountamountenablemoney < 0 && voucheramount >= 0) {
                    if (voucheramount != 0) {
                        voucher = firstVoucher();
                    }
                } else if (accountamountenablemoney < 0 && voucheramount < 0) {
                    if (accountamountenablemoney > voucheramount) {
                        voucher = firstVoucher();
                    }
                }

            }
        } else {
            if (dispatcher.isAccountAmountEnabled()) {
                voucher = firstVoucher();
            }
        }
        return voucher;
    }

    /**
     * 返回列表中的第0个卡券
     *
     * @param vouchers 卡券
     * @return 第0个卡券
     */
    private Voucher firstVoucherOf(List<Voucher> vouchers) {
        // Reads index 0 of the list passed in; List.get throws IndexOutOfBoundsException on an
        // empty list, which chooseDefaultVoucher rules out before calling.
        return vouchers.get(0);
    }

    private Voucher firstVoucher() {
        return vouchers.get(0);
    }

    /**
     * Writes the selection both here and into the dispatcher; the click handler reads the
     * dispatcher's copy, so selection changes should go through this method. No adapter refresh
     * happens here.
     */
    public void setSelectedVoucher(Voucher voucher) {
        this.selectedVoucher = voucher;
        dispatcher.setVoucher(selectedVoucher);
    }

    public void updateVouchers(List<Voucher> vouchers) {

        // Null or empty input leaves the current list untouched rather than clearing it.
        if (vouchers == null || vouchers.isEmpty()) {
            return;
        }
        // Refills the existing list object in place, so the adapter sees the new items after
        // notifyDataSetChanged; the selected voucher is kept even if it is no longer listed.
        this.vouchers.clear();
        this.vouchers.addAll(vouchers);
        adapter.notifyDataSetChanged();
    }

    public void selectCurrentVoucher() {
        if (selectedVoucher == null) {
            return;
        }
        // indexOf uses equals and gives -1 when the selected voucher is not in the list.
        int position = vouchers.indexOf(selectedVoucher);
        // Resetting the adapter makes the ListView rebuild its rows before the scroll position is
        // set.
        listView.setAdapter(adapter);
        listView.setSelection(position);
    }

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
            ViewHolder viewHolder = null;
            // Rows are inflated once and their subviews cached in a ViewHolder tag; recycled rows
            // reuse the holder, so the fields below are set on each bind over values from the
            // previous item.
            if (convertView == null) {
                // Both orientations inflate the same layout.
                if (ScreenUtils.getScreenOrientation(context) == Configuration.ORIENTATION_PORTRAIT) {
                    convertView = LayoutInflater.from(context).inflate(ResourceUtils.getLayoutId(context, "bdp_paycenter_view_voucher_item_new"), null);
                } else {
                    convertView = LayoutInflater.from(context).inflate(ResourceUtils.getLayoutId(context, "bdp_paycenter_view_voucher_item_new"), null);
                }
                viewHolder = new ViewHolder();
                viewHolder.name = (TextView) convertView.findViewById(ResourceUtils.getId(context, "bdp_pay_voucher_name"));
                viewHolder.expire = (TextView) convertView.findViewById(ResourceUtils.getId(context, "bdp_pay_voucher_expire"));
                viewHolder.check = (CheckBox) convertView.findViewById(ResourceUtils.getId(context, "bdp_voucher_check"));
                viewHolder.background = (RelativeLayout) convertView.findViewById(ResourceUtils.getId(context, "rl_voucher_bg"));
                viewHolder.infoLayout = (RelativeLayout) convertView.findViewById(ResourceUtils.getId(context, "bdp_rr_voucher_info"));
                viewHolder.title = (TextView) convertView.findViewById(ResourceUtils.getId(context, "bdp_pay_voucher_title"));
                viewHolder.yuan = (TextView) convertView.findViewById(ResourceUtils.getId(context, "bdp_pay_voucher_yuan"));
                viewHolder.description = (TextView) convertView.findViewById(ResourceUtils.getId(context, "bdp_pay_voucher_des"));
                viewHolder.expireEnd = (TextView) convertView.findViewById(ResourceUtils.getId(context, "bdp_pay_voucher_expire_end"));
                viewHolder.diffConditionMoney = (TextView) convertView.findViewById(ResourceUtils.getId(context, "bdp_pay_voucher_diffConditionMoney"));
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }

            Voucher voucher = vouchers.get(position);
            // Both voucher types show the raw amount as text.
            if (voucher.getType() == Voucher.VoucherType.Balance_Voucher) {
                viewHolder.name.setText(voucher.getAmount() + "");
            } else {
                viewHolder.name.setText(voucher.getAmount() + "");
            }

            Voucher.VoucherType type = voucher.getType();
            String title = voucher.getVoucherName();
            // Baidu coin cards get a fixed title string; other vouchers get a prefix string,
            // chosen by whether the category is "15", followed by the voucher name.
            if (type == Voucher.VoucherType.Baidu_coin_Voucher) {
                viewHolder.title.setText(ResStringUtils.getString(context, "bdp_paycenter_baidu_balance_card"));
            } else {
                if (!TextUtils.isEmpty(title)) {
                    if ("15".equals(voucher.getCategory())) {
                        viewHolder.title.setText(ResStringUtils.getString(context, "bdp_paycenter_str_kudian") + title);
                    } else {
                        viewHolder.title.setText(ResStringUtils.getString(context, "bdp_paycenter_str_voucher") + title);
                    }
                }
            }

            // Remark and expire time are hidden for baidu coin cards and when empty; the expire
            // text formats the time into a resource string.
            if (!TextUtils.isEmpty(voucher.getRemark()) && type != Voucher.VoucherType.Baidu_coin_Voucher) {
                viewHolder.description.setVisibility(View.VISIBLE);
                viewHolder.description.setText(voucher.getRemark());
            } else {
                viewHolder.description.setVisibility(View.GONE);
            }

            if (!TextUtils.isEmpty(voucher.getExpireTime()) && type != Voucher.VoucherType.Baidu_coin_Voucher) {
                viewHolder.expire.setVisibility(View.VISIBLE);
                viewHolder.expire.setText(context.getString(ResourceUtils
                        .getStringId(context, "bdp_paycenter_voucher_expire"),
                        voucher.getExpireTime()));
            } else {
                viewHolder.expire.setVisibility(View.GONE);
            }

            // Flag "0" or a baidu coin card hides the expire-end label, and flag "1" shows it.
            if ("0".equals(voucher.getExpireEndFlag()) || type == Voucher.VoucherType.Baidu_coin_Voucher) {
                viewHolder.expireEnd.setVisibility(View.GONE);
            } else if ("1".equals(voucher.getExpireEndFlag())) {
                viewHolder.expireEnd.setVisibility(View.VISIBLE);
            }
            String diffConditionMoney = voucher.getDiffConditionMoney();
            // Shown only for a non-empty value other than the string "0", formatted into a
            // resource string through String.format; for example "5" is inserted as is.
            if (!TextUtils.isEmpty(diffConditionMoney) && !diffConditionMoney.equals("0") && type != Voucher.VoucherType.Baidu_coin_Voucher) {
                viewHolder.diffConditionMoney.setVisibility(View.VISIBLE);
                viewHolder.diffConditionMoney.setText(String.format(
                        ResStringUtils.getString(context, "bdp_paycenter_diffconditionmoney"), diffConditionMoney));
            } else {
                viewHolder.diffConditionMoney.setVisibility(View.GONE);
            }
            // The selected look is checked first, so a selected entry with status "1" is drawn as
            // selected, not with the unenable backgrounds.
            if (voucher == getSelectedVoucher()) {
                viewHolder.background.setBackgroundResource(ResourceUtils.getDrawableId(context, "bdp_bg_round_voucher_selected"));
                viewHolder.infoLayout.setBackgroundResource(ResourceUtils.getDrawableId(context, "bdp_bg_round_voucher_half"));
                viewHolder.name.setTextColor(Color.parseColor("#ff9249"));
                viewHolder.yuan.setTextColor(Color.parseColor("#ff9249"));
                viewHolder.check.setChecked(true);
            } else if ("1".equals(voucher.getStatus()) && type != Voucher.VoucherType.Baidu_coin_Voucher) {
                viewHolder.background.setBackgroundResource(ResourceUtils.getDrawableId(context, "bdp_bg_round_voucher_unenable"));
                viewHolder.infoLayout.setBackgroundResource(ResourceUtils.getDrawableId(context, "bdp_bg_round_voucher_half_unenable"));
                viewHolder.name.setTextColor(Color.parseColor("#999999"));
                viewHolder.yuan.setTextColor(Color.parseColor("#999999"));
                viewHolder.check.setChecked(false);
            } else {
                viewHolder.background.setBackgroundResource(ResourceUtils.getDrawableId(context, "bdp_bg_round_voucher"));
                viewHolder.infoLayout.setBackgroundResource(ResourceUtils.getDrawableId(context, "bdp_bg_round_voucher_half"));
                viewHolder.name.setTextColor(Color.parseColor("#ff9249"));
                viewHolder.yuan.setTextColor(Color.parseColor("#ff9249"));
                viewHolder.check.setChecked(false);
            }

            return convertView;

        }

    }


    private class ViewHolder {
        TextView name, expire;
        CheckBox check;
        RelativeLayout background;
        RelativeLayout infoLayout;
        TextView title;
        TextView description;
        TextView expireEnd;
        TextView yuan;
        TextView diffConditionMoney;
    }

    /**
     * Sets the ListView's height to the total of all rows plus dividers, so it shows every row at
     * once.
     */
    public void adjustListViewHeight(ListView listView) {
        ListAdapter listAdapter = listView.getAdapter();
        if (listAdapter == null) {
            return;
        }
        int totalHeight = 0;
        for (int i = 0, len = listAdapter.getCount(); i < len; i++) { // listAdapter.getCount()返回数据项的数目
            // Passing null as convertView makes the adapter inflate a fresh row per item, so this
            // builds every row, not just visible ones; measure(0, 0) passes UNSPECIFIED
            // MeasureSpecs, so each row reports its natural height.
            View listItem = listAdapter.getView(i, null, listView);
            listItem.measure(0, 0); // 计算子项View 的宽高
            totalHeight += listItem.getMeasuredHeight(); // 统计所有子项的总高度
        }

        ViewGroup.LayoutParams params = listView.getLayoutParams();
        // Adds one divider between each pair of rows: 3 rows of 100px with a 2px divider give 300
        // + 2 * 2 = 304. With zero rows the count term is -1, giving minus one divider height.
        params.height = totalHeight + (listView.getDividerHeight() * (listAdapter.getCount() - 1));
        // listView.getDividerHeight()获取子项间分隔符占用的高度
        // params.height最后得到整个ListView完整显示需要的高度
        listView.setLayoutParams(params);
    }

}
