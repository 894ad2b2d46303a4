/*
 * A LinearLayout that offers three deduction options (bean balance, voucher, kudian) as
 * checkboxes, lets the user combine them and then pay. The selection lives in
 * AccountAmountPayViewDispatcher as an integer pay mode. Check changes, list picks and the select*
 * methods write that mode, and refreshView reads dispatcher.computeState() to set the boxes,
 * choose between the merge layout and the non-merge pay layout, notify the listener and update the
 * amount text. Construction inflates a layout by orientation, wires the views, loads the lists,
 * then picks a starting mode once. The setChecked calls in refreshView can fire onCheckedChanged
 * again for boxes whose state changes.
 */
package com.baidu.platformsdk.pay.cashier.accountamount;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.platformsdk.resource.ResourceUtils;
import com.baidu.platformsdk.pay.cashier.PaymodeViewControllerDispatcher;
import com.baidu.platformsdk.pay.coder.Kudian;
import com.baidu.platformsdk.pay.coder.Voucher;
import com.baidu.platformsdk.pay.model.PayTipUtils;
import com.baidu.platformsdk.utils.ClickGuard;
import com.baidu.platformsdk.utils.ScreenUtils;
import com.baidu.platformsdk.utils.ResStringUtils;

public class AccountAmountFixPayView extends LinearLayout implements View.OnClickListener,
        CompoundButton.OnCheckedChangeListener {
    private AccountAmountPayViewDispatcher dispatcher;
    private View beanLayout;
    private CheckBox beanCheck;
    private TextView beanContent;
    private View kudianLayout;
    private CheckBox kudianCheck;
    private View kudianView;
    private TextView kudianName;
    private TextView kudianExpire;
    private ImageView kudianDrop;
    private View kudianDottedLine;
    private View voucherLayout;
    private CheckBox voucherCheck;
    private View voucherView;
    private TextView voucherName;
    private TextView voucherExpire;
    private ImageView voucherDrop;
    private View voucherDottedLine;
    /**
     * Last pay mode recorded by refreshView and restoreState. restorePreUIType writes it back into
     * the dispatcher.
     */
    private int preUIType;
    private View beanDottedLine;
    private VoucherListView voucherListView;
    private KudianListView kudianListView;
    private View nonMergePayLayout;
    private Button nonMergePayButton;
    private ImageView morePaymentDrop;
    private TextView addAmountText;
    private View mergePayLayout;
    public OnPayTypeChangeListener payTypeChangeListener;
    public OnPayButtonClickListener payButtonClickListener;
    /**
     * This field and lastChecked hold the most recent check event, for isDuplicateCheckChange.
     */
    private View lastChangedButton;
    private boolean lastChecked;
    
    public interface OnPayTypeChangeListener {
        /**
         * Called with the pay mode just chosen after a box is checked. Returning false makes
         * onCheckedChanged stop before refreshView, leaving the mode written but not drawn.
         */
        boolean checkPreAction(int payType);
        /**
         * True blocks opening the voucher and kudian lists, and makes applyPayType start at mode
         * 0.
         */
        boolean isNeedVerifyPwd();
        /**
         * Receives the computeState() value, not the pay mode set through setUIType.
         */
        void onPayTypeChange(int payType);
    }
    
    public interface OnPayButtonClickListener {
        /**
         * payType is the computeState() value, and amount is the dispatcher's bean pay amount.
         */
        void onEnoughPay(int payType, Voucher voucher, Kudian kudian, long amount);
    }
    
    public AccountAmountFixPayView(Context context, AccountAmountPayViewDispatcher dispatcher, 
            OnPayTypeChangeListener listener) {
        super(context);
        this.dispatcher = dispatcher;
        this.payTypeChangeListener = listener;
        View contentView;
        // Orientation value 0 picks the layout without the _lands suffix. initViews looks up
        // mergePayLayout and addAmountText only in that case, so elsewhere they stay null and each
        // use is null-checked.
        if (ScreenUtils.getScreenOrientation(getContext()) == 0) {
            contentView = LayoutInflater.from(context).inflate(ResourceUtils.getLayoutId(
                    context, "bdp_paycenter_view_fix_account"), null);
        } else {
            contentView = LayoutInflater.from(context).inflate(ResourceUtils.getLayoutId(
                    context, "bdp_paycenter_view_fix_account_lands"), null);
        }
        addView(contentView, new LinearLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        // Order matters: initViews creates the list views, and initSelectionLists may store a
        // default voucher or kudian before restoreState chooses a mode from the dispatcher's
        // state.
        initViews();
        initSelectionLists();
        restoreState();
    }

    private void initViews() {
        beanLayout = findViewById(ResourceUtils.getId(getContext(), "bdp_baidu_bean_layout"));
        beanLayout.setOnClickListener(this);
        beanCheck = (CheckBox)findViewById(ResourceUtils.getId(getContext(), "bdp_baidu_bean_check"));
        beanCheck.setOnCheckedChangeListener(this);
        beanContent = (TextView)findViewById(ResourceUtils.getId(getContext(), "bdp_baidu_bean_content"));
        
        beanDottedLine = findViewById(ResourceUtils.getId(getContext(), "bdp_baidu_bean_dotted_line"));
        
        kudianLayout = findViewById(ResourceUtils.getId(getContext(), "bdp_kudian_layout"));
        kudianLayout.setOnClickListener(this);
        kudianCheck = (CheckBox)findViewById(ResourceUtils.getId(getContext(), "bdp_kudian_check"));
        kudianCheck.setOnCheckedChangeListener(this);
        kudianView = findViewById(ResourceUtils.getId(getContext(), "bdp_kudian"));
        kudianView.setOnClickListener(this);
        kudianName = (TextView)findViewById(ResourceUtils.getId(getContext(), "bdp_kudian_name"));
        kudianExpire = (TextView)findViewById(ResourceUtils.getId(getContext(), "bdp_kudian_expire"));
        kudianDrop = (ImageView)findViewById(ResourceUtils.getId(getContext(), "bdp_kudian_drop"));
        kudianDrop.setOnClickListener(this);
        kudianDottedLine = findViewById(ResourceUtils.getId(getContext(), "bdp_kudian_dotted_line"));
        
        voucherLayout = findViewById(ResourceUtils.getId(getContext(), "bdp_voucher_layout"));
        voucherLayout.setOnClickListener(this);
        voucherCheck = (CheckBox)findViewById(ResourceUtils.getId(getContext(), "bdp_voucher_check"));
        voucherCheck.setOnCheckedChangeListener(this);
        voucherView = findViewById(ResourceUtils.getId(getContext(), "bdp_voucher"));
        voucherView.setOnClickListener(this);
        voucherName = (TextView)findViewById(ResourceUtils.getId(getContext(), "bdp_voucher_name")); 
        voucherExpire = (TextView)findViewById(ResourceUtils.getId(getContext(), "bdp_voucher_expire"));
        voucherDrop = (ImageView)findViewById(ResourceUtils.getId(getContext(), "bdp_voucher_drop"));
        voucherDrop.setOnClickListener(this);
        voucherDottedLine = findViewById(ResourceUtils.getId(getContext(), "bdp_voucher_dotted_line"));
        
        if (ScreenUtils.getScreenOrientation(getContext()) == 0) {
            mergePayLayout = findViewById(ResourceUtils.getId(getContext(), "bdp_merge_pay_layout"));
            addAmountText = (TextView)findViewById(ResourceUtils.getId(getContext(), "bdp_add_amount"));
        }
        
        nonMergePayLayout = findViewById(ResourceUtils.getId(getContext(), "bdp_non_merge_pay_layout"));
        nonMergePayLayout.setOnClickListener(this);
        nonMergePayButton = (Button) findViewById(ResourceUtils.getId(getContext(), "bdp_non_merge_pay"));
        nonMergePayButton.setOnClickListener(this);
        morePaymentDrop = (ImageView) findViewById(ResourceUtils.getId(getContext(), "bdp_more_payment_drop"));
        morePaymentDrop.setOnClickListener(this);
        
        // Both list views are built with the order total.
        voucherListView = new VoucherListView(getContext(), dispatcher.getTotalAmount());
        voucherListView.setOnVoucherModelListener(new VoucherListView.OnVoucherModelListener() {
            @Override
            public void onSelected(Voucher voucher) {
                // Picking the voucher already selected only closes the list. Another voucher
                // becomes selected and is merged with the bean balance (mode 3) when the bean box
                // is checked and canMergeVoucher() holds; otherwise it becomes voucher only (mode
                // 2).
                if (voucher == dispatcher.getSelectedVoucher()) {
                    toggleVoucherList(false);
                } else {
                    dispatcher.setVoucher(voucher);
                    if (beanCheck.isChecked() && dispatcher.canMergeVoucher()) {
                        selectBeanAndVoucher();
                    } else {
                        selectVoucherOnly();
                    }
                    toggleVoucherList(false);
                }
            }

        });
        kudianListView = new KudianListView(getContext(), dispatcher.getTotalAmount());
        kudianListView.setOnKudianModelListener(new KudianListView.OnKudianModelListener() {
            @Override
            public void onSelected(Kudian kudian) {
                // Same rule as for vouchers: the current kudian closes the list, and another one
                // yields mode 5 when merging with beans is allowed, otherwise mode 4.
                if (kudian == dispatcher.getSelectedKudian()) {
                    toggleKudianList(false);
                } else {
                    dispatcher.selectKudian(kudian);
                    if (beanCheck.isChecked() && dispatcher.canMergeKudian()) {
                        selectBeanAndKudian();
                    } else {
                        selectKudianOnly();
                    }
                    toggleKudianList(false);
                }
            }
            
        });
    }

    @Override
    public void onClick(View view) {
        // Each branch runs only when ClickGuard.canClick() returns true.
        if (ClickGuard.canClick()) {
            if (view == beanLayout) {
                beanCheck.toggle();
            } else if (view == voucherLayout) {
                // Tapping a checked voucher row first unchecks the box, then the voucherView click
                // sees it unchecked and checks it again. The box ends checked and the list can
                // open. Tapping an unchecked row checks it, and the inner click leaves it alone.
                voucherCheck.toggle();
                voucherView.performClick();
            } else if (view == kudianLayout) {
                kudianCheck.toggle();
                kudianView.performClick();
            } else if (view == nonMergePayLayout) {
                // Tapping the non-merge pay row clears the pay mode to 0 and redraws, which
                // unchecks every box.
                setUIType(0);
                refreshView();
            } else if (view == voucherView) {
                // The list opens only when a listener is set and reports that no password check is
                // needed. The box is checked either way.
                if (payTypeChangeListener != null && !payTypeChangeListener.isNeedVerifyPwd()) {
                    voucherListView.refreshVouchers(dispatcher.getVouchers());
                    toggleVoucherList(true);
                }
                
                if (!voucherCheck.isChecked()) {
                    voucherCheck.toggle();
                }
            } else if (view == kudianView) {
                if (payTypeChangeListener != null && !payTypeChangeListener.isNeedVerifyPwd()) {
                    kudianListView.refreshKudians(dispatcher.getKudianList());
                    toggleKudianList(true);
                }
                
                if (!kudianCheck.isChecked()) {
                    kudianCheck.toggle();
                }
            } else if (view == voucherDrop) {
                // Each drop icon forwards to its row or layout, so it behaves exactly like tapping
                // that row.
                voucherLayout.performClick();
            } else if (view == kudianDrop) {
                kudianLayout.performClick();
            } else if (view == morePaymentDrop) {
                nonMergePayLayout.performClick();
            } else if (view == nonMergePayButton) {
                notifyEnoughPay();
            }
        }
    }

    private void toggleVoucherList(boolean show) {
    }

    private void toggleKudianList(boolean show) {
    }

    @Override
    public synchronized void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // A repeat of the last (button, state) pair is dropped before any mode change or redraw.
        if (isDuplicateCheckChange(buttonView, isChecked)) return;
        
        if (isChecked) {
            // Checking beans picks mode 3 when a mergeable voucher is checked, else mode 5 when a
            // mergeable kudian is checked, else bean only (mode 1). Example: voucher checked with
            // canMergeVoucher() true gives 3.
            if (buttonView == beanCheck) {
                if ((dispatcher.canMergeVoucher() || dispatcher.canMergeKudian())
                        && (voucherCheck.isChecked() || kudianCheck.isChecked())) {
                    if (dispatcher.canMergeKudian() && kudianCheck.isChecked()
                            || dispatcher.canMergeVoucher() && voucherCheck.isChecked()){
                        if (voucherCheck.isChecked()
                                && dispatcher.canMergeVoucher()) {
                            setUIType(3);
                        } else if (kudianCheck.isChecked()
                                && dispatcher.canMergeKudian()) {
                            setUIType(5);
                        }
                    } else {
                        setUIType(1);
                    }
                } else {
                    setUIType(1);
                }
            }
            else if (buttonView == voucherCheck) {
                // Checking the voucher gives mode 3 when beans are checked and merging is allowed,
                // otherwise voucher only (mode 2). The kudian branch below does the same with
                // modes 5 and 4.
                if (beanCheck.isChecked() && dispatcher.canMergeVoucher()) {
                    if (beanCheck.isChecked()
                            && dispatcher.canMergeVoucher()) {
                        setUIType(3);
                    }
                } else {
                    setUIType(2);
                }
            } else if (buttonView == kudianCheck) {
                if (dispatcher.canMergeKudian() && beanCheck.isChecked()) {
                    if (beanCheck.isChecked()
                            && dispatcher.canMergeKudian()) {
                        setUIType(5);
                    }
                } else {
                    setUIType(4);
                }
            }
            
            // The listener sees the new pay mode. A false return skips the all-unchecked reset and
            // the redraw below.
            if (payTypeChangeListener != null && !payTypeChangeListener.checkPreAction(dispatcher.getPayMode())) return;
            
        } else {
            // Unchecking beans falls back to the single other checked option (mode 2 or 4). If
            // both or neither are checked, the mode is left unchanged here.
            if (buttonView == beanCheck) {
                if (voucherCheck.isChecked() && !kudianCheck.isChecked()) {
                    setUIType(2);
                } else if (kudianCheck.isChecked() && !voucherCheck.isChecked()) {
                    setUIType(4);
                }
            } else if (buttonView == voucherCheck) {
                // Unchecking a voucher or kudian falls back to bean only (mode 1), but only when
                // beans are checked and the remaining option is not.
                if (beanCheck.isChecked() && !kudianCheck.isChecked()) {
                    setUIType(1);
                }
            } else if (buttonView == kudianCheck) {
                if (beanCheck.isChecked() && !voucherCheck.isChecked()) {
                    setUIType(1);
                }
            }
        }
        
        // With all three boxes off, the mode resets to 0 whichever branch ran above.
        if (!beanCheck.isChecked() && !voucherCheck.isChecked()
                && !kudianCheck.isChecked()) {
            setUIType(0);
        }
        
        if (beanCheck.isChecked() && voucherCheck.isChecked()
                && dispatcher.canMergeVoucher()) {
        }
        
        if (beanCheck.isChecked() && kudianCheck.isChecked()
                && dispatcher.canMergeKudian()) {
        }
        
        refreshView();
    }

    private synchronized void refreshView() {
        // computeState uses its own numbering: 1 beans only, 2 beans with a top-up, 3 voucher
        // only, 4 voucher with a top-up, 5 beans and voucher, 6 kudian only, 7 kudian with a
        // top-up, 8 beans and kudian. The default case covers 0 and any other value.
        switch (dispatcher.computeState()) {
            default:
                showNoneSelected();
                break;
            case 1:
                showBeanOnly();
                break;
            case 2:
                showBeanAndMerge();
                break;
            case 3:
                showVoucherOnly();
                break;
            case 4:
                showVoucherAndMerge();
                break;
            case 5:
                showBeanAndVoucher();
                break;
            case 6:
                showKudianOnly();
                break;
            case 7:
                showKudianAndMerge();
                break;
            case 8:
                showBeanAndKudian();
                break;
        }
        // After drawing, the listener is notified, the current pay mode is saved as preUIType, and
        // the bean amount text is rebuilt.
        notifyPayTypeChange();
        setPreUIType(dispatcher.getPayMode());
        updateAmountText();
    }

    /**
     * With nothing selected, both the merge layout and the non-merge pay layout are hidden.
     */
    private void showNoneSelected() {
        beanCheck.setChecked(false);
        voucherCheck.setChecked(false);
        kudianCheck.setChecked(false);
        if (mergePayLayout != null) {
            mergePayLayout.setVisibility(View.GONE);
        }
        nonMergePayLayout.setVisibility(View.GONE);
    }

    private void showBeanOnly() {
        beanCheck.setChecked(true);
        voucherCheck.setChecked(false);
        kudianCheck.setChecked(false);
        if (mergePayLayout != null) {
            mergePayLayout.setVisibility(View.GONE);
        }
        nonMergePayLayout.setVisibility(View.VISIBLE);
    }

    /**
     * The top-up states (this one, showVoucherAndMerge, showKudianAndMerge) show the merge layout
     * and hide the non-merge layout. Every other state does the reverse.
     */
    private void showBeanAndMerge() {
        beanCheck.setChecked(true);
        voucherCheck.setChecked(false);
        kudianCheck.setChecked(false);
        if (mergePayLayout != null) {
            mergePayLayout.setVisibility(View.VISIBLE);
            updateAddAmountText();
        }
        nonMergePayLayout.setVisibility(View.GONE);
    }

    private void showVoucherOnly() {
        beanCheck.setChecked(false);
        voucherCheck.setChecked(true);
        kudianCheck.setChecked(false);
        if (mergePayLayout != null) {
            mergePayLayout.setVisibility(View.GONE);
        }
        nonMergePayLayout.setVisibility(View.VISIBLE);
    }

    private void showKudianOnly() {
        beanCheck.setChecked(false);
        voucherCheck.setChecked(false);
        kudianCheck.setChecked(true);
        if (mergePayLayout != null) {
            mergePayLayout.setVisibility(View.GONE);
        }
        nonMergePayLayout.setVisibility(View.VISIBLE);
    }
    
    private void showVoucherAndMerge() {
        beanCheck.setChecked(false);
        voucherCheck.setChecked(true);
        kudianCheck.setChecked(false);
        if (mergePayLayout != null) {
            mergePayLayout.setVisibility(View.VISIBLE);
            updateAddAmountText();
        }
        nonMergePayLayout.setVisibility(View.GONE);
    }

    private void showKudianAndMerge() {
        beanCheck.setChecked(false);
        voucherCheck.setChecked(false);
        kudianCheck.setChecked(true);
        if (mergePayLayout != null) {
            mergePayLayout.setVisibility(View.VISIBLE);
            updateAddAmountText();
        }
        nonMergePayLayout.setVisibility(View.GONE);
    }

    private void showBeanAndVoucher() {
        beanCheck.setChecked(true);
        voucherCheck.setChecked(true);
        kudianCheck.setChecked(false);
        if (mergePayLayout != null) {
            mergePayLayout.setVisibility(View.GONE);
        }
        nonMergePayLayout.setVisibility(View.VISIBLE);
    }

    private void showBeanAndKudian() {
        beanCheck.setChecked(true);
        voucherCheck.setChecked(false);
        kudianCheck.setChecked(true);
        if (mergePayLayout != null) {
            mergePayLayout.setVisibility(View.GONE);
        }
        nonMergePayLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Does nothing without a listener. On the first run it picks a mode from which options are
     * usable and whether each covers the price, then marks the dispatcher verified. Later runs
     * keep the current mode. Modes: 0 none, 1 beans, 2 voucher, 3 beans and voucher, 4 kudian, 5
     * beans and kudian.
     */
    private void applyPayType(){
        if (payTypeChangeListener != null) {
            if (!dispatcher.isVerified()) {
                if (payTypeChangeListener.isNeedVerifyPwd()){
                    dispatcher.setPayMode(0);
                } else {
                    if (dispatcher.canUseBean() && !dispatcher.canUseVoucher()
                            && !dispatcher.canUseKudian()) {
                        dispatcher.setPayMode(1);
                    } else if (!dispatcher.canUseBean() && dispatcher.canUseVoucher()
                            && !dispatcher.canUseKudian()) {
                        dispatcher.setPayMode(2);
                    } else if (!dispatcher.canUseBean() && !dispatcher.canUseVoucher()
                            && dispatcher.canUseKudian()) {
                        dispatcher.setPayMode(4);
                    } else if (dispatcher.canUseBean() && dispatcher.canUseVoucher()
                            && !dispatcher.canUseKudian()) {
                        // With beans and vouchers usable, the order of checks is: beans cover the
                        // price, a voucher covers it, the merge is ready, the voucher is below the
                        // balance (fall back to beans). Otherwise the voucher list is scrolled to
                        // the top and voucher only is used. The kudian branch below mirrors this.
                        if (dispatcher.isBeanSufficient()) {
                            dispatcher.setPayMode(1);
                        } else {
                            if (dispatcher.isVoucherEnough()) {
                                dispatcher.setPayMode(2);
                            } else if (dispatcher.isVoucherMergeReady()) {
                                dispatcher.setPayMode(3);
                            } else if (dispatcher.isVoucherBelowBalance()) {
                                dispatcher.setPayMode(1);
                            } else {
                                voucherListView.scrollToFirst();
                                dispatcher.setPayMode(2);
                            }
                        }
                    } else if (dispatcher.canUseBean() && !dispatcher.canUseVoucher()
                            && dispatcher.canUseKudian()) {
                        if (dispatcher.isBeanSufficient()) {
                            dispatcher.setPayMode(1);
                        } else {
                            if (dispatcher.isKudianEnough()) {
                                dispatcher.setPayMode(4);
                            } else if (dispatcher.isKudianMergeReady()) {
                                dispatcher.setPayMode(5);
                            } else if (dispatcher.isKudianBelowBalance()) {
                                dispatcher.setPayMode(1);
                            } else {
                                kudianListView.scrollToFirst();
                                dispatcher.setPayMode(4);
                            }
                        }
                    } else if (!dispatcher.canUseBean() && dispatcher.canUseVoucher()
                            && dispatcher.canUseKudian()) {
                        // Without beans, a kudian that covers the price wins, then a voucher that
                        // covers it. Otherwise isVoucherPreferred() chooses which list is scrolled
                        // to its first entry and used.
                        if (dispatcher.isKudianEnough()) {
                            dispatcher.setPayMode(4);
                        } else {
                            if (dispatcher.isVoucherEnough()) {
                                dispatcher.setPayMode(2);
                            } else if (dispatcher.isVoucherPreferred()) {
                                voucherListView.scrollToFirst();
                                dispatcher.setPayMode(2);
                            } else {
                                kudianListView.scrollToFirst();
                                dispatcher.setPayMode(4);
                            }
                        }
                    } else if (dispatcher.canUseBean() && dispatcher.canUseVoucher()
                            && dispatcher.canUseKudian()) {
                        // With all three usable, the checks run in this order: beans sufficient,
                        // kudian enough, voucher enough, kudian merge, voucher merge, both below
                        // balance (beans). Example: none of these hold, the kudian is not below
                        // balance and the voucher is not preferred, so mode 4 is chosen with the
                        // kudian list scrolled to its first entry.
                        if (dispatcher.isBeanSufficient()) {
                            dispatcher.setPayMode(1);
                        } else {
                            if (dispatcher.isKudianEnough()) {
                                dispatcher.setPayMode(4);
                            } else if (dispatcher.isVoucherEnough()) {
                                dispatcher.setPayMode(2);
                            } else if (dispatcher.isKudianMergeReady()) {
                                dispatcher.setPayMode(5);
                            } else if (dispatcher.isVoucherMergeReady()) {
                                dispatcher.setPayMode(3);
                            } else if (dispatcher.isKudianBelowBalance()
                                    && dispatcher.isVoucherBelowBalance()) {
                                dispatcher.setPayMode(1);
                            } else {
                                if (!dispatcher.isKudianBelowBalance()
                                        && !dispatcher.isVoucherPreferred()) {
                                    kudianListView.scrollToFirst();
                                    dispatcher.setPayMode(4);
                                } else if (!dispatcher.isVoucherBelowBalance()
                                        && dispatcher.isVoucherPreferred()) {
                                    voucherListView.scrollToFirst();
                                    dispatcher.setPayMode(2);
                                } else {
                                    dispatcher.setPayMode(1);
                                }
                            }
                        }
                    } else {
                        dispatcher.setPayMode(0);
                    }
                }
                // Set after any first-run choice, including the password case, so later calls keep
                // whatever mode is current.
                dispatcher.setVerified(true);
            } else  {
                dispatcher.setPayMode(dispatcher.getPayMode());
            }
        }
    }

    /**
     * 根据规则初始化按钮状态, 只运行一次
     */
    private void restoreState() {
        // applyPayType sets the mode, syncPreUIType records it, and refreshVisibility hides
        // unusable rows and ends in refreshView, which draws the state.
        applyPayType();
        syncPreUIType();
        refreshVisibility();
    }
    
    public void dismissPopupsAndRefresh() {
        // refreshLists rebinds only the voucher list before the popups close and visibility is
        // redrawn.
        refreshLists();
        if (voucherListView != null && voucherListView.isPopupShowing()){
            voucherListView.dismissPopup();
        }
        
        if (kudianListView != null && kudianListView.isPopupShowing()){
            kudianListView.dismissPopup();
        }
        
        refreshVisibility();
    }

    public void dismissPopups() {
        if (voucherListView != null && voucherListView.isPopupShowing()){
            voucherListView.dismissPopup();
        }
        
        if (kudianListView != null && kudianListView.isPopupShowing()){
            kudianListView.dismissPopup();
        }
    }

    public void updatePopupPosition(int operation) {
        // Only OP_RESUME repositions a popup. The voucher popup is checked first, so at most one
        // popup moves per call.
        if (operation == PaymodeViewControllerDispatcher.OP_RESUME){
            if (dispatcher.canUseVoucher() && voucherListView != null && voucherListView.isPopupShowing()) {
                voucherListView.updatePopupWindow(voucherView);
            } else if (dispatcher.canUseKudian() && kudianListView != null && kudianListView.isPopupShowing()) {
                kudianListView.updatePopupWindow(kudianView);
            }
        }
    }

    public void refreshVisibility() {
        if (dispatcher.canUseBean()) {
            beanLayout.setVisibility(View.VISIBLE);
        } else {
            beanLayout.setVisibility(View.GONE);
        }

        if (dispatcher.canUseVoucher()) {
            voucherLayout.setVisibility(View.VISIBLE);
        } else {
            voucherLayout.setVisibility(View.GONE);
        }
        
        if (dispatcher.canUseKudian()) {
            kudianLayout.setVisibility(View.VISIBLE);
        } else {
            kudianLayout.setVisibility(View.GONE);
        }

        // With orientation value 0, the bean divider shows when beans sit with another option, and
        // the kudian divider shows when both kudian and voucher are usable; the voucher divider is
        // not changed. In other orientations each divider follows its own row.
        if (ScreenUtils.getScreenOrientation(getContext()) == 0) {
            if (dispatcher.canUseBean() && dispatcher.canUseVoucher()
                    || dispatcher.canUseBean() && dispatcher.canUseKudian()) {
                beanDottedLine.setVisibility(View.VISIBLE);
            } else {
                beanDottedLine.setVisibility(View.GONE);
            }
            
            if (dispatcher.canUseKudian() && dispatcher.canUseVoucher()) {
                kudianDottedLine.setVisibility(View.VISIBLE);
            } else {
                kudianDottedLine.setVisibility(View.GONE);
            }
        } else {
            if (dispatcher.canUseBean()) {
                beanDottedLine.setVisibility(View.VISIBLE);
            } else {
                beanDottedLine.setVisibility(View.GONE);
            }
            
            if (dispatcher.canUseVoucher()) {
                voucherDottedLine.setVisibility(View.VISIBLE);
            } else {
                voucherDottedLine.setVisibility(View.GONE);
            }
            
            if (dispatcher.canUseKudian()) {
                kudianDottedLine.setVisibility(View.VISIBLE);
            } else {
                kudianDottedLine.setVisibility(View.GONE);
            }
        }
        
        // Every visibility refresh also redraws the boxes and notifies the listener.
        refreshView();
    }
    
    private void syncPreUIType() {
        setPreUIType(dispatcher.getPayMode());
    }
    
    public void restorePreUIType(){
        // Only writes the saved mode into the dispatcher. Boxes change on the next refreshView.
        setUIType(getPreUIType());
    }
    
    public void notifyPayTypeChange() {
        if (payTypeChangeListener != null) {
            payTypeChangeListener.onPayTypeChange(dispatcher.computeState());
        }
    }

    public int getPreUIType() {
        return preUIType;
    }

    public void setPreUIType(int uiType) {
        preUIType = uiType;
    }

    /**
     * 设置目前用户的支付类型
     * @param uiType int
     */
    private void setUIType(int uiType) {
        // Writes the pay mode only. Nothing on screen changes until refreshView runs.
        dispatcher.setPayMode(uiType);
    }

    private boolean isDuplicateCheckChange(CompoundButton buttonView, boolean isChecked) {
        // Only the latest event is remembered. Two bean checks in a row drop the second, but bean,
        // voucher, bean are all processed.
        if (lastChangedButton == buttonView && lastChecked == isChecked) {
            return true;
        }
        
        lastChangedButton = buttonView;
        lastChecked = isChecked;
        
        return false;
    }
    
    /**
     * only bdu bean deduction
     */
    public void selectBeanOnly(){
        // Each select* method writes a fixed pay mode and redraws at once, unlike setUIType.
        dispatcher.setPayMode(1);
        refreshView();
    }
    
    public void selectVoucherOnly(){
        dispatcher.setPayMode(2);
        refreshView();
    }
    
    /**
     * only kudian deduction
     */
    public void selectKudianOnly(){
        dispatcher.setPayMode(4);
        refreshView();
    }
    
    public void selectNone() {
        dispatcher.setPayMode(0);
        refreshView();
    }
    
    public void selectBeanAndVoucher(){
        dispatcher.setPayMode(3);
        refreshView();
    }
    
    public void selectBeanAndKudian(){
        dispatcher.setPayMode(5);
        refreshView();
    }

    private void initSelectionLists() {
        // Lists are loaded and bound only for usable options. Loading comes before binding, so a
        // default selection exists when the list is bound.
        if (dispatcher.canUseVoucher()) {
            loadVoucherList();
            bindVoucherList();
        }
        
        if (dispatcher.canUseKudian()) {
            loadKudianList();
            bindKudianList();
        }
        
        updateAddAmountText();
    }
    
    private void refreshLists() {
        if (dispatcher.canUseVoucher()) {
            bindVoucherList();
        }
        updateAddAmountText();
    }
    
    private void bindVoucherList() {
        voucherListView.setSelectedVoucher(dispatcher.getSelectedVoucher());
        voucherListView.bindViews(voucherLayout, voucherName, voucherExpire);
    }

    private void bindKudianList() {
        kudianListView.setSelectedKudian(dispatcher.getSelectedKudian());
        kudianListView.bindViews(kudianLayout, kudianName, kudianExpire);
    }
    
    private void updateAmountText() {
        if (dispatcher.canUseBean()){
            String amount = String.format(ResStringUtils.getString(getContext(), "bdp_paycenter_pay_amount"), 
                    dispatcher.getPayAmountText());
            // Colours the formatted text from index 3 to its end. It runs only when beans are
            // usable.
            PayTipUtils.setColorSpan(beanContent, amount, -719255, 3, amount.length());
        }
    }
    
    private void updateAddAmountText() {
        // Skipped when the top-up text view was not found, which happens for the _lands layout.
        if (addAmountText == null) return;
        
        if (dispatcher.computeState() == 2) {
            String shortfall = getContext().getString(ResourceUtils.getStringId(
                    getContext(), "bdp_paycenter_add_amount_pay"), dispatcher.getBaiduBeanRemainAmount());
            PayTipUtils.setScaledColorSpan(addAmountText, shortfall, -850850,
                    shortfall.indexOf("\uff1a") + 1, shortfall.length(), 1.0f);
        } else if (dispatcher.computeState() == 4) {
            String remain = getContext().getString(ResourceUtils.getStringId(
                    getContext(), "bdp_paycenter_add_amount_pay"), dispatcher.getVoucherRemainAmount());
            PayTipUtils.setScaledColorSpan(addAmountText, remain, -850850,
                    remain.indexOf("\uff1a") + 1, remain.length(), 1.0f);
        } else if (dispatcher.computeState() == 7) {
            String remain = getContext().getString(ResourceUtils.getStringId(
                    getContext(), "bdp_paycenter_add_amount_pay"), dispatcher.getKudianRemainAmount());
            PayTipUtils.setScaledColorSpan(addAmountText, remain, -850850,
                    remain.indexOf("\uff1a") + 1, remain.length(), 1.0f);
        }
    }
    
    private void loadVoucherList(){
        voucherListView.setVouchers(dispatcher.getVouchers(), dispatcher.getBeanNeeded());
        // A selection already held by the dispatcher is kept. Only when it has none does the
        // list's own selection become the dispatcher's.
        if (dispatcher.getSelectedVoucher() == null) {
            dispatcher.setVoucher(voucherListView.getSelectedVoucher());
        }
    }

    private void loadKudianList() {
        kudianListView.setKudians(dispatcher.getKudianList(), dispatcher.getBeanNeeded());
        if (dispatcher.getSelectedKudian() == null) {
            dispatcher.selectKudian(kudianListView.getSelectedKudian());
        }
    }
    
    private void notifyEnoughPay() {
        // Without a listener, the pay tap has no effect.
        if (payButtonClickListener != null) {
            payButtonClickListener.onEnoughPay(dispatcher.computeState(), 
                    dispatcher.getSelectedVoucher(), dispatcher.getSelectedKudian(), dispatcher.getBaiduBeanPayAmount());
        }
    }
    
    public void setOnPayButtonClickListener(OnPayButtonClickListener listener) {
        payButtonClickListener = listener;
    }
    
}
