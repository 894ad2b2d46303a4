package com.baidu.platformsdk.pay.cashier.accountamount;

import com.baidu.platformsdk.pay.cashier.PaymodeViewControllerDispatcher;
import com.baidu.platformsdk.pay.coder.Kudian;
import com.baidu.platformsdk.pay.coder.Voucher;
import com.baidu.platformsdk.pay.model.AccountBalance;
import com.baidu.platformsdk.pay.model.PayAmounts;

import java.util.ArrayList;
import java.util.List;

/**
 * 账户余额部分的计算：百度豆、代金券、酷点与订单金额（分）。
 * 选择方式 payMode：0 不用余额，1 百度豆，2 代金券，3 百度豆+代金券，4 酷点，5 百度豆+酷点；
 * 支付类型 computeState()：0 渠道，1 百度豆足额，2 百度豆+渠道，3 代金券足额，4 代金券+渠道，
 * 5 百度豆+代金券，6 酷点足额，7 酷点+渠道，8 百度豆+酷点
 */
public class AccountAmountPayViewDispatcher {

    private final PaymodeViewControllerDispatcher dispatcher;
    private int payMode;
    private int voucherType;
    private boolean verified;
    private Voucher voucher;
    private Kudian kudian;

    public AccountAmountPayViewDispatcher(PaymodeViewControllerDispatcher dispatcher) {
        this.dispatcher = dispatcher;
        List<Voucher> vouchers = getVouchers();
        voucher = vouchers.isEmpty() ? null : vouchers.get(0);
        List<Kudian> kudians = getKudianList();
        kudian = kudians.isEmpty() ? null : kudians.get(0);
        payMode = canUseBean() ? 1 : canUseKudian() ? 4 : 0;
    }

    private AccountBalance balance() {
        return dispatcher.getAccountBalance();
    }

    public long getTotalAmount() {
        return dispatcher.getExchangeInfo() == null ? 0 : dispatcher.getExchangeInfo().getTotalPriceCent();
    }

    public long getAccountAmountEnableMoney() {
        return balance() == null ? 0 : PayAmounts.computeCent(balance());
    }

    public long getVoucherAmount(Voucher v) {
        return v == null ? 0 : PayAmounts.yuanToCent(v.getAmount());
    }

    private long kudianAmount() {
        return kudian == null ? 0 : PayAmounts.yuanToCent(kudian.getAmount());
    }

    public boolean isAccountAmountEnabled() {
        return canUseBean() || canUseVoucher() || canUseKudian();
    }

    public boolean canUseBean() {
        return getAccountAmountEnableMoney() > 0;
    }

    public boolean canUseVoucher() {
        return !getVouchers().isEmpty();
    }

    public boolean canUseKudian() {
        return !getKudianList().isEmpty();
    }

    public boolean canMergeVoucher() {
        return canUseBean() && canUseVoucher();
    }

    public boolean canMergeKudian() {
        return canUseBean() && canUseKudian();
    }

    public boolean hasMultipleVouchers() {
        return getVouchers().size() > 1;
    }

    public boolean isBeanSufficient() {
        return canUseBean() && getAccountAmountEnableMoney() >= getTotalAmount();
    }

    public boolean isVoucherEnough() {
        return voucher != null && getVoucherAmount(voucher) >= getTotalAmount();
    }

    public boolean isKudianEnough() {
        return kudian != null && kudianAmount() >= getTotalAmount();
    }

    public boolean isVoucherMergeReady() {
        return voucher != null && getAccountAmountEnableMoney() + getVoucherAmount(voucher) >= getTotalAmount();
    }

    public boolean isKudianMergeReady() {
        return kudian != null && getAccountAmountEnableMoney() + kudianAmount() >= getTotalAmount();
    }

    public boolean isVoucherBelowBalance() {
        return getVoucherAmount(voucher) < getAccountAmountEnableMoney();
    }

    public boolean isKudianBelowBalance() {
        return kudianAmount() < getAccountAmountEnableMoney();
    }

    public boolean isVoucherPreferred() {
        return getVoucherAmount(voucher) >= kudianAmount();
    }

    public int getPayMode() {
        return payMode;
    }

    public void setPayMode(int payMode) {
        this.payMode = payMode;
    }

    /** 收银台选卡券：0 不用卡券（百度豆，没有百度豆时用酷点），其它用卡券（不足的部分走渠道） */
    public void setVoucherType(int voucherType) {
        this.voucherType = voucherType;
        if (voucherType == 0) {
            payMode = canUseBean() ? 1 : canUseKudian() ? 4 : 0;
        } else {
            payMode = 2;
        }
    }

    public boolean isVerified() {
        return verified;
    }

    public void setVerified(boolean verified) {
        this.verified = verified;
    }

    public int computeState() {
        switch (payMode) {
            case 1:
                return isBeanSufficient() ? 1 : 2;
            case 2:
                return isVoucherEnough() ? 3 : 4;
            case 3:
                return isVoucherEnough() ? 3 : isVoucherMergeReady() ? 5 : 2;
            case 4:
                return isKudianEnough() ? 6 : 7;
            case 5:
                return isKudianEnough() ? 6 : isKudianMergeReady() ? 8 : 2;
            default:
                return 0;
        }
    }

    /** 百度豆支付的部分（分） */
    public long getBaiduBeanPayAmount() {
        long total = getTotalAmount();
        switch (computeState()) {
            case 1:
                return total;
            case 2:
                return getAccountAmountEnableMoney();
            case 5:
                return total - getVoucherAmount(voucher);
            case 8:
                return total - kudianAmount();
            default:
                return 0;
        }
    }

    /** 余额之外还需支付的金额（分） */
    public long getBeanNeeded() {
        return Math.max(0, getTotalAmount() - getAccountAmountEnableMoney());
    }

    public String getBaiduBeanRemainAmount() {
        return PayAmounts.formatCentAsText(getBeanNeeded());
    }

    public String getVoucherRemainAmount() {
        return PayAmounts.formatCentAsText(Math.max(0, getTotalAmount() - getVoucherAmount(voucher)));
    }

    public String getKudianRemainAmount() {
        return PayAmounts.formatCentAsText(Math.max(0, getTotalAmount() - kudianAmount()));
    }

    public String getPayAmountText() {
        return PayAmounts.formatCentAsText(getTotalAmount());
    }

    public List<Voucher> getVouchers() {
        if (balance() == null || balance().getVouchers() == null) {
            return new ArrayList<Voucher>();
        }
        return balance().getVouchers();
    }

    public List<Kudian> getKudianList() {
        if (balance() == null || balance().getKudianList() == null) {
            return new ArrayList<Kudian>();
        }
        return balance().getKudianList();
    }

    public Voucher getSelectedVoucher() {
        return voucher;
    }

    public void setVoucher(Voucher voucher) {
        this.voucher = voucher;
    }

    public Kudian getSelectedKudian() {
        return kudian;
    }

    public void selectKudian(Kudian kudian) {
        this.kudian = kudian;
    }
}
