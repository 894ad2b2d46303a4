/*
 * Builds and drives the cashier screen body from the data held by a
 * PaymodeViewControllerDispatcher: the user name, the balance and the order text. It mounts the
 * notice, balance-pay and channel views into the layout, and switches panels as the user picks a
 * pay type. Views are bound in onBindHeader and onBindSections, text is filled in onPostContent,
 * and later changes arrive as operation codes through onPartOperation. The balance view's pay-type
 * callbacks toggle the channel area and may ask the dispatcher for a password check. They then
 * recompute the merge-pay hint from the pay-view dispatcher's computeState value, which is also
 * the value updateMergePayLayout switches on.
 */
package com.baidu.platformsdk.pay.cashier;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.platformsdk.controller.ViewControllerManager;
import com.baidu.platformsdk.pay.cashier.accountamount.AccountAmountFixPayView;
import com.baidu.platformsdk.pay.cashier.accountamount.AccountAmountPayView;
import com.baidu.platformsdk.pay.cashier.activity.ActivityNoticesView;
import com.baidu.platformsdk.pay.cashier.paychannel.CashierChannelView;
import com.baidu.platformsdk.pay.cashier.verfiypwd.VerifyResultListener;
import com.baidu.platformsdk.pay.controller.PayViewController;
import com.baidu.platformsdk.pay.model.PayTipUtils;
import com.baidu.platformsdk.resource.ResourceUtils;
import com.baidu.platformsdk.utils.ResStringUtils;

public class PaymodeViewController2 extends PayViewController {

	private TextView currentAccountView;
	private TextView kubiBalanceView;
	private TextView goodsNameView;
	private TextView payMoneyView;
	private PaymodeViewControllerDispatcher paymodeDispatcher;
	private LinearLayout balancePayLayout;
	private AccountAmountPayView accountAmountPayView;
	private LinearLayout channelPayLayout;
	private CashierChannelView cashierChannelView;
	private LinearLayout activityAreaLayout;
	private ActivityNoticesView activityNoticesView;
	/**
	 * Set to the header container in onBindHeader; onPartOperation ignores every operation while
	 * this is still null, so the child views it touches have been created before they are used.
	 */
	private ViewGroup contentView;
	/**
	 * Style code passed to CashierChannelView in setupChannelPay; setChannelStyle only takes
	 * effect if it is called before onBindHeader builds the channel view.
	 */
	private int channelStyle = 2;
	/**
	 * Optional row: if the layout has no such view, updateMergePayLayout does nothing.
	 */
	private View mergePayLayout;
	private TextView addAmountView;

	public PaymodeViewController2(ViewControllerManager mViewControllerManager,PaymodeViewControllerDispatcher mPaymodeVCCenter) {
		super(mViewControllerManager,mPaymodeVCCenter);
		this.paymodeDispatcher = mPaymodeVCCenter;
	}

