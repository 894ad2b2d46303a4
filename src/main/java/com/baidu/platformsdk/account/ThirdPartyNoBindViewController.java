/*
 * Shows a notice screen with two exits. Its close icon returns to the previous controller, or
 * finishes the activity when showPrevious returns false. Its OK button replaces this screen with a
 * login controller chosen by the value of AccountActions.currentPlatformType.
 */
package com.baidu.platformsdk.account;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageView;

import com.baidu.platformsdk.action.AccountActions;
import com.baidu.platformsdk.resource.ResourceUtils;
import com.baidu.platformsdk.controller.ViewController;
import com.baidu.platformsdk.controller.ViewControllerManager;

public class ThirdPartyNoBindViewController extends ViewController {

	public ThirdPartyNoBindViewController(ViewControllerManager vcm) {
		super(vcm);
	}
	
	private ImageView imgClose;
	private Button btnOk;

	/**
	 * Inflates the notice layout and keeps only the two controls that onInitView wires.
	 */
	@Override
	protected View onCreateView(Activity activity) {
		View rootView = LayoutInflater.from(activity).inflate(ResourceUtils.getLayoutId(activity, "bdp_view_controller_account_third_party_no_bind"), null);
		this.imgClose = (ImageView) rootView.findViewById(ResourceUtils.getId(activity, "imgClose"));
		this.btnOk = (Button) rootView.findViewById(ResourceUtils.getId(activity, "btnOk"));
		return rootView;
	}
	
	@Override
	protected void onInitView(Activity activity, View rootView) {
		this.imgClose.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// showPrevious is tried first, and the activity is finished only when it returns
				// false.
				if (!showPrevious(null)) {
					finishActivityFromController();
				}
			}
		});
		
		this.btnOk.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				ViewController vc = null;
				Bundle bundle = null;
				// Value 1 opens LoginDKViewController with no arguments. Value 2 opens
				// Login91ViewController with bundle_key_index set to INDEX_BAIDU. Any other value
				// opens LoginBaiduViewNewControllerFt with no arguments.
				switch (AccountActions.currentPlatformType(getContext())) {
				case 1:
					vc = new LoginDKViewController(getViewControllerManager());
					bundle = null;
					break;
				case 2:
					vc = new Login91ViewController(getViewControllerManager());
					bundle = new Bundle();
					bundle.putInt("bundle_key_index", Login91ViewController.INDEX_BAIDU);
					break;
				default:
					vc = new LoginBaiduViewNewControllerFt(getViewControllerManager());
					bundle = null;
					break;
				}
				// Uses the without-stack variant, unlike the close path, which goes back through
				// showPrevious.
				showNextWithoutStackFromController(vc, bundle);
			}
		});
	}
}
