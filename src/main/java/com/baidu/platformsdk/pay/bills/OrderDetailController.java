/*
 * Shows an order list filled by an adapter, with a text view that replaces the list when the
 * adapter reports it is empty. Above the list is a title bar built from a portrait or landscape
 * layout. Views are found and the title bar is built in onCreateView. onInitView then connects the
 * adapter, registers the empty-state listener and starts loading. Rotation rebuilds the title bar,
 * and both the back and close buttons finish the hosting activity.
 */
package com.baidu.platformsdk.pay.bills;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.baidu.platformsdk.callback.EmptyViewListener;
import com.baidu.platformsdk.controller.ViewController;
import com.baidu.platformsdk.controller.ViewControllerManager;
import com.baidu.platformsdk.resource.ResourceUtils;
import com.baidu.platformsdk.utils.ScreenUtils;
import com.baidu.platformsdk.widget.AmazingListView;

public class OrderDetailController extends ViewController implements View.OnClickListener{

	private OrderDetailAdapter adapter;

	private AmazingListView listView;
	private TextView emptyView;
	/**
	 * Assigned in onCreateView before setupTitleBar, which needs it to inflate the title layout.
	 */
	protected LayoutInflater inflater;

	private FrameLayout contentFrame;
	private TextView titleView;
	private View backButton;
	private View closeButton;

	public OrderDetailController(ViewControllerManager viewControllerManager) {
		super(viewControllerManager);
	}
	
	@Override
	protected View onCreateView(Activity activity) {
		// Inflated without a parent; the caller that attaches the returned view supplies its
		// layout params.
		View rootView = LayoutInflater.from(activity).inflate(ResourceUtils.getLayoutId(getContext(), "bdp_view_controller_pay_order_detail"), null);

		this.inflater = LayoutInflater.from(this.getContext());
		contentFrame = (FrameLayout) rootView.findViewById(ResourceUtils.getId( getContext(), "bdp_paycenter_title_frame"));
		
		listView = (AmazingListView) rootView.findViewById(ResourceUtils.getId(getContext(), "alsv_order"));
		emptyView = (TextView) rootView.findViewById(ResourceUtils.getId(getContext(), "txt_empty"));
		
		setupTitleBar();
		return rootView;
	}

	@Override
	protected void onInitView(Activity activity, View contentView) {
		adapter = new OrderDetailAdapter(getContext());
		listView.setAdapter(adapter);
		// Toggles visibility so that only the empty text or only the list is shown at a time.
		adapter.setOnAdapterEmptyViewListener(new EmptyViewListener() {
			@Override
			public void onEmptyView(boolean isEmpty) {
				if (isEmpty) {
					emptyView.setVisibility(View.VISIBLE);
					listView.setVisibility(View.GONE);
				} else {
					emptyView.setVisibility(View.GONE);
					listView.setVisibility(View.VISIBLE);
				}
			}
		});
		// Loading begins only after the listener is in place, so an empty outcome can switch the
		// views.
		adapter.startLoad();
		super.onInitView(activity, contentView);
	}
	
	@Override
	protected void onScreenOrientationChanged() {
		// Rebuilding replaces the title views, so the button fields and their click listeners are
		// bound again before the superclass handles the change.
		setupTitleBar();
		super.onScreenOrientationChanged();
	}
	
	private void setupTitleBar() {
		int layoutId = 0;
		// 1 selects the landscape title layout
		if (ScreenUtils.getScreenOrientation(getContext()) == 1) {
			layoutId = ResourceUtils.getLayoutId(getContext(), "bdp_paycenter_title_land");
		} else {
			layoutId = ResourceUtils.getLayoutId(getContext(), "bdp_paycenter_title");
		}
		
		// Removing the old title first leaves one title layout in the frame however often this is
		// called.
		contentFrame.removeAllViews();
		contentFrame.addView(inflater.inflate(layoutId, null), new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT));
		
		titleView = (TextView) contentFrame.findViewById(ResourceUtils.getId( getContext(), "bdp_paycenter_tv_title"));
		backButton = (View) contentFrame.findViewById(ResourceUtils.getId( getContext(), "bdp_paycenter_btn_back"));
		closeButton = (View) contentFrame.findViewById(ResourceUtils.getId( getContext(), "bdp_paycenter_iv_close"));
		
		// The title text is set on the freshly inflated title view each time, so it survives a
		// rotation.
		titleView.setText(ResourceUtils.getStringId(getContext(), "bdp_paycenter_order_list_title_consume"));
		

		backButton.setOnClickListener(this);
		closeButton.setOnClickListener(this);
	}
	
	@Override
	public void onClick(View v) {
		// Reference comparison against the buttons from the most recent setupTitleBar; other views
		// do nothing here.
		if (v == backButton || v == closeButton) {
			finishActivityFromController();
		} 
	}
}
