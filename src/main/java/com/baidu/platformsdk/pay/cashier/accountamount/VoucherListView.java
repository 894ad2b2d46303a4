/*
 * Keeps a list of Voucher entries and the chosen one, shows the list in a PopupWindow over a host
 * anchor view, and writes the chosen entry's amount and expiry text into two host TextViews. After
 * the constructor builds the ListView and adapter, bindViews supplies the anchor and labels.
 * setVouchers loads entries without showing anything, and refreshVouchers loads them and opens the
 * popup. Clicking a row sets selectedVoucher, redraws the labels and closes the popup, and closing
 * it by any means passes selectedVoucher to the OnVoucherModelListener.
 */
package com.baidu.platformsdk.pay.cashier.accountamount;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.baidu.platformsdk.pay.coder.Voucher;
import com.baidu.platformsdk.pay.model.PayAmounts;
import com.baidu.platformsdk.resource.ResourceUtils;
import com.baidu.platformsdk.utils.ScreenUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 抵用卷列表
 */
public class VoucherListView {
	
	/**
	 * Positions the popup and sets its width. bindViews must set it before refreshVouchers,
	 * because showPopup reads it.
	 */
	private View anchorView;

	private Context context;

	// 总金额
	private long totalAmount;

	// 本类保存可用的抵用卷的地方
	private List<Voucher> voucherList = new ArrayList<Voucher>();

	// 本类当前选中抵用卷
	private Voucher selectedVoucher;

	// 判定默认选中抵用卷时的阈值
	private long thresholdAmount;

	// 选择抵用券的弹出框是否创建过
	private boolean popupCreated;

	// 视图的Model监听接口
	private OnVoucherModelListener modelListener;

	// 下主界面的选择抵用券的视图
	private TextView amountText;
	private TextView expireText;

	/**
	 * Null until the first showPopup and reused afterwards; dismissPopup depends on it existing.
	 */
	private PopupWindow popupWindow;
	private ListView listView;
	private VoucherAdapter adapter;

	/**
	 * Constructor
	 */
	public VoucherListView(Context context, long totalAmount) {
		this.context = context;
		this.totalAmount = totalAmount;

		initListView();
	}

	/**
	 * A selected voucher must already exist, because updateLabels dereferences selectedVoucher
	 * without checking for null.
	 */
	public void bindViews(View anchorView, TextView amountText,
			TextView expireText) {
		this.anchorView = anchorView;
		this.amountText = amountText;
		this.expireText = expireText;

		// 更新选中的抵用券的Label
		updateLabels();
		
		if (popupWindow != null) {
			popupWindow.update(anchorView, anchorView.getWidth(), 
					ViewGroup.LayoutParams.WRAP_CONTENT);
		}
	}

	/**
	 * Loads entries without showing the popup or clearing the selection. Null or empty input keeps
	 * the previous entries and threshold.
	 */
	public void setVouchers(final List<Voucher> voucherList, long threshold) {
		if (voucherList == null || voucherList.isEmpty()) {
			return;
		}

		// The entries are copied into the field's own list, so the caller's list can change
		// afterwards without affecting the adapter.
		this.voucherList.clear();
		this.voucherList.addAll(voucherList);

		//第一个抵用券的面值不小于总金额时，阈值取总金额，否则取传入的阈值
		if (PayAmounts.yuanToCent(getFirstVoucher().getAmount()) >= totalAmount) {
			// The first voucher is compared with totalAmount after yuanToCent. For example,
			// totalAmount 300 with a first voucher that converts to 300 or more sets the threshold
			// to 300; otherwise the passed threshold applies.
			thresholdAmount = totalAmount;
		}
		else {
			thresholdAmount = threshold;
		}
	}

	/**
	 * 刷新可选的代金卷的列表
	 */
	public void refreshVouchers(List<Voucher> vouchers) {
		if (voucherList == null || voucherList.isEmpty()) {
			return;
		}

		// Replaces the entries, then opens the popup and scrolls to the current selection, which
		// indexOf finds by equals or reports as -1.
		voucherList.clear();
		voucherList.addAll(vouchers);

		// 显示列表弹出框
		showPopup();
		scrollToVoucher(selectedVoucher);
	}

	/**
	 * Check if VoucherPopup is showing
	 * 
	 * @return
	 */
	public boolean isPopupShowing() {
		return popupWindow != null ? popupWindow.isShowing() : false;
	}

