/*
 * Coordinates the password-setting step. It creates one SetBaiduBeanPwdViewController per
 * orientation, holds the account and user name the view displays, and forwards submit and skip
 * actions from the view to a registered SetPwdListener. It also keeps the typed password and
 * show-password flag across an orientation change, and notifies a rebuild listener when detached.
 */
package com.baidu.platformsdk.pay.cashier.verfiypwd;

import android.os.Bundle;

import com.baidu.platformsdk.callback.RebuildListener;
import com.baidu.platformsdk.controller.OrientationViewController;
import com.baidu.platformsdk.controller.ViewControllerManager;
import com.baidu.platformsdk.pay.controller.PayBaseController;

public class VerifyPwdController extends PayBaseController {
	
	private String account;
	private String userName;
	private RebuildListener reBuildListener;
	private SetPwdListener pwdListener;
	
	private String savedPwd;
	private boolean showPwd;
	
	public VerifyPwdController(ViewControllerManager viewControllerManager) {
		super(viewControllerManager);
	}
	
	@Override
	protected OrientationViewController onCreateLandscapeViewController(
            ViewControllerManager controllerManager) {
        SetBaiduBeanPwdViewController controller = new SetBaiduBeanPwdViewController(controllerManager, this);
        controller.setLandscape(true);
        return controller;
    }

    @Override
    protected OrientationViewController onCreatePortraitViewController(
            ViewControllerManager controllerManager) {
        SetBaiduBeanPwdViewController controller = new SetBaiduBeanPwdViewController(controllerManager, this);
        controller.setLandscape(false);
        return controller;
    }

	@Override
	protected void onResume(boolean firstResume, Bundle bundle) {
		super.onResume(firstResume, bundle);
	}

	/**
	 * Refreshes with no bundle; reload reruns this.
	 */
	@Override
	protected void setupViews() {
		refresh(null);
	} 
	
	public String getUserName() {
		return userName;
	}
	
	public void setUserName(String userName) {
		this.userName = userName;
	}
	
	public String getAccount() {
		return account;
	}

	public void setAccount(String account) {
		this.account = account;
	}
	
	public boolean isValidPwdLength(String pwd) {
		// Inclusive bounds: 6 and 16 characters pass, 5 and 17 fail; a null pwd would throw, so
		// the caller checks for empty input first.
		return pwd.length() >= 6 && pwd.length() <=16;
	}

	public void submitBeanPwd(String pwd) {
		// With no listener registered, the submission is dropped.
		if (pwdListener != null) {
			pwdListener.onSetBaiduBeanPwd(pwd);
		}
	}

	public void skipSetPwd() {
		if (pwdListener != null) {
			pwdListener.onSkipSetPwd();
		}
	}
	
	public void reload() {
		setupViews();
	}

	public String getSavedPwd() {
		return savedPwd;
	}

	public boolean isShowPwd() {
		return showPwd;
	}

	@Override
	public void onDetached() {
		// Detaching notifies the rebuild listener only when one has been set.
		if (reBuildListener != null) {
			reBuildListener.onRebuild();
		}
	}
	
	public void setOnReBuildPageListener(RebuildListener listener) {
		this.reBuildListener = listener;
	}
	
	public void setPwdListener(SetPwdListener listener) {
		this.pwdListener = listener;
	}

	/**
	 * Written by the outgoing view and read back by the incoming one during an orientation change.
	 */
	public void saveInput(String pwd, boolean isShowPwd) {
		this.savedPwd = pwd;
		this.showPwd = isShowPwd;
	}
}
