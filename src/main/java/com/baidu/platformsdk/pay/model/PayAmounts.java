/*
 * Static money helpers working in cents, at 100 per yuan. They convert balances to cents, format
 * cents as yuan text, round yuan to cents and compare against a cap. They also add, subtract and
 * multiply Doubles through BigDecimal.
 */
package com.baidu.platformsdk.pay.model;

import android.annotation.SuppressLint;
import android.content.Context;

import java.math.BigDecimal;
import java.util.List;

@SuppressLint("DefaultLocale")
public class PayAmounts {
	
	public static final int CENTS_PER_YUAN = 100;
	
	private PayAmounts(){} 

	/**
	 * 计算资产实际货币价值（分）
	 * @param ab
	 */
	public static long computeCent(AccountBalance ab) {
		// Computed in float, then truncated toward zero by the cast. Example: amount 250, ratio
		// 1.0, unit 10 gives 250 * 1.0 * 100 / 10 = 2500. A unit of 0 yields float infinity, which
		// the cast turns into Long.MAX_VALUE.
		long result = (long) (ab.getAmountCent()
				* ab.getRatio()
				* CENTS_PER_YUAN  
				/ ab.getUnit());
		return result;
	}
	
	/**
	 * 
	 * @param ab
	 * @param payCent
	 * @return 支付后，剩余多少
	 */
	public static long remainingCent(AccountBalance ab,long payCent){
		return computeCent(ab)-payCent;
	}

	public static Double subtractAmount(Double first,Double second){

		// Going through each Double's decimal string makes 0.3 minus 0.1 come out as 0.2 rather
		// than the binary-rounded double result. A null argument throws NullPointerException.
		String firstText =  first.toString();
		String secondText = second.toString();
		BigDecimal firstDecimal = new BigDecimal(firstText);
		BigDecimal secondDecimal = new BigDecimal(secondText);

		return (firstDecimal.subtract(secondDecimal).doubleValue());
	}
	
	/**
	 * 判断资产是否足够支付
	 * @param blc
	 * @param needCent
	 */
	public static boolean hasEnoughBalance(AccountBalance blc,long needCent){
		long remainingCent = remainingCent(blc,needCent);
		return remainingCent>=0;
	}

	public static String formatCent(long cent) {
		// The sign is dropped. Examples: 1200 gives "12", 1250 gives "12.5", 1234 gives "12.34".
		// String.format uses the default locale, so the decimal separator may be a comma.
		cent = Math.abs(cent);
		if (cent % CENTS_PER_YUAN != 0) {
			if (cent % (CENTS_PER_YUAN/10) == 0) {
				return String.format("%.1f",cent/(float)CENTS_PER_YUAN);
			} else {
				return String.format("%.2f", cent/(float)CENTS_PER_YUAN);
			}
		} else {
			return String.format("%d",(int) (cent/CENTS_PER_YUAN));
		}
	}

	public static String[] formatCentList(List<Long> centList) {
		String[] arr;
		if (centList == null) {
			arr = new String[0];
		} else {
			arr = new String[centList.size()];
			for (int i = 0; i < centList.size(); i++) {
				arr[i] = formatCent(centList.get(i));
			}
		}
		return arr;
	}

	public static String formatCentAsText(long centValue){
		return formatCent(centValue);
	}
	
	public static String formatCentCeil(long centVaule){
		// Rounds toward positive infinity: 101 gives "2", -150 gives "-1".
		return String.valueOf((int)Math.ceil(centVaule/100.0));
	}
	
	public static String formatCentFloor(long centValue){
		// Integer division truncates toward zero: 199 gives "1".
		return String.valueOf(centValue/CENTS_PER_YUAN);
	}
	
	public static String formatBalance(AccountBalance ab){
		return formatCentAsText(computeCent(ab));
	}

	public static long yuanToCent(double yuan) {
		// Rounds half up to the nearest cent: 1.5 yuan gives 150.
		return Math.round(yuan * CENTS_PER_YUAN);
	}

	public static int[] listToIntArray(List<Integer> list) {
		int[] arr;
		if (list == null) {
			arr = new int[0];
		} else {
			arr = new int[list.size()];
			for (int i = 0; i < list.size(); i++) {
				// A null element throws NullPointerException on unboxing.
				arr[i] = list.get(i);
			}
		}
		return arr;
	}

	public static boolean isGreaterThanCent(float quantity, long priceCent) {
		// Compared in float; when the two are equal, both this and isLessThanCent return false.
		return quantity * CENTS_PER_YUAN > priceCent;
	}

	public static boolean isLessThanCent(float quantity, long priceCent) {
		return quantity * CENTS_PER_YUAN < priceCent;
	}

	public static long floatYuanToCent(float quantity) {
		// The float is widened to double before the multiply by 100.
		return Math.round(quantity * 100d);
	}

	// 最大金额
	private final static long MAX_AMOUNT = 10000000L;

	/**
	 * MAX_AMOUNT is 10000000, which exceedsMaxAmount compares with cents, i.e. 100000 yuan. An
	 * amount equal to the cap is returned unchanged.
	 */
	public static long clampMaxAmount(long amount) {
		return (MAX_AMOUNT > amount) ? amount : MAX_AMOUNT;
	}

	public static boolean exceedsMaxAmount(float quantity) {
		long calculatePrice = floatYuanToCent(quantity);

		// The test is strictly greater, so exactly 100000 yuan is not over the cap.
		if (MAX_AMOUNT < calculatePrice) {
			return true;
		}
		return false;
	}

	public static boolean checkAmountPositive(Context context,int chargeAmount) {
		// Zero and negative amounts show a localized toast and return false.
		if (chargeAmount <= 0) {
			PayTipUtils.showLocalizedToast(context, "bdp_paycenter_tips_input_need_over_zero");
			return false;
		} else {
			return true;
		}
	}

	public static Double addAmount(Double first,Double second){

		String firstText =  first.toString();
		String secondText = second.toString();
		BigDecimal firstDecimal = new BigDecimal(firstText);
		BigDecimal secondDecimal = new BigDecimal(secondText);

		return  firstDecimal.add(secondDecimal).doubleValue();
	}

	public static Double multiplyAmount(Double first,Double second){

		String firstText = null;
		String secondText = null;
		firstText =  first.toString();
		secondText = second.toString();
		BigDecimal firstDecimal = new BigDecimal(firstText);
		BigDecimal secondDecimal = new BigDecimal(secondText);

		return firstDecimal.multiply(secondDecimal).doubleValue();
	}
}
