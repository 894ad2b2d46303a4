/*
 * Builds and drives the view for upgrading a guest account through a Baidu phone login. It
 * inflates the layout and wires clear icons, a verify-code button and a captcha row to one click
 * handler. Pressing the upgrade button opens the SAPI web login with this object as the result
 * listener. A successful login runs doUpgrade, which reads the SAPI "bduss" session, calls
 * AccountActions and passes the outcome to upgradeCallback. The verify-code path goes through
 * actionListener to getDynamicPwd, whose callbacks drive a countdown handler and show or hide the
 * captcha row. Every view field is set in initView before any listener or handler can touch it.
 */
package com.baidu.platformsdk.account;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.AnimationDrawable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.baidu.platformsdk.ICallback;
import com.baidu.platformsdk.SapiWebActivityNew;
import com.baidu.platformsdk.account.util.AccountCallback;
import com.baidu.platformsdk.account.util.AccountForbiddenProcessor;
import com.baidu.platformsdk.account.util.TimerHandler;
import com.baidu.platformsdk.action.AccountActions;
import com.baidu.platformsdk.analytics.TagCodes;
import com.baidu.platformsdk.analytics.TagRecorder;
import com.baidu.platformsdk.resource.ResourceUtils;
import com.baidu.platformsdk.controller.ViewController;
import com.baidu.platformsdk.utils.ActionTracker;
import com.baidu.platformsdk.utils.LogUtils;
import com.baidu.platformsdk.utils.ToastUtils;
import com.baidu.sapi2.SapiAccountManager;
import com.baidu.sapi2.callback.DynamicPwdLoginCallback;
import com.baidu.sapi2.callback.GetDynamicPwdCallback;
import com.baidu.sapi2.callback.SapiCallback;
import com.baidu.sapi2.result.DynamicPwdLoginResult;
import com.baidu.sapi2.result.GetCaptchaResult;
import com.baidu.sapi2.result.GetDynamicPwdResult;

/**
 * Acts as the click listener for its own views and as the SapiLoginResultListener handed to the
 * web login, so the login result comes back through onCallback at the end of the class.
 */
