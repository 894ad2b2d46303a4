/*
 * Holds one currency balance: its amount, unit and yuan ratio, flags for whether it may be used
 * and is used, and lists of vouchers and Kudian entries. Three factories build balances with unit
 * 1 and ratio 1.0. getValueCent passes the object to PayAmounts.computeCent to convert it to
 * cents.
 */
package com.baidu.platformsdk.pay.model;

import com.baidu.platformsdk.pay.coder.Kudian;
import com.baidu.platformsdk.pay.coder.Voucher;

import java.util.ArrayList;
import java.util.List;

/**
 * 账户余额
 */
public class AccountBalance {
	
	/**
	 * Values the factories below store in type.
	 */
	public static interface Currency{
		int BAIDU_BEAN = 0;
		int KUBI = 1;
		int BEAN91 = 2;
	}

	/**
	 * Multipliers used in PayAmounts.computeCent; all three are 1.0.
	 */
	public static interface Ratio2Yuan{
		float BAIDU_BEAN_RATIO = 1.0f;
		float KUBI_RATIO = 1.0f;
		float BEAN91_RATIO = 1.0f;
	}

	/** 余额类型 */
	private int type;
	/** 单位 */
	private int unit;
	/** 余额数量 */
	private long amountCent;
	/** 与元的比率 */
	private float ratio;
	/** 是否允许使用 */
	private boolean enabled;
	/** 是否使用 */
	private boolean used;
	
	/** 帐户（优惠）券列表 */
	private List<Voucher> vouchers = new ArrayList<Voucher>(1);
	/** "帐户" 类型的酷点列表 */
	private List<Kudian> kudianList = new ArrayList<Kudian>(1);
	
	/**
	 * enabled and used both default to false until set.
	 */
	public boolean getEnabled() {
		return enabled;
	}

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	/**
	 * Both lists start empty and non-null, but setVouchers and setKudianList can replace them with
	 * null.
	 */
	public List<Voucher> getVouchers() {
		return vouchers;
	}

	public void setVouchers(List<Voucher> vouchers) {
		this.vouchers = vouchers;
	}

	public List<Kudian> getKudianList() {
		return kudianList;
	}

	public void setKudianList(List<Kudian> kudianList) {
		this.kudianList = kudianList;
	}


	public boolean getUsed() {
		return used;
	}

	public void setUsed(boolean used) {
		this.used = used;
	}

	/**
	 * 百度币余额
	 * @param balanceValue 显示的余额
	 */
	public static AccountBalance baiduBeanBalance(int balanceValue){
		// Example: baiduBeanBalance(5) stores 5 with unit 1 and ratio 1.0, so getValueCent returns
		// 5 * 1.0 * 100 / 1 = 500.
		AccountBalance ab = new AccountBalance();
		ab.setType(AccountBalance.Currency.BAIDU_BEAN);
		ab.setUnit(1);
		ab.setAmountCent(balanceValue);
		ab.setRatio(AccountBalance.Ratio2Yuan.BAIDU_BEAN_RATIO);
		return ab;
	}

	/**
	 * 91豆余额
	 * @param balanceValue 显示的余额
	 */
	public static AccountBalance bean91Balance(int balanceValue){
		AccountBalance ab = new AccountBalance();
		ab.setType(AccountBalance.Currency.BEAN91);
		ab.setUnit(1);
		ab.setAmountCent(balanceValue);
		ab.setRatio(AccountBalance.Ratio2Yuan.BEAN91_RATIO);
		return ab;
	}
	
	/**
	 * 酷币余额
	 * @param balanceValue 显示的余额
	 */
	public static AccountBalance kubiBalance(int balanceValue) {
		AccountBalance ab = new AccountBalance();
		ab.setType(AccountBalance.Currency.KUBI);
		ab.setUnit(1);
		ab.setAmountCent(balanceValue);
		ab.setRatio(AccountBalance.Ratio2Yuan.KUBI_RATIO);
		return ab;
	}
	
	/**
	 * Recomputed on each call from amountCent, ratio and unit.
	 */
	public long getValueCent() {
		return PayAmounts.computeCent(this);
	}

	
	public int getType() {
		return type;
	}
	public void setType(int type) {
		this.type = type;
	}
	public int getUnit() {
		return unit;
	}
	public void setUnit(int unit) {
		this.unit = unit;
	}
	public long getAmountCent() {
		return amountCent;
	}
	public void setAmountCent(long amountCent) {
		this.amountCent = amountCent;
	}
	public float getRatio() {
		return ratio;
	}
	public void setRatio(float ratio) {
		this.ratio = ratio;
	}
	
	
	/**
	 * Tests the raw stored amount, not the converted cent value, so a positive amount with ratio 0
	 * still counts.
	 */
	public boolean hasAmount(){
		return amountCent>0;
	}
	
	
}
