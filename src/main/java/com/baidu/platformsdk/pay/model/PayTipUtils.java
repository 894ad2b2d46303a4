/*
 * Static UI helpers for the pay center. Short toasts are resolved from string resource names. Span
 * helpers color, bold or scale a range of a TextView's text, and a logger prints an order's
 * amounts.
 */
package com.baidu.platformsdk.pay.model;

import android.content.Context;
import android.graphics.Typeface;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.text.style.StyleSpan;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.platformsdk.resource.ResourceUtils;
import com.baidu.platformsdk.utils.LogUtils;

public class PayTipUtils {
	
	/**
	 * 设置SpannableString文本颜色
	 * @param textView	被设置的textview
	 * @param text	整段文字
	 * @param color	设置的颜色
	 * @param start	开始设置坐标
	 * @param end	结束坐标
	 */
	public static void setColorSpan(TextView textView, String text,int color, int start, int end) {
		// start and end index into text, and a range outside it makes setSpan throw
		// IndexOutOfBoundsException. The span covers start inclusive to end exclusive.
		SpannableString ssb = new SpannableString(text);
		ForegroundColorSpan fcs = new ForegroundColorSpan(color);
		ssb.setSpan(fcs, start, end, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
		textView.setText(ssb);
	}
	
	/**
	 * 设置SpannableString文本颜色
	 * @param textView	被设置的textview
	 * @param text	整段文字
	 * @param color	设置的颜色
	 * @param start	开始设置坐标
	 * @param end	结束坐标
	 */
	public static void setColorSpanInside(TextView textView, String text,int color, int start, int end) {
		SpannableString ssb = new SpannableString(text);
		ForegroundColorSpan fcs = new ForegroundColorSpan(color);
		// Differs from setColorSpan only in its flag, which also lets the span grow over text
		// inserted at its start.
		ssb.setSpan(fcs, start, end, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
		textView.setText(ssb);
	}
	

	
	/**
	 * Each show*Tip method only picks the resource name for showLocalizedToast.
	 */
	public static void showChannelErrorTip(Context context){
		showLocalizedToast(context, "bdp_paycenter_tips_paychannel_error");
	}
	
	public static void showInputNullTip(Context context) {
		showLocalizedToast(context, "bdp_paycenter_tip_input_null");
	}
	
	public static void showNetworkErrorTip(Context context) {
		showLocalizedToast(context, "bdp_paycenter_tip_payment_network_error");
	}
	
	public static void showAmountErrorTip(Context context) {
		showLocalizedToast(context, "bdp_paycenter_tip_input_error_amount");
	}
	
	/** 订单下单失败 */
	public static void showUnorderTip(Context context) {
		showLocalizedToast(context, "bdp_paycenter_tips_un_order");
	}
	
	public static void showRequestFailTip(Context context) {
		showLocalizedToast(context, "bdp_paycenter_tips_request_fali");
	}
	
	public static void showLocalizedToast(Context context, String resName) {
		// The resource name is resolved to an id through ResourceUtils and shown as a short toast.
		// Toast.makeText needs a thread with a Looper, normally the main thread.
		Toast.makeText(context, ResourceUtils.getStringId(context, resName), Toast.LENGTH_SHORT).show();
	}
	
	public static void showRawToast(Context context, String message) {
		Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
	}
	
	public static void logOrderRequest(Class<?> clazz, PayOrder payOrder) {
		String simpleName = clazz.getSimpleName();
		LogUtils.info(simpleName, "requestOrder .. ");
		// The ChannelPayCent line prints the order's discountCent value.
		LogUtils.info(simpleName, "ChannelPayCent :" + payOrder.getDiscountCent());
		LogUtils.info(simpleName, "TotalPriceCent :" + payOrder.getTotalPriceCent());
	}
	
	public static void showOnlyNumberTip(Context context) {
		showLocalizedToast(context, "bdp_paycenter_pay_money_only_number");
	}

	public static void setBoldColorSpan(TextView textView, String text,
			int color, int start, int end) {
		SpannableString ssb = new SpannableString(text);
		StyleSpan ss = new StyleSpan(Typeface.BOLD); // 加粗
		// Three spans share the range: bold, the color, and 1.2 times the text size. The size span
		// uses different insertion flags from the other two.
		ssb.setSpan(ss, start, end, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
		ForegroundColorSpan fcs = new ForegroundColorSpan(color);//颜色
		ssb.setSpan(fcs, start, end, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
		RelativeSizeSpan rss = new RelativeSizeSpan(1.2f);      // Span to adjust relative text size
		ssb.setSpan(rss, start, end, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
		textView.setText(ssb);
	}

	public static void setScaledColorSpan(TextView textView, String text, int color, int start, int end,Float scale) {
		SpannableString ssb = new SpannableString(text);
		ForegroundColorSpan fcs = new ForegroundColorSpan(color);
		ssb.setSpan(fcs, start, end, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
		// scale is unboxed here, so a null value throws NullPointerException.
		RelativeSizeSpan rss = new RelativeSizeSpan(scale);
		ssb.setSpan(rss, start, end, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
		textView.setText(ssb);
	}
}
