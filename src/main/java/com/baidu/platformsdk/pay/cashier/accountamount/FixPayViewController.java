/*
 * Builds a payment panel that shows the goods name and amount, up to two pay channels from the
 * channel dispatcher plus a "more" entry, a voucher row and a pay button. The constructor inflates
 * the layout into rootView, finds the child views, then fills them from the dispatcher and selects
 * the first channel. The button text, whether the channel slots can be used, and what a pay click
 * does all follow the state number returned by the pay-view dispatcher's computeState. Some states
 * pay through dispatcher.payChannel with the current channel; others go to doEnoughPay, which
 * calls the account-amount pay listener directly. currentGroup, firstGroup and secondGroup are
 * shared by the selection methods, and the text builders read the current channel's name.
 */
package com.baidu.platformsdk.pay.cashier.accountamount;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.platformsdk.controller.ViewController;
import com.baidu.platformsdk.pay.cashier.PaymodeViewController;
import com.baidu.platformsdk.pay.cashier.PaymodeViewControllerDispatcher;
import com.baidu.platformsdk.pay.cashier.paychannel.CashierChannelDispatcher;
import com.baidu.platformsdk.pay.cashier.paychannel.ChannelUtil;
import com.baidu.platformsdk.pay.channel.PayChannelInfo;
import com.baidu.platformsdk.pay.coder.Kudian;
import com.baidu.platformsdk.pay.coder.Voucher;
import com.baidu.platformsdk.resource.ResourceUtils;
import com.baidu.platformsdk.utils.ClickGuard;
import com.baidu.platformsdk.utils.ResStringUtils;
import com.baidu.platformsdk.utils.ScreenUtils;

import java.util.List;

/**
 * Acts as its own click and checked-change listener, and as a change-view listener that forwards
 * every navigation call to the listener given at construction.
 */
