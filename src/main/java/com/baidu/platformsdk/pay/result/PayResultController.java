/*
 * Holds the state of one payment result screen and builds a PayResultBodyController for each
 * orientation, and each of those reads its data back through the getters here. The result type and
 * order come from the constructor, the fail reason and serial number from setters, and the masked
 * user name is loaded on the first resume. Views are then built by a posted refresh, so setters
 * called before that run are reflected on screen.
 */
package com.baidu.platformsdk.pay.result;

import android.os.Bundle;

import com.baidu.platformsdk.action.PaymentActions;
import com.baidu.platformsdk.controller.OrientationViewController;
import com.baidu.platformsdk.controller.ViewControllerManager;
import com.baidu.platformsdk.pay.controller.PayBaseController;
import com.baidu.platformsdk.pay.model.PayOrder;
import com.baidu.platformsdk.pay.model.PayUser;

public class PayResultController extends PayBaseController {
	
	public static final int FLAG_ONE = 1;
	
	public static final int FLAG_TWO = 2;

    public static final int FLAG_THREE = 3;

	/** 显示类型 */
	private PayResultType resultType;
	/** 订单信息 */
	private PayOrder payInfo;
	
	/** 用户名 */
	private String userName;
	/** 失败原因 */
	private String failReason;
	/** 交易流水号 */
	private String serialNumber;

	public PayResultController(ViewControllerManager manager,
                               PayResultType resultType, PayOrder payInfo) {
		super(manager);
		
		this.resultType = resultType;
		this.payInfo = payInfo;
	}

	@Override
	protected OrientationViewController onCreateLandscapeViewController(
            ViewControllerManager manager) {
		// Both orientations share this controller's state; only the landscape flag differs between
		// the two body controllers.
		PayResultBodyController controller = new PayResultBodyController(manager, this);
		controller.setLandscape(true);
		
		return controller;
	}

	@Override
	protected OrientationViewController onCreatePortraitViewController(
            ViewControllerManager manager) {
		PayResultBodyController controller = new PayResultBodyController(manager, this);
		controller.setLandscape(false);
		
		return controller;
	}
	
	@Override
	protected void onResume(boolean initialized, Bundle params) {
		super.onResume(initialized, params);
		
		// Only the first resume loads the user name and builds the views; later resumes run just
		// the base behavior.
		if (initialized) {
			PayUser user = PaymentActions.getPayUser(getContext());
			// Without a pay user the name stays null, and the body then hides its account header.
			if (user != null ) {
				userName = user.getMaskedName();
			}
			
			// Setup is posted rather than run inline, so it happens after this resume call has
			// returned.
			postRunnable(new Runnable() {
				@Override
				public void run() {
					setupViews();
				}
			});
		}
	}

	@Override
	protected void setupViews() {
		// Rebuilds the views with no parameters; the body controllers read the current field
		// values while binding.
		refresh(null);
	}

	public PayResultType getResultType() {
		return resultType;
	}

	public PayOrder getPayInfo() {
		return payInfo;
	}

    public String getUserName() {
        return userName;
    }

    public String getFailReason() {
        return failReason;
    }

    public void setFailReason(String failReason) {
        this.failReason = failReason;
    }

    public String getSerialNumber() {
        return serialNumber;
    }

    public void setSerialNumber(String serialNumber) {
        this.serialNumber = serialNumber;
    }

}
