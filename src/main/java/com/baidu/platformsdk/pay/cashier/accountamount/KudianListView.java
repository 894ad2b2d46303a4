/*
 * Keeps a list of Kudian entries and the entry the user has picked, shows the list in a
 * PopupWindow placed over a host anchor view, and writes the picked entry's amount and expiry text
 * into two host TextViews. The constructor builds the ListView and its adapter. bindViews then
 * supplies the anchor and the labels, setKudians loads entries quietly, and refreshKudians loads
 * them and opens the popup. A row click stores the entry, redraws the labels and dismisses the
 * popup, whose dismiss listener hands selectedKudian to the OnKudianModelListener.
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

import com.baidu.platformsdk.pay.coder.Kudian;
import com.baidu.platformsdk.pay.model.PayAmounts;
import com.baidu.platformsdk.resource.ResourceUtils;
import com.baidu.platformsdk.utils.ScreenUtils;

import java.util.ArrayList;
import java.util.List;

public class KudianListView {
	
	/**
	 * Host view that positions the popup and gives its width. It is null until bindViews runs, and
	 * showPopup reads it, so bindViews has to come before refreshKudians.
	 */
	private View anchorView;
	
	private Context context;
	
	//总金额
	private long totalAmount;
	
	//本类保存酬币列表的地方
	private List<Kudian> kudianList = new ArrayList<Kudian>();
	
	
	//本类当前选中的酬币
	private Kudian selectedKudian;
	
    //判定默认选中酬币时的阈值
	private long thresholdAmount;
	
	//标志PopupWindow是否创建过
	private boolean popupCreated;
	
	//视图的Model监听接口
	private OnKudianModelListener modelListener;
	
	//下主界面的选择酬币时的视图
	private TextView amountText;
	private TextView expireText;
	
	/**
	 * Created on the first showPopup and reused after that. It is null before then, so
	 * dismissPopup needs the popup to have been shown once.
	 */
	private PopupWindow popupWindow;
	private ListView listView;
	private KudianAdapter adapter;
	
	
	/**
	 * Constructor
	 */
	public KudianListView(Context context, long totalAmount) {
		this.context = context;
		this.totalAmount = totalAmount;
		
		initListView();
	}
	
	
	/**
	 * updateLabels reads selectedKudian without a null check, so an entry must already be
	 * selected, by setSelectedKudian or a row click, before this is called.
	 */
	public void bindViews(View anchorView, TextView amountText,
			TextView expireText) {
		this.anchorView = anchorView;
		this.amountText = amountText;
		this.expireText = expireText;
		
		//更新选中酬币的Label
		updateLabels();
		
		if (popupWindow != null) {
			popupWindow.update(anchorView, anchorView.getWidth(), 
					ViewGroup.LayoutParams.WRAP_CONTENT);
		}
	}
	
	
	/**
	 * Loads entries without showing the popup or changing the current selection. A null or empty
	 * list is ignored, keeping the old entries and threshold.
	 */
	public void setKudians(final List<Kudian> kudianList, long threshold) {
		if (kudianList == null || kudianList.isEmpty()) {
		    return;
		}
		
		// Copies the entries into this class's own list, so later adds or removes on the caller's
		// list do not reach the adapter.
		this.kudianList.clear();
		this.kudianList.addAll(kudianList);
		
		//第一个酬币的面值不小于总金额时，阈值取总金额，否则取传入的阈值
		if (PayAmounts.yuanToCent(getFirstKudian().getAmount()) >= totalAmount) {
			// The first entry's amount goes through yuanToCent before it is compared with
			// totalAmount. For example, with totalAmount 500, a first entry worth 500 or more
			// after conversion caps the threshold at 500, while a smaller one takes the caller's
			// threshold.
			thresholdAmount = totalAmount;
		}
		else {
			thresholdAmount = threshold;
		}
	}
	
	/**
	 * 刷新可选的酬币的列表
	 */
	public void refreshKudians(List<Kudian> kudians) {
		// Null or empty input returns before anything changes, so the popup is never opened with
		// no rows.
		if (kudians == null || kudians.isEmpty()) {
			return;
		}
		
		kudianList.clear();
		kudianList.addAll(kudians);
		
		//显示列表弹出框
		showPopup();
		scrollToKudian(selectedKudian);
	}
	
	
	/**
	 * Check if KudianPopup is showing
	 * @return
	 */
	public boolean isPopupShowing() {
		return popupWindow != null ? popupWindow.isShowing() : false;
	}
	
	
	//update PopupWindow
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
	 * 关闭酬币选择的PopupWindow
	 */
	public void dismissPopup() {
		popupWindow.dismiss();
	}
	
	
	/**
	 * 获得选中的酬币
	 * @return
	 */
	public Kudian getSelectedKudian() {
		// The default is stored in the field, so later calls and the adapter's tick compare
		// against this same object. It stays null while the list is empty.
		if (selectedKudian == null) {
			selectedKudian = chooseDefaultKudian();
		}
		
		return selectedKudian;
	}
	
	
	/**
	 * 默认的选中的酬币
	 */
	private Kudian chooseDefaultKudian() {
		Kudian kudian = null;
		
		if (kudianList != null && !kudianList.isEmpty()) {
			//没有阈值，选中第一个酬币
			if (thresholdAmount <= 0) {
			    kudian = kudianList.get(0);
			}
			else {
				// A threshold of zero or less picks the first entry above. Here pickFirstKudian
				// also returns the first entry, so a non-empty list defaults to index 0 either
				// way.
				kudian = pickFirstKudian(kudianList);
				//挑选不到时，选中第一个酬币
				if (kudian == null) {
					kudian = getFirstKudian();
				}
			}
		}
		
		return kudian;
	}
	
	
	/**
	 * 选择列表中的第一个酬币
	 */
	private Kudian pickFirstKudian(List<Kudian> kudianList) {
		return kudianList.get(0);
	}
	
	/**
	 * get first kudian
	 * @return
	 */
	private Kudian getFirstKudian() {
		return kudianList.get(0);
	}
	
	
	/**
	 * 设定选中的酬币
	 */
	public void setSelectedKudian(Kudian selected) {
		this.selectedKudian = selected;
	}
	
	
	/**
	 * Scroll to the first item in PopupWindow
	 */
	public void scrollToFirst() {
		scrollToKudian(getFirstKudian());
	}
	
	/**
	 * ListView定位到kudian这个酬币
	 */
	private void scrollToKudian(Kudian kudian) {
		int index = kudianList.indexOf(kudian);
		listView.setSelection(index);
	}
	
	
	/**
	 * 显示List View PopupWindow
	 */
	private void showPopup() {
		if (!popupCreated) {
			popupWindow = new PopupWindow(listView, anchorView.getWidth(), 
					ViewGroup.LayoutParams.WRAP_CONTENT);
			popupWindow.setOutsideTouchable(true);
			popupWindow.setFocusable(true);
			popupWindow.setBackgroundDrawable(
					context.getResources().getDrawable(
						ResourceUtils.getDrawableId(context, "bdp_bg_gray_f5f5f5")));
			// Runs on every dismissal, row click or outside tap alike, so the listener can receive
			// an unchanged selectedKudian.
			popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
				@Override
				public void onDismiss() {
					if (modelListener != null) {
					    modelListener.onSelected(selectedKudian);
					}
				}
			});
			
			popupCreated = true;
		}
		
		// Below Android N the popup drops under the anchor and is shifted up by 56 dp. From N on,
		// its top-left corner is placed on the anchor's screen position; for example, an anchor at
		// screen (40, 900) puts the popup at x 40, y 900.
		if(Build.VERSION.SDK_INT < Build.VERSION_CODES.N){
			popupWindow.showAsDropDown(anchorView, 0, -ScreenUtils.dip2px(context, 56));
		}else{
			int[] location = new int[2];
			anchorView.getLocationOnScreen(location);

			popupWindow.showAtLocation(anchorView, Gravity.NO_GRAVITY, location[0], location[1]);
		}
	}
	
	
	//初始化List View
	private void initListView() {
		listView = new ListView(context);
		
		// Orientation value 0 gets the plain line divider. Every other value gets a 3 dp dotted
		// divider drawn with a software layer.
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
				if (kudianList == null || kudianList.isEmpty()) {
					return;
				}
				
				selectedKudian = kudianList.get(position);
				//更新界面
				updateLabels();
				
				//关闭弹出
				popupWindow.dismiss();
			}
		});
		
		
		adapter = new KudianAdapter();
		listView.setAdapter(adapter);
	}
	
	
	/**
	 * 更新面板Label
	 */
	private void updateLabels() {
		String amountStr;
		// Reads the field rather than getSelectedKudian, so no default is chosen here and the
		// selection must already be set.
		if (selectedKudian.getType() == Kudian.KudianType.Balance_Kudian) {
			//余额酬币
			amountStr = context.getString(
					ResourceUtils.getStringId(context, "bdp_paycenter_use_balance_kudian"),
					selectedKudian.getAmount());
		}
		else {
			//非余额酬币
			amountStr = context.getString(
					ResourceUtils.getStringId(context, "bdp_paycenter_use_kudian"), 
					selectedKudian.getAmount());
		}
		
		// When the formatted expiry text is empty, only amountText changes and expireText keeps
		// its earlier text.
		String expireStr = context.getString(
				ResourceUtils.getStringId(context, "bdp_paycenter_voucher_expire"), 
				selectedKudian.getLabel());
		
		//隐藏/显示有效期Label
		if (!TextUtils.isEmpty(expireStr)) {
			amountText.setText(amountStr);
			expireText.setText(expireStr);
		}
		else {
			amountText.setText(amountStr);
		}
	}
	
	
	/**
	 * ListView数据适配器
	 */
	private class KudianAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return kudianList.size();
		}

		@Override
		public Kudian getItem(int position) {
			return kudianList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;

			// A recycled row reuses the holder kept in its tag. A new row picks its layout by
			// orientation value, with 1 getting the _lands layout.
			if (convertView == null) {
				//竖屏
				if (ScreenUtils.getScreenOrientation(context) != 1) {
					convertView = LayoutInflater.from(context).inflate(
							ResourceUtils.getLayoutId(context,
									"bdp_paycenter_view_voucher_item"), null);
				}
				//横屏
				else {
					convertView = LayoutInflater.from(context).inflate(
							ResourceUtils.getLayoutId(context,
									"bdp_paycenter_view_voucher_item_lands"), null);
				}

				holder = new ViewHolder();
				holder.nameView = (TextView) convertView.findViewById(ResourceUtils
						.getId(context, "bdp_pay_voucher_name"));
				holder.expireView = (TextView) convertView
						.findViewById(ResourceUtils.getId(context,
								"bdp_pay_voucher_expire"));
				holder.checkView = (CheckBox) convertView
						.findViewById(ResourceUtils.getId(context, "bdp_voucher_check"));

				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			Kudian item = kudianList.get(position);
			//余额酬币显示字符串
			if (item.getType() == Kudian.KudianType.Balance_Kudian) {
			holder.nameView.setText(context.getString(
					ResourceUtils.getStringId(context, "bdp_paycenter_use_balance_kudian"),
					item.getAmount()));
			}
			else {
				//非余额酬币
				holder.nameView.setText(context.getString(
						ResourceUtils.getStringId(context, "bdp_paycenter_use_kudian"),
						item.getAmount()));
			}
			
			//有效期字符串
			if (!TextUtils.isEmpty(item.getLabel())) {
			    holder.expireView.setText(context.getString(
					ResourceUtils.getStringId(context, "bdp_paycenter_voucher_expire"),
					item.getLabel()));
			}

			// Compares by identity with getSelectedKudian, which may pick and store the default
			// while the first row draws, so only that exact object is ticked.
			if (item == getSelectedKudian()) {
				holder.checkView.setChecked(true);
			} else {
				holder.checkView.setChecked(false);
			}

			return convertView;
		}
	}
	
	//酬币列表项构造类
	private class ViewHolder {
		TextView nameView;
		TextView expireView;
		CheckBox checkView;
	}

	
	public void setOnKudianModelListener(OnKudianModelListener listener) {
		// Holds one listener; a new call replaces it, and null stops the dismiss reports since
		// onDismiss checks for null.
		modelListener = listener;
	}

    
    /*
     * Kudian Model Listener
     */
	public interface OnKudianModelListener {
		/**
		 * 选中一个酬币的时候触发的回调
		 */
		void onSelected(Kudian kudian);
	}
	
}
