/*
 * Builds the pay-channel picker view by inflating one layout, filling a ListView with the
 * dispatcher's channels through an inner adapter, and sizing that list to its full content height
 * so it can sit inside an outer scrolling layout. Tapping a row stores it as the selected channel,
 * redraws the rows so only that one is checked and tinted, and reports it to the mode-change
 * listener. When refresh runs, a fold header becomes a toggle for the channel list if a usable
 * recommended channel exists; otherwise the list is kept open. The dispatcher must be set before
 * the view is built, because building reads its channel list.
 */
package com.baidu.platformsdk.pay.cashier.paychannel;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.platformsdk.controller.ViewController;
import com.baidu.platformsdk.pay.cashier.PaymodeViewController;
import com.baidu.platformsdk.pay.channel.PayChannelInfo;
import com.baidu.platformsdk.resource.ResourceUtils;
import com.baidu.platformsdk.utils.ResStringUtils;

import java.util.ArrayList;
import java.util.List;

@SuppressLint("NewApi")
public class CashierChannelViewController{
	
	private Context context;
	private ViewController viewController;
	private CashierChannelDispatcher channelManager;
	/**
	 * Channel type handed to each ChannelListAdapter; the constructor sets it to 2 through
	 * initState.
	 */
	private int channelType = 2;
	private PaymodeViewController.OnChangeViewListener modeChangeListener;
	
	private View contentView;//主界面
	private View recommendLayout;//推荐支付方式
	private LinearLayout recommendContentLayout;
	private TextView selectTipsText;//选择支付方式tips,有推荐支付皮美式变为选择其它支付方式
	private View paymodeLayout;//更多支付方式
	private ListView channelListView;//更多支付方式
	private ImageView selectImage;//收藏、展开图标
	private LinearLayout adapterLayout;//展开支付方式内容
	private View channelTipLayout;//收藏、展开
	private PaychannelAdapter channelAdapter;
	/**
	 * True while adapterLayout is visible; the fold header's click handler reads it to decide
	 * whether to open or close the list.
	 */
	private boolean channelListExpanded = false;
	
	private PayChannelListLayout recommendList;//推荐支付列表
	private PayChannelListLayout channelList;//其他支付方式列表
	
	private boolean showRecommend;//是否显示推荐支付提示
	/**
	 * Shared by the adapter and the row click handler; taken from the dispatcher once when the
	 * view is built and not re-read afterwards.
	 */
	private List<PayChannelInfo> channels;
	/**
	 * Compared by reference against each row's channel to decide which row is drawn checked.
	 */
	private PayChannelInfo selectedChannel;
	
	public CashierChannelViewController(ViewController viewController,  CashierChannelDispatcher channelManager, PaymodeViewController.OnChangeViewListener modeChangeListener) {
		this.viewController = viewController;
		this.modeChangeListener = modeChangeListener;
		this.context = this.viewController.getContext();
		
		// initState must come before createChannelView, because building the view calls
		// channelManager.getChannels() and would fail while the dispatcher field is still null.
		initState(channelManager, 2);

		createChannelView();
	}
	
