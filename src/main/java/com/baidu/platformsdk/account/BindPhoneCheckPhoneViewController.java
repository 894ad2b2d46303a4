/*
 * Runs the first step of changing a bound phone: the user requests a code for the currently bound
 * phone, types it in, and submits it for checking. onCreateView inflates the layout and finds the
 * widgets, and onInitView then wires the listeners, so the widget fields are null until both have
 * run. doGetVerifycode fetches security info, disables the fetch button and, on success, starts a
 * 60-tick countdown that later re-enables it. The next button is enabled only while the code box
 * has text. When the check succeeds, handleVerifyPhoneCallback passes the bound number and the
 * entered code to BindPhoneViewController in a bundle.
 */
package com.baidu.platformsdk.account;

import android.app.Activity;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.platformsdk.ICallback;
import com.baidu.platformsdk.account.coder.SecurityInfo;
import com.baidu.platformsdk.account.util.TimerHandler;
import com.baidu.platformsdk.action.AccountActions;
import com.baidu.platformsdk.analytics.BiRecorder;
import com.baidu.platformsdk.resource.ResourceUtils;
import com.baidu.platformsdk.controller.ViewController;
import com.baidu.platformsdk.controller.ViewControllerManager;
import com.baidu.platformsdk.utils.ActionTracker;
import com.baidu.platformsdk.utils.ToastUtils;

import java.util.Hashtable;

/**
 * 更换绑定手机页面一：校验已绑定手机号
 *
 */
public class BindPhoneCheckPhoneViewController extends ViewController{

	private ImageView imgClose;
	private TextView txtDes;
	private LinearLayout linBindedPhone;
	private TextView txtBindedPhone;
	private Button btnGetVerifycode;
	private EditText edtVerifycode;
	private ImageView imgVerifycodeDel;
	private Button btnNext;

	/**
	 * Info string from the last successful fetch that returned data; it stays null if none did,
	 * and it is forwarded as the old phone number.
	 */
	private String phoneNo;

	/**
	 * Code as typed when next was pressed; it is stored before sending so the callback forwards
	 * the same value that was checked.
	 */
	private String phoneCode;

	public BindPhoneCheckPhoneViewController(ViewControllerManager viewControllerManager) {
		super(viewControllerManager);
	}

	@Override
	protected View onCreateView(Activity activity) {
		LayoutInflater inflater = LayoutInflater.from(activity);
		View root = inflater.inflate(
				ResourceUtils.getLayoutId(getContext(),"bdp_view_controller_account_bind_phone_check_phone"), null);
		
		imgClose = (ImageView)root.findViewById(ResourceUtils.getId(getContext(), "imgClose"));
		txtDes = (TextView)root.findViewById(ResourceUtils.getId(getContext(), "txtDes"));
		linBindedPhone = (LinearLayout)root.findViewById(ResourceUtils.getId(getContext(), "linBindedPhone"));
		txtBindedPhone = (TextView)root.findViewById(ResourceUtils.getId(getContext(), "txtBindedPhone"));
		btnGetVerifycode = (Button)root.findViewById(ResourceUtils.getId(getContext(), "btnGetVerifycode"));
		edtVerifycode = (EditText)root.findViewById(ResourceUtils.getId(getContext(), "edtVerifycode"));
		imgVerifycodeDel = (ImageView)root.findViewById(ResourceUtils.getId(getContext(), "imgVerifycodeDel"));
		btnNext = (Button)root.findViewById(ResourceUtils.getId(getContext(), "btnNext"));
		return root;
	}