	// update PopupWindow
	public void updatePopupWindow(final View view) {
		if (popupWindow == null || !popupWindow.isShowing()) {
			return;
		}

		view.postDelayed(new Runnable() {
			@Override
			public void run() {
				popupWindow.update(view, view.getWidth(),
						ViewGroup.LayoutParams.WRAP_CONTENT);
			}
		}, 300);
	}

	/**
	 * 关闭代金卷选择的PopupWindow
	 */
	public void dismissPopup() {
		popupWindow.dismiss();
	}

	/**
	 * 获得选中的代金卷
	 * 
	 * @return
	 */
	public Voucher getSelectedVoucher() {
		// The default is kept in the field, so the adapter's tick and later callers see the same
		// object. It remains null while the list is empty.
		if (selectedVoucher == null) {
			selectedVoucher = chooseDefaultVoucher();
		}

		return selectedVoucher;
	}

	/**
	 * 默认的选中的代金卷
	 */
	private Voucher chooseDefaultVoucher() {
		Voucher voucher = null;

		if (voucherList != null && !voucherList.isEmpty()) {
			// 没有阈值，选中第一个代金券
			if (thresholdAmount <= 0) {
				voucher = voucherList.get(0);
			}
			else {
				// pickFirstVoucher returns the first entry as well, so both branches pick index 0
				// of a non-empty list.
				voucher = pickFirstVoucher(voucherList);
				// 挑选不到时，选中第一个代金券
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
	private Voucher pickFirstVoucher(List<Voucher> voucherList) {
		return voucherList.get(0);
	}

	/**
	 * get first voucher
	 * 
	 * @return
	 */
	private Voucher getFirstVoucher() {
		return voucherList.get(0);
	}

	/**
	 * 设定选中的抵用券
	 */
	public void setSelectedVoucher(Voucher selected) {
		// Nothing is redrawn here; labels change at the next updateLabels and ticks at the next
		// adapter redraw.
		this.selectedVoucher = selected;
	}

	/**
	 * Scroll to the first voucher item in PopupWindow
	 */
	public void scrollToFirst() {
		scrollToVoucher(getFirstVoucher());
	}

	/**
	 * ListView定位到voucher这个抵用券
	 */
	private void scrollToVoucher(Voucher voucher) {
		int index = voucherList.indexOf(voucher);
		listView.setSelection(index);
	}

	/**
	 * 显示List View PopupWindow
	 */
	private void showPopup() {
		if (!popupCreated) {
			// Width is taken from the anchor only at creation; later resizes go through bindViews
			// or updatePopupWindow.
			popupWindow = new PopupWindow(listView, anchorView.getWidth(), 
					ViewGroup.LayoutParams.WRAP_CONTENT);
			popupWindow.setOutsideTouchable(true);
			popupWindow.setFocusable(true);
			popupWindow.setBackgroundDrawable(
					context.getResources().getDrawable(
						ResourceUtils.getDrawableId(context, "bdp_bg_gray_f5f5f5")));
			// Fires for every dismissal, including outside taps that change nothing, and reports
			// selectedVoucher as it stands.
			popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
				@Override
				public void onDismiss() {
					if (modelListener != null) {
						modelListener.onSelected(selectedVoucher);
					}
				}
			});

			popupCreated = true;
		}

		// Before Android N the popup hangs below the anchor, lifted by 56 dp. From N on it is
		// drawn with its top-left at the anchor's screen location, so an anchor at (40, 900)
		// places it at x 40, y 900.
		if(Build.VERSION.SDK_INT < Build.VERSION_CODES.N){
			popupWindow.showAsDropDown(anchorView, 0, -ScreenUtils.dip2px(context, 56));
		}else{
			int[] location = new int[2];
			anchorView.getLocationOnScreen(location);

			popupWindow.showAtLocation(anchorView, Gravity.NO_GRAVITY, location[0], location[1]);
		}
	}

	// 初始化List View
	private void initListView() {
		listView = new ListView(context);

		// Orientation value 0 uses the plain line divider; other values use a 3 dp dotted divider
		// with a software layer.
		if (ScreenUtils.getScreenOrientation(context) == 0) {
			listView.setDivider(context.getResources().getDrawable(ResourceUtils.getDrawableId(context,"bdp_horizontal_line")));
		}
		else {
			listView.setDividerHeight(ScreenUtils.dip2px(context, 3.0f));
			listView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
			listView.setDivider(context.getResources().getDrawable(
					ResourceUtils.getDrawableId(context, "bdp_paycenter_view_dotted_line2")));
		}

		listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				if (voucherList == null || voucherList.isEmpty()) {
					return;
				}

				selectedVoucher = voucherList.get(position);
				// 更新界面
				updateLabels();

				// 关闭弹出
				popupWindow.dismiss();
			}
		});

		adapter = new VoucherAdapter();
		listView.setAdapter(adapter);
	}

	/**
	 * 更新面板Label
	 */
	private void updateLabels() {
		String amountStr;
		// Uses the field, not getSelectedVoucher, so no default is picked here and the selection
		// must already be set.
		if (selectedVoucher.getType() == Voucher.VoucherType.Balance_Voucher) {
			// 余额抵用券
			amountStr = context.getString(
					ResourceUtils.getStringId(context, "bdp_paycenter_use_balance_voucher"),
					selectedVoucher.getAmount());
		} else {
			// 非余额抵用券
			amountStr = context.getString(ResourceUtils.getStringId(context,
					"bdp_paycenter_use_voucher"), selectedVoucher.getAmount());
		}

		// If the formatted expiry text comes out empty, only amountText is updated and expireText
		// keeps its old text.
		String expireStr = context.getString(ResourceUtils.getStringId(context,
				"bdp_paycenter_voucher_expire"), selectedVoucher.getLabel());

		// 隐藏/显示有效期Label
		if (!TextUtils.isEmpty(expireStr)) {
			amountText.setText(amountStr);
			expireText.setText(expireStr);
		} else {
			amountText.setText(amountStr);
		}
	}

	/**
	 * Voucher List Adapter
	 */
	private class VoucherAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return voucherList.size();
		}

		@Override
		public Voucher getItem(int position) {
			return voucherList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A new row's layout follows the orientation value, with 1 getting the _lands layout.
			// Recycled rows bring their holder in the tag.
			ViewHolder holder;

			if (convertView == null) {
				// 竖屏
				if (ScreenUtils.getScreenOrientation(context) != 1) {
					convertView = LayoutInflater.from(context).inflate(
							ResourceUtils.getLayoutId(context,
									"bdp_paycenter_view_voucher_item"), null);
				}
				// 横屏
				else {
					convertView = LayoutInflater.from(context).inflate(
							ResourceUtils.getLayoutId(context,
									"bdp_paycenter_view_voucher_item_lands"), null);
				}

				holder = new ViewHolder();

				holder.nameView = (TextView) convertView
						.findViewById(ResourceUtils.getId(context,
								"bdp_pay_voucher_name"));

				holder.expireView = (TextView) convertView
						.findViewById(ResourceUtils.getId(context,
								"bdp_pay_voucher_expire"));
				holder.checkView = (CheckBox) convertView
						.findViewById(ResourceUtils
								.getId(context, "bdp_voucher_check"));

				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			Voucher item = voucherList.get(position);
			// 余额抵用券显示字符串
			if (item.getType() == Voucher.VoucherType.Balance_Voucher) {
				holder.nameView
						.setText(context.getString(
								ResourceUtils.getStringId(context,
										"bdp_paycenter_use_balance_voucher"),
								item.getAmount()));
			} else {
				// 非余额抵用券
				holder.nameView.setText(context.getString(
						ResourceUtils.getStringId(context, "bdp_paycenter_use_voucher"),
						item.getAmount()));
			}

			// 有效期字符串
			if (!TextUtils.isEmpty(item.getLabel())) {
				holder.expireView.setText(context.getString(ResourceUtils.getStringId(
						context, "bdp_paycenter_voucher_expire"),
						item.getLabel()));
			}

			// Identity comparison with getSelectedVoucher, which can set the default while rows
			// draw, so only that exact object is ticked.
			if (item == getSelectedVoucher()) {
				holder.checkView.setChecked(true);
			} else {
				holder.checkView.setChecked(false);
			}

			return convertView;
		}
	}

	/**
	 * 列表项构造类
	 */
	private class ViewHolder {
		TextView nameView;
		TextView expireView;
		CheckBox checkView;
	}

	public void setOnVoucherModelListener(OnVoucherModelListener listener) {
		// One listener at a time; null stops reports because onDismiss checks for it.
		modelListener = listener;
	}

	/*
	 * Voucher Model Listener
	 */
	public interface OnVoucherModelListener {
		/**
		 * 选中一个代金卷的时候触发的回调
		 */
		void onSelected(Voucher voucher);
	}
}