public class UpgradeByBaiduPhoneViewController implements View.OnClickListener,
		View.OnTouchListener, SapiLoginResultListener {
	private boolean isBaiduChannel;
	/**
	 * May be null; every place that forwards a result checks it first.
	 */
	private UpgradeResultListener upgradeCallback;

	private View rootView;
	private EditText edtPhone;
	private ImageView imgPhoneDel;
	private EditText edtVerifycode;
	private ImageView imgVerifycodeDel;
	private Button btnGetVerifycode;
	/**
	 * Countdown timer that relabels and disables btnGetVerifycode while a dynamic password request
	 * is pending.
	 */
	private ResetVerifyCodeGettingHandler handler;
	
	private LinearLayout linCaptcha;
	private EditText edtCaptcha;
	private ImageView imgCaptchaDel;
	private ImageView imgCaptcha;
	private ImageView imgChangeCaptcha;
	private ImageView imgCaptchaLoading;

	private Button btnReg;

	private ActionListener actionListener;

	private Context mContext;
	private ViewController vc;

	/**
	 * The view is inflated at once, so vc must already be able to give a Context here.
	 */
	public UpgradeByBaiduPhoneViewController(ViewController vc, boolean isBaiduChannel, UpgradeResultListener upgradeCallback){
		this.vc = vc;
		this.isBaiduChannel = isBaiduChannel;
		this.upgradeCallback = upgradeCallback;
		
		initView();
	}
	protected void initView() {
		mContext = vc.getContext();
		// Inflated with a null parent, so the layout is not attached anywhere; callers take it
		// from getView.
		rootView = LayoutInflater.from(mContext).inflate(ResourceUtils.getLayoutId(mContext, "bdp_view_controller_account_visitor_bind_bd_phone"), null);

		edtPhone = (EditText) rootView.findViewById(ResourceUtils.getId(mContext, "edtPhone"));
		imgPhoneDel = (ImageView) rootView.findViewById(ResourceUtils.getId(mContext, "imgPhoneDel"));

		edtVerifycode = (EditText) rootView.findViewById(ResourceUtils.getId(mContext, "edtVerifycode"));
		imgVerifycodeDel = (ImageView) rootView.findViewById(ResourceUtils.getId(mContext, "imgVerifycodeDel"));
		btnGetVerifycode = (Button) rootView.findViewById(ResourceUtils.getId(mContext, "btnGetVerifycode"));
		btnReg = (Button) rootView.findViewById(ResourceUtils.getId(mContext, "btnReg"));
		btnReg.setText(ResourceUtils.getStringId(mContext, "bdp_account_upgrade"));
		
		linCaptcha = (LinearLayout) rootView.findViewById(ResourceUtils.getId(mContext, "linCaptcha"));
		edtCaptcha = (EditText) rootView.findViewById(ResourceUtils.getId(mContext, "edtCaptcha"));
		imgCaptchaDel = (ImageView) rootView.findViewById(ResourceUtils.getId(mContext, "imgCaptchaDel"));
		imgCaptcha = (ImageView) rootView.findViewById(ResourceUtils.getId(mContext, "imgCaptcha"));
		imgCaptchaLoading = (ImageView)rootView.findViewById(ResourceUtils.getId(mContext, "imgCaptchaLoading"));
		imgChangeCaptcha = (ImageView) rootView.findViewById(ResourceUtils.getId(mContext, "imgChangeCaptcha"));
		
		// Must run after every findViewById above, because it registers listeners on those fields.
		initContent();
		
		
		// Created after the views are looked up, since its callbacks write to btnGetVerifycode.
		handler = new ResetVerifyCodeGettingHandler(vc);

		// Clicks on btnGetVerifycode go through this listener; actionVerifycode forwards the phone
		// and captcha text to getValidVerifycode.
		actionListener = new ActionListener() {
			public void actionVerifycode(String phone, String captcha) {
				getValidVerifycode(phone, captcha);
			}

			public void actionValid(String phone, String verifycode) {}

			public void actionClose() {}
		};

	}

	private void initContent() {
		edtPhone.addTextChangedListener(new TextWatcher() {

			
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

			}

			
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			
			public void afterTextChanged(Editable s) {
				// The clear icon shows only while the field is focused and not empty. The tag is
				// recorded only when the icon goes from INVISIBLE to VISIBLE: typing "1" records
				// it once, and typing "13" after that does not record it again.
				if (edtPhone.isFocused() && s.length() > 0) {
					if(imgPhoneDel.getVisibility() == View.INVISIBLE){
						TagRecorder.onTag(mContext, TagCodes.getTag(77));
					}
					imgPhoneDel.setVisibility(View.VISIBLE);
				} else {
					imgPhoneDel.setVisibility(View.INVISIBLE);
				}
				checkInput();
			}
		});
		// Applies the same rule when focus changes, so the icon hides when the user leaves the
		// field even if text remains.
		edtPhone.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus && edtPhone.getText().length() > 0) {
					imgPhoneDel.setVisibility(View.VISIBLE);
				} else {
					imgPhoneDel.setVisibility(View.INVISIBLE);
				}
			}
		});

		edtVerifycode.addTextChangedListener(new TextWatcher() {

			
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

			}

			
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			
			public void afterTextChanged(Editable s) {
				// Uses GONE rather than INVISIBLE here, so the icon gives up its layout space when
				// hidden.
				if (edtVerifycode.isFocused() && s.length() > 0) {
					imgVerifycodeDel.setVisibility(View.VISIBLE);
				} else {
					imgVerifycodeDel.setVisibility(View.GONE);
				}

				checkInput();

			}
		});
		edtVerifycode.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus && edtVerifycode.getText().length() > 0) {
					imgVerifycodeDel.setVisibility(View.VISIBLE);
				} else {
					imgVerifycodeDel.setVisibility(View.GONE);
				}
			}
		});

		// One handler serves all these views; onClick tells them apart by reference.
		imgPhoneDel.setOnClickListener(this);
		imgVerifycodeDel.setOnClickListener(this);
		btnGetVerifycode.setOnClickListener(this);
		btnReg.setOnClickListener(this);

		imgVerifycodeDel.setOnClickListener(this);
		btnGetVerifycode.setOnClickListener(this);
		imgCaptchaDel.setOnClickListener(this);
		imgChangeCaptcha.setOnClickListener(this);

		// Sets the upgrade button's initial state before the user types anything.
		checkInput();

	}

	private void checkInput() {
		btnReg.setEnabled(true);
	}

	
	/**
	 * Branches compare view identity in order, and the first match handles the click.
	 */
	public void onClick(View v) {
		if (v == imgPhoneDel) {
			edtPhone.setText("");
		} else if (v == imgVerifycodeDel) {
			edtVerifycode.setText("");
		} else if (v == btnGetVerifycode) {
			// Sends the raw text of both fields; the captcha text is an empty string while the
			// captcha row has never been filled.
			actionListener.actionVerifycode(edtPhone.getEditableText().toString(), 
					edtCaptcha.getEditableText().toString());
		} else if (v == btnReg) {
			ActionTracker.getInstance(vc.getActivity()).track("guest_up_baiduphone_click");
			// Opens the web login; the result comes back asynchronously through onCallback on this
			// object.
			SapiWebActivityNew.show(vc.getActivity(), 6, this);
		} else if (v == imgVerifycodeDel) {
			edtVerifycode.setText("");
		} else if (v == btnGetVerifycode) {
			if (linCaptcha.getVisibility() == View.VISIBLE 
					&& TextUtils.isEmpty(edtCaptcha.getEditableText())) {
					ToastUtils.show(mContext, ResourceUtils.getStringId(mContext, "bdp_account_phonereg_valid_empty_captcha"));
			} 		
		} else if (v == imgCaptchaDel) {
			edtCaptcha.setText("");
	    } else if (v == imgChangeCaptcha) {
	        // Fetches a new captcha image in place of the current one.
	        loadCaptchaImage();
	    }
	}

	
	/**
	 * With an empty phone number it shows a toast and returns, so no request is sent and no
	 * countdown starts. Otherwise SAPI calls onStart before the outcome, which starts the
	 * countdown. Success hides the captcha row, and failure or a captcha demand stops the
	 * countdown.
	 */
	private void getValidVerifycode(final String phoneNo, String captcha) {
		if (TextUtils.isEmpty(phoneNo)) {
			ToastUtils.show(mContext, ResourceUtils.getStringId(mContext, "bdp_error_empty_phone_no"));
			return;
		}
		SapiAccountManager.getInstance().getAccountService()
		.getDynamicPwd(new GetDynamicPwdCallback() {
							public void onSuccess(final GetDynamicPwdResult result) {
								ToastUtils.show(mContext, ResourceUtils.getStringId(mContext, "bdp_account_phonereg_sent_verifycode"));
								hideCaptcha();
								
							}

							public void onStart() {
								startCountdown();
							}

							public void onFinish() {
								
							}

							public void onFailure(final GetDynamicPwdResult result) {
								// Result code 6 shows the captcha row as well as the failure
								// message shown below.
								if(result != null && result.getResultCode() == 6) {
									requireCaptcha();
								}
								if (result != null) {
									LogUtils.info("BaiduPlatformSDK", "pass send valid verifycode failed. result: "
													+ result.getResultCode() + ", "+ result.getResultMsg());
									ToastUtils.show(mContext, result.getResultMsg());
								}

								// Stops the countdown that onStart began, whatever the failure
								// was.
								stopCountdown();
							}

							// The server asked for a captcha, so the row is shown with a fresh
							// image and the countdown is stopped so the user can request again
							// once the captcha is filled.
							public void onCaptchaRequired(final GetDynamicPwdResult result) {
								requireCaptcha();
								stopCountdown();
							}
						}, phoneNo, captcha);
	}

	private void doValid(final String phoneNo, String verifycode) {
		if (TextUtils.isEmpty(phoneNo)) {
			ToastUtils.show(mContext, ResourceUtils.getStringId(mContext, "bdp_error_empty_phone_no"));
			return;
		}

		if (TextUtils.isEmpty(verifycode)) {
			ToastUtils.show(mContext, ResourceUtils.getStringId(mContext, "bdp_error_empty_verifycode"));
			return;
		}

		DynamicPwdLoginCallback callback = new DynamicPwdLoginCallback() {

			public void onSuccess(DynamicPwdLoginResult result) {
				
				doUpgrade(phoneNo);
			}

			public void onStart() {
				
				vc.loadStatusShow(null);
			}

			public void onFinish() {
				
				vc.loadStatusHide();
			}

			public void onFailure(DynamicPwdLoginResult result) {
				LogUtils.info("BaiduPlatformSDK", "pass sms login failed. result: " + result.getResultCode() + ", "
						+ result.getResultMsg());
				ToastUtils.show(mContext, result.getResultMsg());
			}
		};
		SapiAccountManager.getInstance().getAccountService()
		.dynamicPwdLogin(callback, phoneNo, verifycode);

	}

	private void doUpgrade(final String phoneNumber) {
		// The loading dialog stays up until the upgrade callback, which hides it first for every
		// result code.
		vc.loadStatusShow(ResourceUtils.getStringId(mContext, "bdp_dialog_loading_account_created_login"));

		// The session token left by the SAPI login identifies the account for the upgrade call.
		String bduss = SapiAccountManager.getInstance().getSession("bduss");
		AccountActions.upgradeGuestByBaiduAccount(mContext, phoneNumber, bduss,
				new ICallback<Object>() {

					
					public void onCallback(int resultCode, String message,
							Object data) {
						vc.loadStatusHide();

						// Code 0 records success and forwards the result. Code 95 shows only the
						// forbidden-account dialog and does not call upgradeCallback. Any other
						// code is forwarded unchanged.
						if (resultCode == 0) {
							ActionTracker.getInstance(vc.getActivity()).track("guest_up_baiduphone_success");
							if (upgradeCallback != null)
								upgradeCallback.onCallback(resultCode, message,	data);
						} else if (resultCode == 95) {
							AccountForbiddenProcessor.showAccountForbidden(
									vc.getActivity(), message,
									new AccountCallback() {

										
										public void onCallback() {}
									});
						} else {
							if (upgradeCallback != null)
								upgradeCallback.onCallback(resultCode, message,	data);
						}
					}

				});
	}

	/**
	 * onStart disables the button with a count of 60. Each onProcess tick shows 60 minus the
	 * elapsed count, so process 15 shows 45. The timer stops once process reaches 60 or the
	 * activity is finishing, and onStop re-enables the button with the "reget" label.
	 */
	private class ResetVerifyCodeGettingHandler extends TimerHandler<ViewController> {

		public ResetVerifyCodeGettingHandler(ViewController vc) {
			super(vc);
		}

		
		protected void onStart(ViewController vc) {
			btnGetVerifycode.setText(vc.getContext().getString(ResourceUtils.getStringId(vc.getContext(), "bdp_account_phonereg_verifycode_getting"), 60));
			btnGetVerifycode.setEnabled(false);

		}

		
		protected void onProcess(ViewController vc, int process) {
			// Checking isFinishing avoids updating views of an activity that is closing down.
			if (process < 60 && !vc.getActivity().isFinishing()) {
				btnGetVerifycode.setText(vc.getContext().getString(ResourceUtils.getStringId(vc.getContext(), "bdp_account_phonereg_verifycode_getting"), 60 - process));
			} else {
				stop();
			}
		}

		
		protected void onStop(ViewController vc) {
			btnGetVerifycode.setText(ResourceUtils.getStringId(vc.getContext(), "bdp_account_phonereg_verifycode_reget"));
			btnGetVerifycode.setEnabled(true);
		}
	}

	/**
	 * Any running countdown is stopped before starting, so each new request begins counting from
	 * 60.
	 */
	public void startCountdown() {
		if (handler.isRunning()) {
			handler.stop();
		}
		handler.start();
	}

	public void stopCountdown() {
		if (handler.isRunning()) {
			handler.stop();
		}
	}
	
	/**
	 * 关闭验证码
	 */
	public void hideCaptcha() {
        // Clears the typed captcha so an old answer is not sent with the next request.
        linCaptcha.setVisibility(View.GONE);
        edtCaptcha.setText("");
    }
	
	/**
     * 显示并刷新验证码
     */
    public void requireCaptcha() {
        // Focus moves to the captcha field so the user can type the answer as soon as the image
        // loads.
        linCaptcha.setVisibility(View.VISIBLE);
        edtCaptcha.requestFocus();
        loadCaptchaImage();
    }
    
    private void loadCaptchaImage() {
        // With no captcha key from the SAPI account service, it returns without a request and
        // leaves the current image in place.
        if (TextUtils.isEmpty(SapiAccountManager.getInstance().getAccountService().getCaptchaKey())) {
            return;
        }
        SapiAccountManager.getInstance().getAccountService().getCaptcha(new SapiCallback<GetCaptchaResult>() {
            @Override
            public void onSuccess(GetCaptchaResult result) {
                LogUtils.debug("BaiduPlatformSDK", "pass getCaptcha success");
                // The whole byte array is decoded. If the bytes cannot be decoded, BitmapFactory
                // returns null and the image view is cleared.
                Bitmap bitmap = BitmapFactory.decodeByteArray(result.captchaImage, 0, result.captchaImage.length);
                imgCaptcha.setImageBitmap(bitmap);
            }

            @Override
            public void onFailure(GetCaptchaResult result) {
                LogUtils.debug("BaiduPlatformSDK", "pass getCaptcha fail");
            }

            @Override
            public void onStart() {
                // The typed answer is cleared when a new image starts loading, since it belonged
                // to the old image.
                edtCaptcha.setText("");
                setVerifyCodeLoading(true);
            }

            @Override
            public void onFinish() {
                setVerifyCodeLoading(false);
            }
        });
    }
    
    /**
     * Swaps the captcha image for a spinner and back. The spinner's background must be an
     * AnimationDrawable, or the casts below throw ClassCastException.
     */
    private void setVerifyCodeLoading(boolean isLoading) {
    	if (isLoading) {
    		imgCaptcha.setVisibility(View.INVISIBLE);
		    imgCaptchaLoading.setVisibility(View.VISIBLE);
		    ((AnimationDrawable) imgCaptchaLoading.getBackground()).start();
    	} else {
    		imgCaptcha.setVisibility(View.VISIBLE);
		    imgCaptchaLoading.setVisibility(View.INVISIBLE);
		    ((AnimationDrawable)imgCaptchaLoading.getBackground()).stop();
    	}
    }

	/** sets a successful login result for when the activity finishes **/
	private void finishWithSuccess() {
		Context context = vc.getViewControllerManager().getActivity();
		vc.getViewControllerManager().setFinishActivityCallbackResult(0, context.getString(
								ResourceUtils.getStringId(context, "bdp_passport_login")), null);
	}

	
	public boolean onTouch(View v, MotionEvent event) {
		return false;
	}

	public interface ActionListener {
		void actionVerifycode(String phone, String captcha);
		void actionValid(String phone, String verifycode);
		void actionClose();
	}

	/**
	 * Builds the view again only if rootView is null; the constructor normally builds it already.
	 */
	public View getView() {
		if(rootView == null)
			initView();
		return rootView;
	}
	
	
	/**
	 * On login success it upgrades with an empty phone number, and the account is identified by
	 * the bduss session that doUpgrade reads. On failure, a null message is replaced with the
	 * generic login-failure string before the toast is shown.
	 */
	public void onCallback(int resultCode, String resultMsg, Object data) {
		if (resultCode == 0) {
			doUpgrade("");
		} else {
			LogUtils.debug("BaiduPlatformSDK", "pass login fail");
			
			String msg = resultMsg;
			
			if(msg == null){
				msg = vc.getActivity().getString(ResourceUtils.getStringId(vc.getActivity(), "bdp_error_fail_login"));
			}

			ToastUtils.show(vc.getContext(), msg);
		}
	}

}