	@Override
	protected void onInitView(Activity activity, View root) {
		
		// Records the page view with both analytics recorders before any listener is attached.
		Hashtable<String, String> params = new Hashtable<String, String>();
		params.put("actionname", "bind_validation");
        BiRecorder.recordEvent("sdkvdetail", params);
        ActionTracker.getInstance(getActivity()).track("bind_validation");

		imgClose.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Hashtable<String, String> params = new Hashtable<String, String>();
		        params.put("actionname", "bind_validation_off");
		        BiRecorder.recordEvent("sdkvdetail", params);
		        ActionTracker.getInstance(getActivity()).track("bind_validation_off");
		        
				finishActivityFromController();
			}
		});
		
		btnGetVerifycode.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Hashtable<String, String> params = new Hashtable<String, String>();
		        params.put("actionname", "bind_validation_send");
		        BiRecorder.recordEvent("sdkvdetail", params);
                ActionTracker.getInstance(getActivity()).track("bind_validation_send");
				
				doGetVerifycode();
			}
			
		});
		
		edtVerifycode.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
			
			@Override
			public void afterTextChanged(Editable s) {
				// The clear icon shows only while the box has focus and holds text; every edit
				// also re-evaluates the next button.
				if(edtVerifycode.isFocused() && s.length() > 0) {
					imgVerifycodeDel.setVisibility(View.VISIBLE);
				} else {
					imgVerifycodeDel.setVisibility(View.INVISIBLE);
				}
				checkInput();
			}
		});
		
		edtVerifycode.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				// Applies the same rule as the text watcher, so a focus change alone updates the
				// clear icon.
				if(hasFocus == true 
						&& edtVerifycode.getText().length() > 0) {
					imgVerifycodeDel.setVisibility(View.VISIBLE);
				} else {
					imgVerifycodeDel.setVisibility(View.INVISIBLE);
				}
			}
		});
		
		imgVerifycodeDel.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Clearing the text fires afterTextChanged, which hides the icon and disables
				// next.
				edtVerifycode.setText("");
			}
		});
		
		btnNext.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Hashtable<String, String> params = new Hashtable<String, String>();
		        params.put("actionname", "bind_validation_click");
		        BiRecorder.recordEvent("sdkvdetail", params);
                ActionTracker.getInstance(getActivity()).track("bind_validation_click");
		        
				phoneCode = edtVerifycode.getText().toString(); 
				// Next is already disabled on empty input, but this guard still rejects an empty
				// code if the click arrives anyway.
				if(TextUtils.isEmpty(phoneCode)) {
					ToastUtils.show(getContext(), 
							ResourceUtils.getStringId(getContext(), "bdp_error_empty_verifycode"));
					edtVerifycode.requestFocus();
					return;
				}
				
				// The callback goes to handleVerifyPhoneCallback, which hides the loading status.
				// Loading is shown only if the request was sent; a false return leaves the screen
				// as it was, with no message.
				boolean isSubmitSent = AccountActions.sendPhoneSecurityCode(
						getContext(), phoneCode, new ICallback<Void>(){

							@Override
							public void onCallback(int resultCode, String msg, Void data) {
								handleVerifyPhoneCallback(resultCode, msg);
							}
							
						});
				
				if(isSubmitSent) {
					int msg = ResourceUtils.getStringId(getContext(), "bdp_dialog_loading_verify");
					loadStatusShow(msg);
				}
			}
		});
		
		// Runs once at start so that next begins disabled while the box is empty.
		checkInput();
		
		super.onInitView(activity, root);
	}

	private void doGetVerifycode() {
		
		// On a successful send the button is disabled and shows the getting text at once. In the
		// callback, success hands the button to the countdown, while failure re-enables it
		// straight away and shows the server message. If nothing is sent, the button stays enabled
		// and a token-invalid toast appears.
		boolean isSubmitSent =AccountActions.fetchPhoneSecurityInfo(
				getContext(), new ICallback<SecurityInfo>(){

					@Override
					public void onCallback(int resultCode, String msg, SecurityInfo data) {
						if(resultCode == 0) {
							int toastMsg = ResourceUtils.getStringId(getContext(),
									"bdp_account_bind_phone_check_phone_sent_tip");
							ToastUtils.show(getContext(), toastMsg);
							// From here the countdown owns the button text; its onStop re-enables
							// the button.
							new ResetPhoneVerifyCodeGettingHandler(BindPhoneCheckPhoneViewController.this).start();
							
							// Swaps the description for the bound-number row only when data came
							// back; otherwise phoneNo keeps its earlier value.
							if(data != null) {
								phoneNo = data.getInfo();
								txtBindedPhone.setText(phoneNo);
								linBindedPhone.setVisibility(View.VISIBLE);
								txtDes.setVisibility(View.GONE);
							}
						} else {
							btnGetVerifycode.setEnabled(true);
							btnGetVerifycode.setText(ResourceUtils.getStringId(getContext(), 
									"bdp_account_bind_phone_check_phone_verifycode_get"));
							ToastUtils.show(getContext(), msg);
						}
					}
					
				});
		
		if(isSubmitSent) {
			btnGetVerifycode.setEnabled(false);
			btnGetVerifycode.setText(ResourceUtils.getStringId(getContext(), 
					"bdp_account_bind_phone_check_phone_verifycode_getting"));
		} else {
			ToastUtils.show(getContext(), 
					ResourceUtils.getStringId(getContext(), "bdp_error_token_invalid"));
		}
	}

	private void checkInput() {
		// This local phoneCode shadows the field, so the check never changes what is forwarded to
		// the next screen.
		String phoneCode = edtVerifycode.getText().toString();
		
		if(TextUtils.isEmpty(phoneCode)) {
			btnNext.setEnabled(false);
		} else {
			btnNext.setEnabled(true);
		}
	}
	
	private void handleVerifyPhoneCallback(int resultCode, String msg) {
		loadStatusHide();
		
		// resultCode 0 means the code was accepted. Any existing bundle is reused, so earlier
		// extras travel on together with the binding type, the old number and the code.
		if(resultCode == 0) {
			Bundle bundle = getBundle();
			if(bundle == null) {
				bundle = new Bundle();
			}
			bundle.putInt("bundle_key_binding_type", BindPhoneViewController.BINDING_TYPE_BY_PHONE);
			bundle.putString("bundle_key_old_phone_no", phoneNo);
            bundle.putString("bundle_key_old_phone_code", phoneCode);
			showNextFromController(
					new BindPhoneViewController(getViewControllerManager()), bundle);
		} else {
			ToastUtils.show(getContext(), msg);
		}
	}

	/**
	 * Counts down the resend delay on the verify code button.
	 */
	private static class ResetPhoneVerifyCodeGettingHandler extends TimerHandler<BindPhoneCheckPhoneViewController> {

		public ResetPhoneVerifyCodeGettingHandler(
				BindPhoneCheckPhoneViewController controller) {
			super(controller);
		}

		@Override
		protected void onStart(BindPhoneCheckPhoneViewController controller) {}

		/**
		 * Each tick writes 60 minus tick into the reget format string, so tick 0 shows 60 and tick
		 * 59 shows 1. At tick 60, or once the activity is finishing, it calls stop() and returns
		 * without writing text.
		 */
		@Override
		protected void onProcess(BindPhoneCheckPhoneViewController controller, int tick) {
			if(tick >= 60 || controller.getActivity().isFinishing()) {
				stop();
				return;
			}
			
			controller.btnGetVerifycode.setText(controller.getContext().getString(
					ResourceUtils.getStringId(controller.getContext(), "bdp_account_bind_phone_check_phone_verifycode_reget"), (60 - tick)));
		}

		@Override
		protected void onStop(BindPhoneCheckPhoneViewController controller) {
			// Puts the button back into its initial get state, so the user can request another
			// code.
			controller.btnGetVerifycode.setText(ResourceUtils.getStringId(controller.getContext(), 
					"bdp_account_bind_phone_check_phone_verifycode_get"));
			controller.btnGetVerifycode.setEnabled(true);
		}
		
	}
}