public class FixPayViewController extends LinearLayout
  implements View.OnClickListener, CompoundButton.OnCheckedChangeListener, PaymodeViewController.OnChangeViewListener
{
  /**
   * Supplies the context that initViews stores in viewContext and then uses for every resource-id
   * lookup.
   */
  private ViewController viewController;
  /**
   * Source of the pay-view dispatcher and of the pay listener that doEnoughPay calls.
   */
  private AccountAmoutPayDispatcher accountAmountPayDispatcher;
  /**
   * Answers computeState and holds the selected voucher, kudian and amounts; setmCurrentVoucher
   * feeds it the voucher kind through setVoucherType.
   */
  private AccountAmountPayViewDispatcher amountPayViewDispatcher;
  /**
   * Channel dispatcher whose channel list is read once, in bindData.
   */
  private CashierChannelDispatcher payChannelManager;
  private PaymodeViewControllerDispatcher dispatcher;
  private Context viewContext;
  public OnPayButtonClickListener payButtonClickListener;
  /**
   * Channel currently selected. It is passed to payChannel and to the other-channels screen, and
   * its name goes into the pay button text. It is set only through setmCurrentGroup.
   */
  private PayChannelInfo currentGroup;
  /**
   * Channel shown in the first slot. It starts as item 0 of the channel list, and setmCurrentGroup
   * replaces it when a channel outside both slots is chosen.
   */
  private PayChannelInfo firstGroup;
  /**
   * Channel shown in the second slot, which is item 1 of the list when there are at least two
   * channels; otherwise it stays null.
   */
  private PayChannelInfo secondGroup;
  private List<PayChannelInfo> channelGroups;
  /**
   * Voucher last set through setmCurrentVoucher; null means no voucher is in use.
   */
  private Voucher currentVoucher;
  /**
   * Target of the forwarded gotoVoucherView, gotoOtherPaymodView and gotoCashierView calls.
   */
  private PaymodeViewController.OnChangeViewListener changeViewListener;

  /**
   * Button and state from the last event that isSameCheckEvent recorded, used to spot repeats.
   */
  private View lastCheckedButton;

  private boolean lastChecked;

  /**
   * UI type stored by callers and applied again by restoreUIType.
   */
  private int preUIType;

  public int getPreUIType()
  {
    return this.preUIType;
  }

  public void setPreUIType(int preUIType)
  {
    this.preUIType = preUIType;
  }

  private boolean autoSelect = true;

  private View detailArea;

  private View detailPanel;

  private VoucherListView voucherListView;

  private KudianListView kudianListView;

  private long baiduBeanAmount;

  private long kudianAmount;

  private View firstCheckArea;

  private CheckBox firstCheckBox;

  private TextView firstCheckLabel;

  private TextView hintText;

  private LinearLayout payChannelLayout;
  private View firstPayModeView;
  private TextView firstPayModeText;
  private ImageView firstPayModeIcon;
  private ImageView firstPayModeMarkIcon;
  private ImageView firstPayModeSelectIcon;
  private View firstPayModeBg;
  private View secondPayModeView;
  private TextView secondPayModeText;
  private ImageView secondPayModeIcon;
  private ImageView secondPayModeMarkIcon;
  private ImageView secondPayModeSelectIcon;
  private View secondPayModeBg;
  private View morePayModeView;
  private TextView moreModeText;

  private View firstCheckRow;

  private View balanceCheckArea;

  private View secondCheckArea;

  private CheckBox secondCheckBox;

  private TextView secondCheckLabel;

  private TextView secondChannelLabel;

  private ImageView secondCheckIcon;

  private View secondCheckTarget;

  private View thirdCheckRow;

  private CheckBox thirdCheckBox;

  private TextView thirdLabel;

  private ImageView thirdCheckIcon;

  private View thirdCheckTarget;

  private TextView voucherLabel;

  private View voucherLayout;

  private TextView voucherReduceText;

  private View payPanel;

  private ImageView payPanelIcon;

  private TextView goodsNameText;

  private TextView payMoneyText;

  private Button payButton;

  private Button submitButton;

  private long voucherAmount;

  private long totalAmount;
  /**
   * Whether the channel slots are clickable. It starts false, so the first enable also selects the
   * first channel.
   */
  private boolean payChannelEnabled;
  /**
   * Inflated layout that holds every child view used here; getView returns it.
   */
  View rootView;

  /**
   * The dispatchers must be read before initViews and bindData run, because bindData reads the
   * channel list and updatePayButton calls computeState.
   */
  public FixPayViewController(Context context, ViewController viewController, PaymodeViewControllerDispatcher dispatcher, PaymodeViewController.OnChangeViewListener changeViewListener)
  {
    super(context);
    this.payChannelEnabled = false;

    this.viewController = viewController;
    this.dispatcher = dispatcher;
    this.accountAmountPayDispatcher = this.dispatcher.getAccountAmountDispatcher();
    this.dispatcher.getAccountAmountDispatcher();
    this.changeViewListener = changeViewListener;
    this.amountPayViewDispatcher = this.accountAmountPayDispatcher.getPayViewDispatcher();
    if (ScreenUtils.getScreenOrientation(getContext()) == 0)
    {
      // Inflated with a null parent, so the root's layout params are not applied until the view is
      // attached somewhere.
      this.rootView = LayoutInflater.from(context).inflate(ResourceUtils.getLayoutId(context, "bdp_paycenter_view_fix_account_new"), null);
    }
    else
    {
      this.rootView = LayoutInflater.from(context).inflate(ResourceUtils.getLayoutId(context, "bdp_paycenter_view_fix_account_new"), null);
    }
    // initViews must run before bindData, because bindData writes into the views that initViews
    // finds.
    initViews();
    bindData();
  }

  private void initViews()
  {
    // viewContext comes from the view controller rather than from the constructor's context, and
    // all later resource lookups use it.
    this.viewContext = this.viewController.getContext();
    this.goodsNameText = ((TextView)this.rootView.findViewById(ResourceUtils.getId(this.viewContext, "bdp_paycenter_tv_goods_namenumber")));
    this.payMoneyText = ((TextView)this.rootView.findViewById(ResourceUtils.getId(this.viewContext, "bdp_paycenter_tv_pay_money")));
    this.payButton = ((Button)this.rootView.findViewById(ResourceUtils.getId(this.viewContext, "bdp_btn_pay")));
    this.payButton.setOnClickListener(new View.OnClickListener()
    {
      @Override
      public void onClick(View view)
      {
        // The state is computed at click time, so the action follows the voucher or channel chosen
        // last. State 0 pays with the current channel; 1, 3 and 6 go to doEnoughPay; 2, 4 and 7
        // refresh the text and then pay with the channel. Any other state does nothing.
        switch (FixPayViewController.this.amountPayViewDispatcher.computeState())
        {
        case 0:
          FixPayViewController.this.dispatcher.payChannel(FixPayViewController.this.currentGroup);
          break;
        case 1:
        case 3:
        case 6:
          // doEnoughPay has cases for 1, 3, 5, 6 and 8, so each of the three states routed here
          // reaches one listener call.
          FixPayViewController.this.doEnoughPay(FixPayViewController.this.amountPayViewDispatcher.computeState(), FixPayViewController.this.amountPayViewDispatcher.getSelectedVoucher(), FixPayViewController.this.amountPayViewDispatcher.getSelectedKudian(), FixPayViewController.this.amountPayViewDispatcher.getBaiduBeanPayAmount());
          break;
        case 2:
        case 4:
        case 7:
          // updatePayButtonText changes the text only for states 2, 4 and 7, which are the states
          // handled by this branch.
          FixPayViewController.this.updatePayButtonText();
          FixPayViewController.this.dispatcher.payChannel(FixPayViewController.this.currentGroup);
          break;
        default:
          break;
        }
      }
    });
    this.voucherLayout = this.rootView.findViewById(ResourceUtils.getId(this.viewContext, "bdp_voucher_layout"));
    // Tapping the voucher row opens the voucher screen through the change-view listener.
    this.voucherLayout.setOnClickListener(new View.OnClickListener()
    {
      @Override
      public void onClick(View view)
      {
        FixPayViewController.this.gotoVoucherView();
      }
    });
    this.firstPayModeView = this.rootView.findViewById(ResourceUtils.getId(this.viewContext, "bdp_paymod_first"));
    // Selection sets currentGroup first, so that updatePayButton then builds its text with the new
    // channel's name.
    this.firstPayModeView.setOnClickListener(new View.OnClickListener()
    {
      @Override
      public void onClick(View view)
      {
        FixPayViewController.this.selectFirstPayMode();
        FixPayViewController.this.updatePayButton();
      }
    });
    this.secondPayModeView = this.rootView.findViewById(ResourceUtils.getId(this.viewContext, "bdp_paymod_second"));
    this.secondPayModeView.setOnClickListener(new View.OnClickListener()
    {
      @Override
      public void onClick(View view)
      {
        FixPayViewController.this.selectSecondPayMode();
        FixPayViewController.this.updatePayButton();
      }
    });
    this.morePayModeView = this.rootView.findViewById(ResourceUtils.getId(this.viewContext, "bdp_paymod_more"));
    this.morePayModeView.setOnClickListener(new View.OnClickListener()
    {
      @Override
      public void onClick(View view)
      {
        // Hands the current channel to the listener's other-channel screen.
        FixPayViewController.this.gotoOtherPaymodView(FixPayViewController.this.currentGroup);
      }
    });
    // The three slot views share one item layout, so the same ids are looked up inside each slot
    // view rather than in rootView.
    this.firstPayModeText = ((TextView)this.firstPayModeView.findViewById(ResourceUtils.getId(this.viewContext, "bdp_tv_payment_text")));
    this.firstPayModeIcon = ((ImageView)this.firstPayModeView.findViewById(ResourceUtils.getId(this.viewContext, "bdp_iv_payment_icon")));
    this.firstPayModeSelectIcon = ((ImageView)this.firstPayModeView.findViewById(ResourceUtils.getId(this.viewContext, "bdp_iv_paymod_icon_select")));
    this.firstPayModeBg = this.firstPayModeView.findViewById(ResourceUtils.getId(this.viewContext, "bdp_rl_paymod_bg"));
    this.firstPayModeMarkIcon = ((ImageView)this.firstPayModeView.findViewById(ResourceUtils.getId(this.viewContext, "bdp_paycenter_iv_payment_ic_mark")));
    this.secondPayModeText = ((TextView)this.secondPayModeView.findViewById(ResourceUtils.getId(this.viewContext, "bdp_tv_payment_text")));
    this.secondPayModeIcon = ((ImageView)this.secondPayModeView.findViewById(ResourceUtils.getId(this.viewContext, "bdp_iv_payment_icon")));
    this.secondPayModeSelectIcon = ((ImageView)this.secondPayModeView.findViewById(ResourceUtils.getId(this.viewContext, "bdp_iv_paymod_icon_select")));
    this.secondPayModeBg = this.secondPayModeView.findViewById(ResourceUtils.getId(this.viewContext, "bdp_rl_paymod_bg"));
    this.secondPayModeMarkIcon = ((ImageView)this.secondPayModeView.findViewById(ResourceUtils.getId(this.viewContext, "bdp_paycenter_iv_payment_ic_mark")));
    // The more entry reuses the slot layout but never shows a select mark or a highlighted
    // background.
    this.morePayModeView.findViewById(ResourceUtils.getId(this.viewContext, "bdp_iv_paymod_icon_select")).setVisibility(View.INVISIBLE);
    this.morePayModeView.findViewById(ResourceUtils.getId(this.viewContext, "bdp_rl_paymod_bg")).setBackgroundResource(ResourceUtils.getColorId(this.viewContext, "bdp_transparent"));
    this.moreModeText = ((TextView)this.morePayModeView.findViewById(ResourceUtils.getId(this.viewContext, "bdp_tv_payment_text")));
    this.moreModeText.setText(ResourceUtils.getStringId(this.viewContext, "bdp_paycenter_recommend_pay_other_mode_select"));
    this.payChannelLayout = ((LinearLayout)this.rootView.findViewById(ResourceUtils.getId(this.viewContext, "bdp_pay_channel_layout")));
    this.voucherReduceText = ((TextView)this.rootView.findViewById(ResourceUtils.getId(this.viewContext, "bdp_voucher_reduce")));
  }

  private void loadAccountData()
  {
  }

  private void updateVoucherViews()
  {
  }

  private void updateKudianViews()
  {
  }

  private void updateBaiduBeanViews()
  {
  }

  /**
   * For states 2, 4 and 7 the text is built as the "use" prefix, then the current channel name,
   * then a formatted amount. The amount comes from getBaiduBeanRemainAmount for 2,
   * getVoucherRemainAmount for 4 and getKudianRemainAmount for 7. Other states leave the text as
   * it is.
   */
  private void updatePayButtonText()
  {
    String usePrefix = ResStringUtils.getString(getContext(), "bdp_paycenter_string_use");
    if (this.dispatcher.getAccountAmountDispatcher().getPayViewDispatcher().computeState() == 2)
    {
      // The resource format string receives the amount as its only argument, and the result is
      // appended after the channel name.
      String amountText = getContext().getString(ResourceUtils.getStringId(getContext(), "bdp_paycenter_add_amount_pay"), new Object[] { this.dispatcher.getAccountAmountDispatcher().getPayViewDispatcher().getBaiduBeanRemainAmount() });
      StringBuffer buffer = new StringBuffer(usePrefix).append(this.currentGroup.getName()).append(amountText);
      this.payButton.setText(buffer.toString());
    }
    else if (this.dispatcher.getAccountAmountDispatcher().getPayViewDispatcher().computeState() == 4)
    {
      String amountText = getContext().getString(ResourceUtils.getStringId(getContext(), "bdp_paycenter_add_amount_pay"), new Object[] { this.amountPayViewDispatcher.getVoucherRemainAmount() });
      StringBuffer buffer = new StringBuffer(usePrefix).append(this.currentGroup.getName()).append(amountText);
      this.payButton.setText(buffer.toString());
    }
    else if (this.dispatcher.getAccountAmountDispatcher().getPayViewDispatcher().computeState() == 7)
    {
      String amountText = getContext().getString(ResourceUtils.getStringId(getContext(), "bdp_paycenter_add_amount_pay"), new Object[] { this.amountPayViewDispatcher.getKudianRemainAmount() });
      StringBuffer buffer = new StringBuffer(usePrefix).append(this.currentGroup.getName()).append(amountText);
      this.payButton.setText(buffer.toString());
    }
  }

  private void updateHintText()
  {
  }

  private void updateSubmitButton()
  {
  }

  private void updateCheckStates()
  {
  }

  private void refreshViews()
  {
    updateCheckStates();
    updateBalanceViews();
    updateView();
  }

  private void updateBalanceViews()
  {
  }

  public void onShow()
  {
  }

  public void onHide()
  {
  }

  public void onPayStart()
  {
  }

  public void onPaySuccess()
  {
  }

  public void onPayFail()
  {
  }

  public void onPayCancel()
  {
  }

  public void onRelease()
  {
  }

  private void bindData()
  {
    // The goods name and price are filled in only when exchange is enabled; otherwise they keep
    // the layout's text.
    if (this.dispatcher.isExchangeEnabled())
    {
      this.goodsNameText.setText(this.dispatcher.getExchangeUnit());
      String money = String.format(ResStringUtils.getString(this.viewContext, "bdp_paycenter_order_list_recharge_money"), new Object[] { this.dispatcher.getPayAmountText() });
      this.payMoneyText.setText(money);
    }
    this.payChannelManager = this.dispatcher.getChannelDispatcher();
    this.channelGroups = this.payChannelManager.getChannels();
    // With a null or empty channel list, firstGroup stays null and the first slot keeps its layout
    // defaults.
    if ((this.channelGroups != null) && (this.channelGroups.size() > 0))
      this.firstGroup = this.channelGroups.get(0);
    if (this.firstGroup != null)
    {
      // A non-zero priority shows a mark icon chosen by ChannelUtil. Priority 0 hides the icon
      // with GONE, so it takes no space.
      if (this.firstGroup.getPriority() != 0)
      {
        this.firstPayModeMarkIcon.setImageResource(ChannelUtil.getMarkIconResId(getContext(), this.firstGroup));
        this.firstPayModeMarkIcon.setVisibility(View.VISIBLE);
      }
      else
      {
        this.firstPayModeMarkIcon.setVisibility(View.GONE);
      }
      this.firstPayModeIcon.setImageResource(ResourceUtils.getDrawableId(this.viewContext, ChannelUtil.getIconName(this.firstGroup.getCode())));
      this.firstPayModeText.setText(this.firstGroup.getName());
    }
    // secondGroup is set only when there are at least two channels. Without it, selectFirstPayMode
    // makes the second and more slots invisible.
    if ((this.channelGroups != null) && (this.channelGroups.size() > 1))
      this.secondGroup = this.channelGroups.get(1);
    if (this.secondGroup != null)
    {
      if (this.secondGroup.getPriority() != 0)
      {
        this.secondPayModeMarkIcon.setImageResource(ChannelUtil.getMarkIconResId(getContext(), this.secondGroup));
        this.secondPayModeMarkIcon.setVisibility(View.VISIBLE);
      }
      else
      {
        this.secondPayModeMarkIcon.setVisibility(View.GONE);
      }
      this.secondPayModeIcon.setImageResource(ResourceUtils.getDrawableId(this.viewContext, ChannelUtil.getIconName(this.secondGroup.getCode())));
      this.secondPayModeText.setText(this.secondGroup.getName());
    }
    // Selecting the first channel before updatePayButton means currentGroup is set by the time the
    // text reads its name.
    selectFirstPayMode();
    updatePayButton();
  }

  @Override
  public synchronized void onCheckedChanged(CompoundButton button, boolean checked)
  {
  }

  private void updateFirstCheckState(boolean checked)
  {
  }

  private void updateSecondCheckState(boolean checked)
  {
  }

  // Returns true when the same button reports the same state again; otherwise remembers it.
  private boolean isSameCheckEvent(CompoundButton button, boolean checked)
  {
    // Example: a first call with (A, true) stores it and returns false, and a repeat of (A, true)
    // returns true. A following (A, false) returns false and becomes the stored state.
    boolean same;
    if ((this.lastCheckedButton == button) && (this.lastChecked == checked))
    {
      same = true;
    }
    else
    {
      this.lastCheckedButton = button;
      this.lastChecked = checked;
      same = false;
    }
    return same;
  }

  private synchronized void refreshPayState()
  {
  }

  private void setUIType(int uiType)
  {
  }

  public void updateView()
  {
  }

  public void restoreUIType()
  {
    setUIType(getPreUIType());
  }

  public void updatePayType(int payType)
  {
  }

  /**
   * Closes whichever voucher or kudian popup is open; a null list view is skipped.
   */
  public void dismissListViews()
  {
    if ((this.voucherListView != null) && (this.voucherListView.isPopupShowing()))
      this.voucherListView.dismissPopup();
    if ((this.kudianListView != null) && (this.kudianListView.isPopupShowing()))
      this.kudianListView.dismissPopup();
  }

  public void refresh()
  {
    // Reloads account data, closes any open popup, and only then updates the view.
    loadAccountData();
    if ((this.voucherListView != null) && (this.voucherListView.isPopupShowing()))
      this.voucherListView.dismissPopup();
    if ((this.kudianListView != null) && (this.kudianListView.isPopupShowing()))
      this.kudianListView.dismissPopup();
    updateView();
  }

  public void updatePayButton()
  {
    // Sets both the button text and whether channels can be chosen. States 0, 2, 4 and 7 enable
    // the channel slots. States 1, 3 and 6 disable them, which also clears the highlight. Other
    // states change nothing.
    switch (this.amountPayViewDispatcher.computeState())
    {
    case 0:
    {
      // Enabling comes before the text: on a change from disabled it reselects the first channel,
      // so currentGroup is set before its name is read.
      setPayChannelEnable(true);
      String usePrefix = ResStringUtils.getString(getContext(), "bdp_paycenter_string_use");
      String amountText = getContext().getString(ResourceUtils.getStringId(getContext(), "bdp_paycenter_add_amount_pay"), new Object[] { this.dispatcher.getAccountAmountDispatcher().getPayViewDispatcher().getPayAmountText() });
      StringBuffer buffer = new StringBuffer(usePrefix).append(this.currentGroup.getName()).append(amountText);
      this.payButton.setText(buffer.toString());
      break;
    }
    case 1:
    {
      // With the slots disabled no channel name is used; the text is the balance prefix plus the
      // full pay amount text.
      setPayChannelEnable(false);
      String balancePrefix = ResStringUtils.getString(getContext(), "bdp_paycenter_baidu_balance_card");
      String amountText = getContext().getString(ResourceUtils.getStringId(getContext(), "bdp_paycenter_add_amount_pay"), new Object[] { this.dispatcher.getAccountAmountDispatcher().getPayViewDispatcher().getPayAmountText() });
      StringBuffer buffer = new StringBuffer(balancePrefix).append(amountText);
      this.payButton.setText(buffer.toString());
      break;
    }
    case 2:
    case 4:
    case 7:
      // Channels stay usable, and the text shows the channel name plus the state's remaining
      // amount.
      setPayChannelEnable(true);
      updatePayButtonText();
      break;
    case 3:
    case 6:
    {
      // Both states use the voucher prefix and the full pay amount text, with the channel slots
      // disabled.
      setPayChannelEnable(false);
      String voucherPrefix = ResStringUtils.getString(getContext(), "bdp_paycenter_string_use_voucher");
      String amountText = getContext().getString(ResourceUtils.getStringId(getContext(), "bdp_paycenter_add_amount_pay"), new Object[] { this.dispatcher.getAccountAmountDispatcher().getPayViewDispatcher().getPayAmountText() });
      StringBuffer buffer = new StringBuffer(voucherPrefix).append(amountText);
      this.payButton.setText(buffer.toString());
      break;
    }
    default:
      break;
    }
  }

  /**
   * Each show method sets all three check boxes explicitly, so only the named boxes end up checked
   * whatever their earlier state. The WithDetail variants show the detail panel and hide the pay
   * panel; the others hide the detail panel and show the pay panel. detailPanel may be null, but
   * payPanel is used without a check.
   */
  private void showNoneChecked()
  {
    this.firstCheckBox.setChecked(false);
    this.secondCheckBox.setChecked(false);
    this.thirdCheckBox.setChecked(false);
    if (this.detailPanel != null)
      this.detailPanel.setVisibility(View.GONE);
    this.payPanel.setVisibility(View.GONE);
  }

  private void showFirstChecked()
  {
    this.firstCheckBox.setChecked(true);
    this.secondCheckBox.setChecked(false);
    this.thirdCheckBox.setChecked(false);
    if (this.detailPanel != null)
      this.detailPanel.setVisibility(View.GONE);
    this.payPanel.setVisibility(View.VISIBLE);
  }

  private void showFirstCheckedWithDetail()
  {
    this.firstCheckBox.setChecked(true);
    this.secondCheckBox.setChecked(false);
    this.thirdCheckBox.setChecked(false);
    if (this.detailPanel != null)
    {
      this.detailPanel.setVisibility(View.VISIBLE);
      // The button text is refreshed only when a detail panel exists to be shown.
      updatePayButtonText();
    }
    this.payPanel.setVisibility(View.GONE);
  }

  private void showSecondChecked()
  {
    this.firstCheckBox.setChecked(false);
    this.secondCheckBox.setChecked(true);
    this.thirdCheckBox.setChecked(false);
    if (this.detailPanel != null)
      this.detailPanel.setVisibility(View.GONE);
    this.payPanel.setVisibility(View.VISIBLE);
  }

  private void showThirdChecked()
  {
    this.firstCheckBox.setChecked(false);
    this.secondCheckBox.setChecked(false);
    this.thirdCheckBox.setChecked(true);
    if (this.detailPanel != null)
      this.detailPanel.setVisibility(View.GONE);
    this.payPanel.setVisibility(View.VISIBLE);
  }

  private void showSecondCheckedWithDetail()
  {
    this.firstCheckBox.setChecked(false);
    this.secondCheckBox.setChecked(true);
    this.thirdCheckBox.setChecked(false);
    if (this.detailPanel != null)
    {
      this.detailPanel.setVisibility(View.VISIBLE);
      // Same rule as the first detail variant: the text update runs only when the detail panel
      // exists.
      updatePayButtonText();
    }
    this.payPanel.setVisibility(View.GONE);
  }

  private void showThirdCheckedWithDetail()
  {
    this.firstCheckBox.setChecked(false);
    this.secondCheckBox.setChecked(false);
    this.thirdCheckBox.setChecked(true);
    if (this.detailPanel != null)
    {
      this.detailPanel.setVisibility(View.VISIBLE);
      updatePayButtonText();
    }
    this.payPanel.setVisibility(View.GONE);
  }

  /**
   * Two boxes are checked together here, with the pay panel visible and no detail panel.
   */
  private void showFirstAndSecondChecked()
  {
    this.firstCheckBox.setChecked(true);
    this.secondCheckBox.setChecked(true);
    this.thirdCheckBox.setChecked(false);
    if (this.detailPanel != null)
      this.detailPanel.setVisibility(View.GONE);
    this.payPanel.setVisibility(View.VISIBLE);
  }

  private void showFirstAndThirdChecked()
  {
    this.firstCheckBox.setChecked(true);
    this.secondCheckBox.setChecked(false);
    this.thirdCheckBox.setChecked(true);
    if (this.detailPanel != null)
      this.detailPanel.setVisibility(View.GONE);
    this.payPanel.setVisibility(View.VISIBLE);
  }

  @Override
  public void onClick(View view)
  {
    // Every branch is skipped when ClickGuard.canClick returns false.
    if (ClickGuard.canClick())
    {
      if (view == this.firstCheckArea)
      {
        this.firstCheckBox.toggle();
      }
      else if (view == this.secondCheckArea)
      {
        this.secondCheckBox.toggle();
        // performClick runs the target's own click listener right after the box has been toggled,
        // so that listener sees the new checked state.
        this.secondCheckTarget.performClick();
      }
      else if (view == this.thirdCheckRow)
      {
        this.thirdCheckBox.toggle();
        this.thirdCheckTarget.performClick();
      }
      else if (view == this.payPanel)
      {
        // Tapping the pay panel sets UI type 0 and then refreshes the pay state.
        setUIType(0);
        refreshPayState();
      }
      else if ((view != this.secondCheckTarget) && (view != this.thirdCheckTarget))
      {
        // Icon taps are forwarded with performClick to their row or panel. When that row's
        // listener is this class, the tap goes through this method again, including the ClickGuard
        // check.
        if (view == this.secondCheckIcon)
          this.secondCheckArea.performClick();
        else if (view == this.thirdCheckIcon)
          this.thirdCheckRow.performClick();
        else if (view == this.payPanelIcon)
          this.payPanel.performClick();
        else if (view == this.submitButton)
          doEnoughPay(this.amountPayViewDispatcher.computeState(), this.amountPayViewDispatcher.getSelectedVoucher(), this.amountPayViewDispatcher.getSelectedKudian(), this.amountPayViewDispatcher.getBaiduBeanPayAmount());
      }
    }
  }

  /**
   * Turns a state number into one call on the account-amount pay listener. 1 calls
   * onFixBaiduBeanEnoughPay, 3 onFixVoucherEnoughPay, 5 onFixBaiduBeanVoucherMergePay with the
   * amount, 6 onFixKudianEnoughPay, and 8 onFixBaiduBeanKudianMergePay with the amount. Any other
   * number does nothing. Arguments that the chosen call does not take are ignored.
   */
  public void doEnoughPay(int payType, Voucher voucher, Kudian kudian, long amount)
  {
    switch (payType)
    {
    case 1:
      this.accountAmountPayDispatcher.getPayListener().onFixBaiduBeanEnoughPay();
      break;
    case 3:
      this.accountAmountPayDispatcher.getPayListener().onFixVoucherEnoughPay(voucher);
      break;
    case 5:
      this.accountAmountPayDispatcher.getPayListener().onFixBaiduBeanVoucherMergePay(voucher, amount);
      break;
    case 6:
      this.accountAmountPayDispatcher.getPayListener().onFixKudianEnoughPay(kudian);
      break;
    case 8:
      this.accountAmountPayDispatcher.getPayListener().onFixBaiduBeanKudianMergePay(kudian, amount);
      break;
    default:
      break;
    }
  }

  public void setOnPayButtonClickListener(OnPayButtonClickListener listener)
  {
    this.payButtonClickListener = listener;
  }

  public View getView()
  {
    // rootView is set in the constructor, so this normally returns the layout inflated there.
    if (this.rootView == null)
      initViews();
    return this.rootView;
  }

  @Override
  public void gotoVoucherView()
  {
    // All three navigation calls pass through unchanged to the listener given at construction.
    this.changeViewListener.gotoVoucherView();
  }

  @Override
  public void gotoOtherPaymodView(PayChannelInfo group)
  {
    this.changeViewListener.gotoOtherPaymodView(group);
  }

  @Override
  public void gotoCashierView(Voucher voucher, PayChannelInfo group)
  {
    this.changeViewListener.gotoCashierView(voucher, group);
  }

  public PayChannelInfo getmCurrentGroup()
  {
    return this.currentGroup;
  }

  /**
   * Highlights the slot holding group by comparing channel codes. A match with the first slot
   * highlights it, and a match with the second highlights that one. Otherwise the first slot is
   * redrawn with group and highlighted. Example: with slots A and B, choosing C makes the first
   * slot C, keeps B, and sets currentGroup to C. When firstGroup is null nothing changes, not even
   * currentGroup. group's code is read, so group must be non-null.
   */
  public void setmCurrentGroup(PayChannelInfo group)
  {
    if (this.firstGroup != null)
    {
      if (this.firstGroup.getCode().equals(group.getCode()))
      {
        this.firstPayModeSelectIcon.setVisibility(View.VISIBLE);
        this.firstPayModeBg.setBackgroundResource(ResourceUtils.getDrawableId(this.viewContext, "bdp_bg_pay_mod_round"));
        this.secondPayModeSelectIcon.setVisibility(View.INVISIBLE);
        this.secondPayModeBg.setBackgroundResource(ResourceUtils.getColorId(this.viewContext, "bdp_transparent"));
      }
      else if (this.secondGroup.getCode().equals(group.getCode()))
      {
        this.firstPayModeSelectIcon.setVisibility(View.INVISIBLE);
        this.firstPayModeBg.setBackgroundResource(ResourceUtils.getDrawableId(this.viewContext, "bdp_transparent"));
        this.secondPayModeSelectIcon.setVisibility(View.VISIBLE);
        this.secondPayModeBg.setBackgroundResource(ResourceUtils.getDrawableId(this.viewContext, "bdp_bg_pay_mod_round"));
      }
      else
      {
        // A group outside the two shown slots replaces the first slot.
        this.firstGroup = group;
        if (group.getPriority() != 0)
        {
          this.firstPayModeMarkIcon.setImageResource(ChannelUtil.getMarkIconResId(getContext(), group));
          this.firstPayModeMarkIcon.setVisibility(View.VISIBLE);
        }
        else
        {
          this.firstPayModeMarkIcon.setVisibility(View.GONE);
        }
        this.firstPayModeIcon.setImageResource(ResourceUtils.getDrawableId(this.viewContext, ChannelUtil.getIconName(group.getCode())));
        this.firstPayModeText.setText(group.getName());
        this.firstPayModeSelectIcon.setVisibility(View.VISIBLE);
        this.firstPayModeBg.setBackgroundResource(ResourceUtils.getDrawableId(this.viewContext, "bdp_bg_pay_mod_round"));
        this.secondPayModeSelectIcon.setVisibility(View.INVISIBLE);
        this.secondPayModeBg.setBackgroundResource(ResourceUtils.getColorId(this.viewContext, "bdp_transparent"));
      }
      // currentGroup is updated only inside the firstGroup check, after the slot visuals.
      this.currentGroup = group;
    }
  }

  public Voucher getmCurrentVoucher()
  {
    return this.currentVoucher;
  }

  /**
   * Updates the reduce text and gives the pay-view dispatcher a voucher kind: 1 for the
   * Baidu_coin_Voucher type, 2 for any other type and 0 for no voucher. It then calls
   * updatePayButton so the state and text reflect the new voucher.
   */
  public void setmCurrentVoucher(Voucher voucher)
  {
    this.currentVoucher = voucher;
    if (this.currentVoucher != null)
    {
      // The voucher amount is turned into a string with String.valueOf and placed into the
      // resource's format string.
      this.voucherReduceText.setText(String.format(ResStringUtils.getString(this.viewContext, "bdp_paycenter_pay_voucher_reduce"), new Object[] { String.valueOf(this.currentVoucher.getAmount()) }));
      if (this.currentVoucher.getType() == Voucher.VoucherType.Baidu_coin_Voucher)
        this.amountPayViewDispatcher.setVoucherType(1);
      else
        this.amountPayViewDispatcher.setVoucherType(2);
    }
    else
    {
      this.voucherReduceText.setText(ResStringUtils.getString(this.viewContext, "bdp_paycente_voucher_no_use"));
      this.amountPayViewDispatcher.setVoucherType(0);
    }
    updatePayButton();
  }

  /**
   * Disabling turns the channel area light grey and clears both highlights. Enabling turns it
   * white and reselects the first channel, but only when the area was disabled before.
   */
  private void setPayChannelEnable(boolean enable)
  {
    if (enable)
    {
      this.payChannelLayout.setBackgroundColor(Color.parseColor("#ffffff"));
    }
    else
    {
      this.payChannelLayout.setBackgroundColor(Color.parseColor("#f0f0f0"));
      clearPayModeSelection();
    }
    // The flag is compared before it is overwritten, which is how a change from disabled to
    // enabled is detected.
    if ((!this.payChannelEnabled) && (enable))
      selectFirstPayMode();
    this.payChannelEnabled = enable;
    this.firstPayModeView.setClickable(enable);
    this.secondPayModeView.setClickable(enable);
    this.morePayModeView.setClickable(enable);
  }

  private void selectFirstPayMode()
  {
    // With firstGroup null, setmCurrentGroup changes nothing and currentGroup keeps its earlier
    // value.
    setmCurrentGroup(this.firstGroup);
    if (this.firstGroup != null)
    {
      this.firstPayModeSelectIcon.setVisibility(View.VISIBLE);
      this.firstPayModeBg.setBackgroundResource(ResourceUtils.getDrawableId(this.viewContext, "bdp_bg_pay_mod_round"));
    }
    if (this.secondGroup != null)
    {
      this.secondPayModeView.setVisibility(View.VISIBLE);
      this.morePayModeView.setVisibility(View.VISIBLE);
      this.secondPayModeSelectIcon.setVisibility(View.INVISIBLE);
      this.secondPayModeBg.setBackgroundResource(ResourceUtils.getColorId(this.viewContext, "bdp_transparent"));
    }
    else
    {
      // INVISIBLE rather than GONE keeps the space of the hidden slots in the layout.
      this.secondPayModeView.setVisibility(View.INVISIBLE);
      this.morePayModeView.setVisibility(View.INVISIBLE);
    }
  }

  private void selectSecondPayMode()
  {
    // Does nothing when there is no second channel.
    if (this.secondGroup != null)
    {
      setmCurrentGroup(this.secondGroup);
      this.firstPayModeSelectIcon.setVisibility(View.INVISIBLE);
      this.firstPayModeBg.setBackgroundResource(ResourceUtils.getDrawableId(this.viewContext, "bdp_transparent"));
      this.secondPayModeSelectIcon.setVisibility(View.VISIBLE);
      this.secondPayModeBg.setBackgroundResource(ResourceUtils.getDrawableId(this.viewContext, "bdp_bg_pay_mod_round"));
    }
  }

  /**
   * Clears both highlights but leaves currentGroup as it was.
   */
  private void clearPayModeSelection()
  {
    this.firstPayModeSelectIcon.setVisibility(View.INVISIBLE);
    this.firstPayModeBg.setBackgroundResource(ResourceUtils.getDrawableId(this.viewContext, "bdp_transparent"));
    this.secondPayModeSelectIcon.setVisibility(View.INVISIBLE);
    this.secondPayModeBg.setBackgroundResource(ResourceUtils.getDrawableId(this.viewContext, "bdp_transparent"));
  }

  public static abstract interface OnPayTypeChangeListener
  {
    public abstract boolean checkPreAction(int payType);

    public abstract void onPayTypeChange(int payType);

    public abstract boolean isNeedVerifyPwd();
  }

  /**
   * Its callback takes the same arguments as doEnoughPay.
   */
  public static abstract interface OnPayButtonClickListener
  {
    public abstract void onEnoughPay(int payType, Voucher voucher, Kudian kudian, long amount);
  }
}
