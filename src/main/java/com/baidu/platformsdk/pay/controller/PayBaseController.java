/*
 * Base for pay-center screens. It runs UI work through a Handler on the main looper and shows a
 * loading status. It also owns two reusable dialogs: a confirmation dialog and an exit dialog.
 * Each dialog is built lazily on first use and then kept, so later calls update and reshow the
 * same instance, and orientation changes resize whichever one is showing. A two-step operation
 * stores an argument and a pending flag before calling onPartOperation, and the step reads them
 * back through getExtraText and the read-once isCurrentOperationInheritFromPrev.
 */
package com.baidu.platformsdk.pay.controller;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;

import com.baidu.platformsdk.controller.OrientationDispatcherViewController;
import com.baidu.platformsdk.controller.ViewControllerManager;
import com.baidu.platformsdk.utils.ActionTracker;
import com.baidu.platformsdk.utils.ResStringUtils;

public abstract class PayBaseController extends OrientationDispatcherViewController{
	
	/**
	 * Step identifiers passed to onPartOperation by startFirstPartOperation and
	 * startSecondPartOperation.
	 */
	public static final int OPERATION_FIRST=0;
	public static final int OPERATION_SECOND=1;
	
	
	protected Context context;
	
	/** 分步操作传入的参数 */
	private String extraText;
	
	/**
	 * Set by both start methods and cleared by the first read in
	 * isCurrentOperationInheritFromPrev.
	 */
	private boolean partOperationPending = false;
	
	private Activity activity;
	private Handler handler;
	private boolean refreshed = false;
	private PayFixConfirmDialog fixConfirmDialog;
	private ExitPayCenterDialog exitDialog;

	public PayBaseController(ViewControllerManager manager) {
		super(manager);
		activity = manager.getActivity();
		context = activity;
		initHandler();
	}
	
	private void initHandler(){
		// Bound to the main looper, so every runnable posted through this handler runs on the UI
		// thread in posting order.
		handler = new Handler(getContext().getMainLooper());
	}
	
	public void postRunnable(Runnable runnable){
		handler.post(runnable);
	}
	
	public void postDelayedRunnable(Runnable runnable,long delay){
		handler.postDelayed(runnable, delay);
	}

	public void showLoading() {
		// Unlike hideLoading, this calls loadStatusShow directly on the calling thread instead of
		// posting it.
		loadStatusShow(ResStringUtils.getString(activity, "bdp_dialog_loading_paycenter_tips"));
	}

	public void showLoadingText(String text) {
		loadStatusShow(text);
	}
	
	public void hideLoading(){
		// Posted rather than called directly, so it can be used from background threads; it runs
		// after any runnables already queued.
		postRunnable(new Runnable() {
			@Override
			public void run() {
				loadStatusHide();
			}
		});
	}
	