	private void createChannelView(){
		contentView = LayoutInflater.from(this.context).inflate(ResourceUtils.getLayoutId(context, "bdp_paycenter_layout_channel_new"), null);
		bindViews();
		channelListView = (ListView) contentView.findViewById(ResourceUtils.getId(context, "bdp_lv_paychannel"));
		channels = channelManager.getChannels();
		channelAdapter = new PaychannelAdapter();
		channelListView.setAdapter(channelAdapter);
		// Runs after setAdapter because fitListHeight reads the list's adapter; with no adapter it
		// leaves the height unchanged.
		fitListHeight(channelListView);
		channelListView.setOnItemClickListener(new AdapterView.OnItemClickListener(){
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Ignores taps while the list is missing or empty, so channels.get cannot throw.
				if(channels==null||channels.isEmpty()){
					return;
				}
				// The selection is stored first, so both the redraw and the listener see the new
				// channel.
				selectedChannel = channels.get(position);
				setSelectedChannel(selectedChannel);
				channelAdapter.notifyDataSetChanged();
				//notify pay mode change
				if(modeChangeListener!=null) 
					modeChangeListener.gotoCashierView(null,selectedChannel);
			}
		});
	}
	
	private void bindViews() {
		recommendLayout = contentView.findViewById(ResourceUtils.getId(context, "bdp_paycenter_layout_recommend_payment"));
		recommendContentLayout = (LinearLayout) contentView.findViewById(ResourceUtils.getId(context,"bdp_paycenter_layout_recommend_content"));
		paymodeLayout = contentView.findViewById(ResourceUtils.getId(context, "bdp_paycenter_layout_paymode"));
		channelTipLayout = contentView.findViewById(ResourceUtils.getId(context, "bdp_paycenter_channel_tip_layout"));
		selectTipsText = (TextView) contentView.findViewById(ResourceUtils.getId(context, "bdp_paycenter_channel_select_tips"));
		selectImage = (ImageView) contentView.findViewById(ResourceUtils.getId(context, "bdp_paycenter_channel_select_image"));
		adapterLayout = (LinearLayout)contentView.findViewById(ResourceUtils.getId(context, "bdp_paycenter_channel_adapter_layout"));
	}

	private void initState(CashierChannelDispatcher channelManager, int channelType) {
		this.channelManager = channelManager;
		this.channelType = channelType;
		// Read once here; updateFoldState may later force it to false, but nothing in this class
		// sets it back to true.
		this.showRecommend = channelManager.isShowRecommend();
	}

	/**
	 * Redraws whichever channel lists exist, then recomputes the fold state from the dispatcher.
	 */
	public void refresh() {
		if (recommendList != null) {
			recommendList.refresh();
		}
		if (channelList != null) {
			channelList.refresh();
		}
		updateFoldState();
	}

	private void updateFoldState() {
		
		// A missing or disabled recommended channel turns off recommended mode, so the full list
		// is shown instead.
		if(channelManager.getRecommendChannel() == null || !channelManager.isChannelEnabled(channelManager.getRecommendChannel())){
			showRecommend = false;
		}
		
		// With a recommendation the list starts folded and the header becomes a toggle; without
		// one the list is forced open, the header ignores taps and the fold icon is hidden.
		if (showRecommend) {
			hideChannelList();
			
			setFoldClickable(true);
			selectImage.setImageResource(ResourceUtils.getDrawableId(context, "bdp_account_icon_unfold_selector"));
		} else {
			showChannelList();
			setFoldClickable(false);
			selectImage.setVisibility(View.GONE);
		}
	}

	private void setFoldClickable(boolean clickable) {
		channelTipLayout.setClickable(clickable);
		if (clickable) {
			// setOnClickListener replaces any earlier handler, so repeated refreshes do not stack
			// listeners.
			channelTipLayout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// A folded list (flag false) opens and sets the flag true; the next tap folds
					// it again.
					if (!channelListExpanded) {
						showChannelList();
					} else {
						hideChannelList();
					}
				}
			});

		}
	}

	/**
	 * Visibility, icon and flag change together so the flag always matches what is on screen;
	 * hideChannelList is the mirror image.
	 */
	private void showChannelList() {
		adapterLayout.setVisibility(View.VISIBLE);
		selectImage.setImageResource(ResourceUtils.getDrawableId(context, "bdp_account_icon_fold_selector"));
		channelListExpanded = true;
	}
	
	private void hideChannelList() {
		adapterLayout.setVisibility(View.GONE);
		selectImage.setImageResource(ResourceUtils.getDrawableId(context, "bdp_account_icon_unfold_selector"));
		channelListExpanded = false;
	}
	
	/**
	 * Wraps the single recommended channel in a one-item list and shows the recommend section with
	 * the other-mode selection tip; without a recommendation the section is hidden and the plain
	 * selection tip is used.
	 */
	private void bindRecommendList() {
		if(channelManager.getRecommendChannel() != null){
			recommendList = new PayChannelListLayout(context);
			List<PayChannelInfo> infos = new ArrayList<PayChannelInfo>();
			infos.add(channelManager.getRecommendChannel());
			recommendList.setAdapter(new ChannelListAdapter(context, infos, channelType, channelManager));
			recommendContentLayout.addView(recommendList, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT));
			recommendLayout.setVisibility(View.VISIBLE);
			selectTipsText.setText(ResStringUtils.getString(context, "bdp_paycenter_recommend_pay_other_mode_select"));
		}else{
			selectTipsText.setText(ResStringUtils.getString(context, "bdp_paycenter_pay_mode_select"));
			recommendLayout.setVisibility(View.GONE);
		}
	}

	private void bindChannelList() {
		// With no channels the whole more-modes section is hidden and channelList stays null,
		// which both refresh and updateChannelItem tolerate.
		if(channelManager.getChannels() == null || channelManager.getChannels().isEmpty()) {
			paymodeLayout.setVisibility(View.GONE);
			return;
		}
		channelList = new PayChannelListLayout(context);
		channelList.setAdapter(new ChannelListAdapter(context, channelManager.getChannels(), channelType, channelManager));
		adapterLayout.addView(channelList, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT));
		paymodeLayout.setVisibility(View.VISIBLE);
	}

	/**
	 * Looks in the recommended list first and falls back to the other list, so a channel present
	 * in both has only its recommended row updated; null or unknown channels are ignored.
	 */
	public void updateChannelItem(PayChannelInfo channelInfo) {
		if (channelInfo == null) {
			return;
		}
		PayChannelItem item = null;
		if (recommendList != null) {
			item = recommendList.findItem(channelInfo);
		}

		if (item == null) {
			if (channelList != null) {
				item = channelList.findItem(channelInfo);
			}
		}

		if (item != null) {
			item.setActivityMark(ChannelUtil.getMarkIconResId(context, channelInfo));
		}
	}
		
	/**
	 * Rebuilds the view lazily if it was never created; the constructor normally creates it
	 * already.
	 */
	public View getView() {
		if(contentView == null){
			createChannelView();
		}
		return contentView;
	}
	
	/**
	 * 手动计算listview的高度，以便显示全部的listview，避免在scrollview中排版错误
	 * 
	 */
	public void fitListHeight(ListView itemListView) {
		ListAdapter listAdapter = itemListView.getAdapter();
		if (listAdapter != null) {
			int totalHeight = 0;
			int adapterCount = listAdapter.getCount();
			// Each row is built fresh and measured with a zero spec, which MeasureSpec reads as
			// UNSPECIFIED, so the row reports its natural height.
			for (int i = 0; i < adapterCount; i++) {
				View viewItem = listAdapter.getView(i, null, itemListView);
				viewItem.measure(0, 0);
				totalHeight += viewItem.getMeasuredHeight();
			}
			ViewGroup.LayoutParams params = itemListView.getLayoutParams();
			// Adds one divider for each gap between rows: three 60px rows with a 1px divider give
			// 180 + 2 = 182px.
			params.height = totalHeight + (itemListView.getDividerHeight() * (listAdapter.getCount() - 1));
			itemListView.setLayoutParams(params);
		}
	}

	/**
	 * Adapter over the shared channels list; every lookup goes by position into that list, so the
	 * list must be non-null while the adapter is attached.
	 */
	private class PaychannelAdapter extends BaseAdapter{

		@Override
		public int getCount() {
			return channels.size();
		}

		@Override
		public PayChannelInfo getItem(int position) {
			return channels.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// Recycled rows bring their holder in the tag, so findViewById runs only when a row is
			// first inflated.
			if(convertView == null){
				convertView = LayoutInflater.from(CashierChannelViewController.this.context).inflate(ResourceUtils.getLayoutId(CashierChannelViewController.this.context, "bdp_paycenter_paymode_item"), null);
				holder = new ViewHolder();
				holder.markImage = (ImageView)convertView.findViewById(ResourceUtils.getId(CashierChannelViewController.this.context,"bdp_paycenter_iv_payment_ic_mark"));
				holder.icon = (ImageView)convertView.findViewById(ResourceUtils.getId(CashierChannelViewController.this.context, "bdp_paycenter_iv_payment_icon"));
				holder.nameText = (TextView)convertView.findViewById(ResourceUtils.getId(CashierChannelViewController.this.context,"bdp_paycenter_tv_payment_text"));
				holder.offerText = (TextView)convertView.findViewById(ResourceUtils.getId(CashierChannelViewController.this.context, "bdp_paycenter_tv_specialofferdesc_text"));
				holder.checkBox = (CheckBox)convertView.findViewById(ResourceUtils.getId(CashierChannelViewController.this.context, "bdp_checkbox_paychannel"));
				convertView.setTag(holder);
			}else{
				holder = (ViewHolder)convertView.getTag();
			}
			
			PayChannelInfo info = channels.get(position);
			holder.icon.setImageResource(ResourceUtils.getDrawableId(CashierChannelViewController.this.context, getPayChannelIconRes(position)));
			holder.nameText.setText(getPayChannelName(position));
			String offerStr = getSpecialOfferDesc(position);
			if(!TextUtils.isEmpty(offerStr)){
				holder.offerText.setText(offerStr);
				holder.offerText.setVisibility(View.VISIBLE);
			}
			int markResId = getPayChannelActivityMarkRes(position);
			// A resource id of 0 means the channel has no activity mark, so the badge is hidden;
			// the explicit GONE also clears a badge left on a recycled row.
			if(markResId != 0){
				holder.markImage.setImageResource(markResId);
				holder.markImage.setVisibility(View.VISIBLE);
			}else{
				holder.markImage.setVisibility(View.GONE);
			}
			
			// Identity comparison: the selected row is checked and gets the tinted background, and
			// every other row is unchecked on white; both branches set both values because rows
			// are recycled.
			if(info == getSelectedChannel()){
				holder.checkBox.setChecked(true);
				convertView.setBackgroundColor(Color.parseColor("#dbf1ff"));
			}else{
				convertView.setBackgroundColor(Color.parseColor("#ffffff"));
				holder.checkBox.setChecked(false);
			}
			
			return convertView;
		}

		public String getPayChannelIconRes(int pos) {
			return ChannelUtil.getIconName(channels.get(pos).getCode());
		}

		public String getPayChannelName(int pos) {
			return channels.get(pos).getName();
		}
		
		public String getSpecialOfferDesc(int pos){
			return channels.get(pos).getTip();
		}

		public int getPayChannelActivityMarkRes(int pos) {
			return ChannelUtil.getMarkIconResId(context, channels.get(pos));
		}

		public PayChannelInfo getPayChannelGroup(int position){
			return channels.get(position);
		}
	}
	
	private class ViewHolder{
		private ImageView markImage;
		private ImageView icon;
		private TextView nameText;
		private TextView offerText;
		private TextView extraText;
		private CheckBox checkBox;
	}

	public PayChannelInfo getSelectedChannel() {
		return selectedChannel;
	}

	/**
	 * Also triggers a redraw so the check marks follow the new selection.
	 */
	public void setSelectedChannel(PayChannelInfo selectedChannel) {
		this.selectedChannel = selectedChannel;
		this.channelAdapter.notifyDataSetChanged();
	}
}