	@Override
	protected void onBindSections(ViewGroup contentContainer,LinearLayout sectionContainer) {
		currentAccountView = (TextView)contentContainer.findViewById(ResourceUtils.getId(activity, "bdp_paycenter_tv_current_account"));
		kubiBalanceView = (TextView)contentContainer.findViewById(ResourceUtils.getId(activity, "bdp_paycenter_tv_kubi_balance"));
		goodsNameView = (TextView)contentContainer.findViewById(ResourceUtils.getId(activity, "bdp_paycenter_tv_goods_namenumber"));
		payMoneyView = (TextView)contentContainer.findViewById(ResourceUtils.getId(activity, "bdp_paycenter_tv_pay_money"));
		LinearLayout noticesAreaContainer = (LinearLayout)sectionContainer.findViewById(ResourceUtils.getId(activity, "bdp_paycenter_layout_notice_area"));
		activityNoticesView = new ActivityNoticesView(activity, paymodeDispatcher.getActivityDispatcher());
		if (noticesAreaContainer != null && activityNoticesView != null) {
			noticesAreaContainer.addView(activityNoticesView, new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		}
		// The merge-pay views may be absent; the updateMergePayLayout call below sets the row's
		// first visibility from the current pay state.
		mergePayLayout = contentContainer.findViewById(ResourceUtils.getId(getContext(), "bdp_merge_pay_layout"));
		addAmountView = (TextView)contentContainer.findViewById(ResourceUtils.getId(getContext(), "bdp_add_amount"));
		updateMergePayLayout();
	}

	@Override
	protected void onBindHeader(ViewGroup headerContainer) {
		contentView = headerContainer;
		// Views are added in this order: notices, then balance pay, then channel pay. Each helper
		// uses the layout it finds without a null check, so each container id must exist in the
		// header layout.
		setupActivityArea(headerContainer);
		setupBalancePay(headerContainer);
		setupChannelPay(headerContainer);
	}

	private void setupBalancePay(ViewGroup container) {
		balancePayLayout = (LinearLayout)findViewByResName(container, "bdp_paycenter_layout_balance_pay");
		accountAmountPayView = new AccountAmountPayView(activity, paymodeDispatcher.getAccountAmountDispatcher());
		balancePayLayout.addView(accountAmountPayView, new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
	}

	private void setupChannelPay(ViewGroup container) {
		channelPayLayout = (LinearLayout)findViewByResName(container, "bdp_paycenter_layout_channel_pay");
		cashierChannelView = new CashierChannelView(activity);
		cashierChannelView.setChannelDispatcher(paymodeDispatcher.getChannelDispatcher(), channelStyle);
		channelPayLayout.addView(cashierChannelView, new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
	}

	private void setupActivityArea(ViewGroup container) {
		activityAreaLayout = (LinearLayout)container.findViewById(ResourceUtils.getId(activity, "bdp_paycenter_layout_content_activity_area"));
		activityNoticesView = new ActivityNoticesView(activity, paymodeDispatcher.getActivityDispatcher());
		activityAreaLayout.addView(activityNoticesView, new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
	}
	@Override
	protected void onPartOperation(int operstion){
		super.onPartOperation(operstion);
		// PAUSE and RESUME are handled the same way: notices reload and the balance view receives
		// the code itself through applyAmount. CHANNEL_REFRESH redraws only the current channel
		// item, and other codes get no handling here beyond the base class.
		if (contentView != null) {
			if (operstion == PaymodeViewControllerDispatcher.OP_PAUSE) {
				activityNoticesView.refresh();
				accountAmountPayView.applyAmount(operstion);
			}else if(operstion == PaymodeViewControllerDispatcher.OP_RESUME) {
				activityNoticesView.refresh();
				accountAmountPayView.applyAmount(operstion);
			}else if(operstion == PaymodeViewControllerDispatcher.OP_CHANNEL_REFRESH) {
				cashierChannelView.updateChannelItem(paymodeDispatcher.getChannelDispatcher().getCurrentChannel());
			}
		}
	}
	@Override
	protected void onPartOperationUnCurrShowViewCtrl(int operstion) {
		super.onPartOperationUnCurrShowViewCtrl(operstion);
		// Operations sent while another controller is on screen are still applied, so this view is
		// already up to date when it is shown again.
		onPartOperation(operstion);
	}

	@Override
	protected void onPrepareContent() {
	}

	@Override
	protected void onDestory() {
		super.onDestory();

		// Drops the notice controller held in a static field of ActivityNoticesView when this
		// controller is destroyed.
		if (ActivityNoticesView.noticeController != null) {
			ActivityNoticesView.noticeController = null;
		}
	}

	@Override
	protected void onResume(boolean isBackResume,Bundle resumeInfo) {
		super.onResume(isBackResume,resumeInfo);
	}

	private View findViewByResName(View parent, String name) {
		return parent.findViewById(ResourceUtils.getId(activity, name));
	}
	@Override
	protected void onPostContent() {
		// Text fields are filled first, then the balance area. All three steps read dispatcher
		// data, so the user, the balance and the order must be set on the dispatcher before
		// content is posted.
		showAccountBalance();
		bindViews();
		setupBalancePayArea();
	}

	@Override
	protected void onBindFooter(ViewGroup footerContainer) {}

	@Override
	protected int getLandscapeLayoutId() {
		return ResourceUtils.getLayoutId(activity, "bdp_paycenter_pay_body_home");
	}

	@Override
	protected int getPortraitLayoutId() {
		return ResourceUtils.getLayoutId(activity, "bdp_paycenter_pay_body_home");
	}
	@Override
	public boolean onBackPressed() {
		// shouldInterceptBack always returns true here, so back always opens the dispatcher's exit
		// dialog and is reported as handled.
		if(shouldInterceptBack()){
			paymodeDispatcher.showExitDialog();
			return true;
		}else{
			return false;
		}
	}
	@Override
	protected boolean shouldInterceptBack(){
		return true;
	}
	private void showAccountBalance() {
		currentAccountView.setText(paymodeDispatcher.getUserName());
		String balanceText = paymodeDispatcher.getBalanceText();
		String unit = ResStringUtils.getString(activity, "bdp_paycenter_baidu_bean");
		// The balance text and the unit string are joined with no separator, so a balance text of
		// "12.00" is followed directly by the unit.
		kubiBalanceView.setText(balanceText + unit);
	}

	/**
	 * Shows the goods name and pay money when exchange is enabled.
	 */
	private void bindViews() {
		// When exchange is off, the goods and pay-money views keep whatever text the layout gave
		// them.
		if (paymodeDispatcher.isExchangeEnabled()) {
			goodsNameView.setText(paymodeDispatcher.getExchangeUnit());
			// The resource string serves as a format pattern, with the pay amount text as its only
			// argument.
			String payMoneyText = String.format(ResStringUtils.getString(activity, "bdp_paycenter_order_list_recharge_money"),
					paymodeDispatcher.getPayAmountText());
			payMoneyView.setText(payMoneyText);
		}
	}

	private void setupBalancePayArea() {
		// When no payment is needed, the whole balance area is hidden and no pay view is built
		// into it.
		if (!paymodeDispatcher.getAccountAmountDispatcher().needsPayment()) {
			balancePayLayout.setVisibility(View.GONE);
		} else {
			balancePayLayout.setVisibility(View.VISIBLE);

			// 如果支持开启兑换商品功能
			if (paymodeDispatcher.isExchangeEnabled()) {
				// In exchange mode the fixed pay view is built with a listener that reacts to each
				// type the user picks.
				accountAmountPayView.buildFixAccountAmountPayView(new AccountAmountFixPayView.OnPayTypeChangeListener() {

					@Override
					public void onPayTypeChange(int type) {
						// Types 1, 3, 5, 6 and 8 hide the channel list, while 2, 4 and 7 show it,
						// and all eight mark a type as chosen. Any other value clears the choice
						// and shows the channel list; for example, type 4 sets chosen to true and
						// shows the channels.
						switch (type) {
							case 1:
								paymodeDispatcher.setPayTypeChosen(true);
								channelPayLayout.setVisibility(View.GONE);
								break;
							case 2:
								paymodeDispatcher.setPayTypeChosen(true);
								channelPayLayout.setVisibility(View.VISIBLE);
								break;
							case 3:
								paymodeDispatcher.setPayTypeChosen(true);
								channelPayLayout.setVisibility(View.GONE);
								break;
							case 4:
								paymodeDispatcher.setPayTypeChosen(true);
								channelPayLayout.setVisibility(View.VISIBLE);
								break;
							case 5:
								paymodeDispatcher.setPayTypeChosen(true);
								channelPayLayout.setVisibility(View.GONE);
								break;
							case 6:
								paymodeDispatcher.setPayTypeChosen(true);
								channelPayLayout.setVisibility(View.GONE);
								break;
							case 7:
								paymodeDispatcher.setPayTypeChosen(true);
								channelPayLayout.setVisibility(View.VISIBLE);
								break;
							case 8:
								paymodeDispatcher.setPayTypeChosen(true);
								channelPayLayout.setVisibility(View.GONE);
								break;
							default:
								paymodeDispatcher.setPayTypeChosen(false);
								channelPayLayout.setVisibility(View.VISIBLE);
								break;
						}

						// After every change the channel list redraws and the merge-pay hint is
						// recomputed from the new pay state.
						cashierChannelView.refresh();
						updateMergePayLayout();
					}

					@Override
					public boolean checkPreAction(int type) {
						// Only types 1, 2 and 4 need a password check. ensurePwdVerified returns
						// true when no check is needed and false while its dialog is pending, and
						// that value goes back to the pay view; every other type returns true at
						// once.
						if(type == 1 || type == 2
								|| type == 4) {
							return paymodeDispatcher.ensurePwdVerified(new VerifyResultListener() {
								@Override
								public void onVerifyResult(boolean isVerified) {
									if(isVerified) {
										// On success the pay state is read again and the matching
										// selection applied: 1 bean only, 2 voucher only, 3 bean
										// and voucher, 4 kudian only, 5 bean and kudian. Other
										// states select nothing but still refresh the merge hint.
										int type = paymodeDispatcher.getAccountAmountDispatcher().getPayViewDispatcher().computeState();
										if(type == 1) {
											accountAmountPayView.selectBeanOnly();
										}else if(type == 2) {
											accountAmountPayView.selectVoucherOnly();
										}else if(type == 3) {
											accountAmountPayView.selectBeanAndVoucher();
										}else if(type == 5) {
											accountAmountPayView.selectBeanAndKudian();
										}else if (type == 4){
											accountAmountPayView.selectKudianOnly();
										}
										updateMergePayLayout();
									}else{
										// On failure the earlier selection is restored, but only
										// while the dispatcher is still in fixed-account mode.
										if(paymodeDispatcher.isFixedAccountMode()) {
											accountAmountPayView.restoreFixSelection();
										}
									}
								}
							});
						}
						return true;
					}

					@Override
					public boolean isNeedVerifyPwd() {
						// A password is required only in fixed-account mode, which the dispatcher
						// leaves after a successful check.
						return paymodeDispatcher.isFixedAccountMode();
					}
				});

			} else {
				// Without exchange, pay options are built only if the balance covers the order
				// total; otherwise the area stays visible with no options built into it.
				if(paymodeDispatcher.isBalanceEnough()){
					accountAmountPayView.buildNonFixAccountAmountPayView(paymodeDispatcher);
				}
			}
		}
	}
	@Override
	protected void onEnterNewScreenOrientation() {
		super.onEnterNewScreenOrientation();
		// The pay view exists only after onBindHeader, so orientation changes before that are
		// skipped.
		if(this.accountAmountPayView != null){
			accountAmountPayView.onEnterScreenOrientation();
		}
	}
	@Override
	protected  void onExitOldScreenOrientation(){
		super.onExitOldScreenOrientation();
		if (this.accountAmountPayView != null) {
			accountAmountPayView.onExitScreenOrientation();
		}
	}
	public void setChannelStyle(int style) {
		this.channelStyle = style;
	}

	/**
	 * Reads computeState once. States 2, 4 and 7 show the merge-pay row and rewrite its text,
	 * while 0, 1, 3, 5, 6, 8 and any other value hide it. The method is synchronized, so two
	 * callers cannot interleave the visibility and text updates.
	 */
	private synchronized void updateMergePayLayout() {
		if(mergePayLayout != null) {
			switch (paymodeDispatcher.getAccountAmountDispatcher().getPayViewDispatcher().computeState()) {
				case 0:
				case 1:
				case 3:
				case 5:
				case 6:
				case 8:
					mergePayLayout.setVisibility(View.GONE);
					break;
				case 2:
				case 4:
				case 7:
					mergePayLayout.setVisibility(View.VISIBLE);
					updateAddAmountText();
					break;
				default:
					mergePayLayout.setVisibility(View.GONE);
					break;
			}
		}
	}

	private void updateAddAmountText(){
		// State 2 shows the bean remainder, 4 the voucher remainder and 7 the kudian remainder,
		// each through the same format string; for any other state the text is left as it was.
		if (addAmountView != null ) {
				String addAmountStr = null;
				if (paymodeDispatcher.getAccountAmountDispatcher().getPayViewDispatcher().computeState() == 2) {
					addAmountStr = getContext().getString(ResourceUtils.getStringId(getContext(), "bdp_paycenter_add_amount_pay"), paymodeDispatcher.getAccountAmountDispatcher().getPayViewDispatcher().getBaiduBeanRemainAmount());
					// The span runs from just after the first full-width colon to the end. For
					// "ab：12", indexOf gives 2, so characters 3 to 5 ("12") are styled; with no
					// colon indexOf is -1 and the whole string is styled.
					PayTipUtils.setScaledColorSpan(addAmountView, addAmountStr, 0xFFF3045E, addAmountStr.indexOf("：") + 1, addAmountStr.length(), 1f);
				} else if (paymodeDispatcher.getAccountAmountDispatcher().getPayViewDispatcher().computeState() == 4) {
					addAmountStr = getContext().getString(ResourceUtils.getStringId(getContext(), "bdp_paycenter_add_amount_pay"), paymodeDispatcher.getAccountAmountDispatcher().getPayViewDispatcher().getVoucherRemainAmount());
					PayTipUtils.setScaledColorSpan(addAmountView, addAmountStr, 0xFFF3045E, addAmountStr.indexOf("：") + 1, addAmountStr.length(), 1f);
				} else if (paymodeDispatcher.getAccountAmountDispatcher().getPayViewDispatcher().computeState() == 7) {
					addAmountStr = getContext().getString(ResourceUtils.getStringId(getContext(), "bdp_paycenter_add_amount_pay"), paymodeDispatcher.getAccountAmountDispatcher().getPayViewDispatcher().getKudianRemainAmount());
					PayTipUtils.setScaledColorSpan(addAmountView, addAmountStr, 0xFFF3045E, addAmountStr.indexOf("：") + 1, addAmountStr.length(), 1f);
				}

		}

	}
}