	public void hideLoadingDelayed(long delay) {
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				loadStatusHide();
			}
		}, delay);
	}
	
	/**
	 * 展示二次确认对话框
	 * 
	 * @param payCardType 支付方式icon
	 * @param payTip 支付方式
	 * @param titleTip 标题
	 * @param subTitleTip 副标题
	 * @param exchangeTip 汇率说明
	 * @param ensureListener 确定按钮回调
	 * @param cancelListener 取消按钮回调
	 */
	protected void showConfirmDialog(PayFixConfirmDialog.PayCardType payCardType, String payTip,
			String titleTip, String subTitleTip, String exchangeTip,
			View.OnClickListener ensureListener,
			View.OnClickListener cancelListener) {

		// Created once and reused by both this method and showCardConfirmDialog.
		if (fixConfirmDialog == null) {
			fixConfirmDialog = new PayFixConfirmDialog.Builder(getActivity())
					.build();
		}
		// An empty value skips its setter, so the reused dialog keeps whatever text a previous
		// call gave that field.
		if (!TextUtils.isEmpty(payTip)) {
			fixConfirmDialog.setAmountInfo(payCardType, payTip);
		}
		if (!TextUtils.isEmpty(titleTip)) {
			fixConfirmDialog.setPriceInfo(titleTip);
		}
		if (!TextUtils.isEmpty(subTitleTip)) {
			fixConfirmDialog.setKubiSaveInfo(subTitleTip);
		}
		if (!TextUtils.isEmpty(exchangeTip)) {
			fixConfirmDialog.setExchangeTip(exchangeTip);
		}
		fixConfirmDialog.setEnsureListener(ensureListener);
		fixConfirmDialog.setCancelListener(cancelListener);
		// Showing is posted to the main thread, so the setters above are already applied when the
		// dialog appears.
		handler.post(new Runnable() {
			@Override
			public void run() {
				fixConfirmDialog.show();
			}
		});
	}

	/**
	 * 展示二次确认对话框
	 * 
	 * @param payCardType 支付方式icon
	 * @param payTip 支付方式
	 * @param titleTip 标题
	 * @param subTitleTip 副标题
	 * @param exchangeTip 汇率说明
	 * @param ensureListener 确定按钮回调
	 * @param cancelListener 取消按钮回调
	 */
	protected void showCardConfirmDialog(PayFixConfirmDialog.PayCardType payCardType, String payTip,
			String titleTip, String subTitleTip, String exchangeTip,
			View.OnClickListener ensureListener, View.OnClickListener cancelListener) {
		if (fixConfirmDialog == null) {
			fixConfirmDialog = new PayFixConfirmDialog.Builder(getActivity())
					.build();
		}
		if (!TextUtils.isEmpty(payTip)) {
			fixConfirmDialog.setAmountInfo(payCardType, payTip);
		}
		if (!TextUtils.isEmpty(titleTip)) {
			fixConfirmDialog.setPriceInfo(titleTip);
		}
		if (!TextUtils.isEmpty(subTitleTip)) {
			// This is the only difference from showConfirmDialog: the subtitle goes to
			// setFailPayInfo instead of setKubiSaveInfo.
			fixConfirmDialog.setFailPayInfo(subTitleTip);
		}
		if (!TextUtils.isEmpty(exchangeTip)) {
			fixConfirmDialog.setExchangeTip(exchangeTip);
		}
		fixConfirmDialog.setEnsureListener(ensureListener);
		fixConfirmDialog.setCancelListener(cancelListener);
		handler.post(new Runnable() {
			@Override
			public void run() {
				fixConfirmDialog.show();
			}
		});
	}
	
	//取消显示二次确认对话框
	protected void dismissConfirmDialog() {
		handler.post(new Runnable() {
			@Override
			public void run() {
				// The null check runs on the main thread, so a dismiss requested before any
				// confirm dialog was built does nothing.
				if (fixConfirmDialog != null)
					fixConfirmDialog.dismiss();
			}
		});
	}
	
	protected abstract void setupViews();
	
	/**
	 * 是否已刷新
	 */
	public final boolean isRefreshed(){
		return refreshed;
	}
	
	protected synchronized <T> void refresh(T data){
		// The flag is set only after startRefresh returns, so if it throws, isRefreshed is
		// unchanged. Synchronized, so concurrent refreshes of this controller do not interleave.
		startRefresh(data);
		refreshed = true;
	}
	
	public void showExitDialog(){
		if(exitDialog==null){
			exitDialog = new ExitPayCenterDialog.Builder(activity).setEnsureListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Confirming tracks the "cashier_close" event, finishes the activity, then
					// dismisses the dialog.
					ActionTracker.getInstance(getContext()).track("cashier_close");
					finishActivityFromController();
					exitDialog.dismiss();
				}
			}).setCancelListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					exitDialog.dismiss();
				}
			}).build();
		}
		exitDialog.show();
	}
	
	@Override
	protected void onScreenOrientationChanged() {
		super.onScreenOrientationChanged();
		// Only dialogs currently showing are resized; hidden or never-built dialogs are skipped.
		if(fixConfirmDialog!=null&&fixConfirmDialog.isShowing()){
			fixConfirmDialog.applyOrientationWidth();
		}
		if(exitDialog!=null&&exitDialog.isShowing()){
			exitDialog.applyOrientationWidth();
		}
	}
	
	
	public String getExtraText() {
		return extraText;
	}

	/**
	 * 判断当前操作是否继承自前一次操作（读取后重置标记）
	 */
	public boolean isCurrentOperationInheritFromPrev(){
		// Read-and-clear: after one start call, the first check returns true and every later check
		// returns false until another start call.
		final boolean isInherit = this.partOperationPending;
		
		this.partOperationPending = false;
		
		return isInherit;
	}
	
	/**
	 * 启动第一步操作
	 */
	public void startFirstPartOperation(String argument){
		// Flag and argument are stored before onPartOperation, so the step can read them through
		// getExtraText and isCurrentOperationInheritFromPrev.
		this.partOperationPending = true;
		this.extraText = argument;
		
		onPartOperation(OPERATION_FIRST);
	}
	
	/**
	 * 启动第二步操作
	 */
	public void startSecondPartOperation(String argument){
		this.partOperationPending = true;
		this.extraText = argument;
		
		onPartOperation(OPERATION_SECOND);
	}
	
	
	/**
	 * Empty hook that subclasses may override.
	 */
	public void onDetached(){
		
	}
}
