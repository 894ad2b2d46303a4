/*
 * Runs the screen that upgrades a guest account to a phone-based account, with fields for a phone
 * number, an SMS code and an optional captcha, plus a countdown on the send-code button. The send
 * button first asks the account service for a registration code. If the number already exists,
 * validFlag is set and later sends request a dynamic password instead, showing a captcha when the
 * service asks for one. The register button opens a web activity with this object as its result
 * listener. A successful result reads the current session and runs
 * AccountActions.upgradeGuestByBaiduAccount, whose outcome goes to the UpgradeResultListener.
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
import com.baidu.platformsdk.analytics.TagRecorder;
import com.baidu.platformsdk.analytics.TagCodes;
import com.baidu.platformsdk.resource.ResourceUtils;
import com.baidu.platformsdk.controller.ViewController;
import com.baidu.platformsdk.utils.LogUtils;
import com.baidu.platformsdk.utils.ActionTracker;
import com.baidu.platformsdk.utils.ToastUtils;
import com.baidu.sapi2.SapiAccount;
import com.baidu.sapi2.SapiAccountManager;
import com.baidu.sapi2.callback.DynamicPwdLoginCallback;
import com.baidu.sapi2.callback.GetDynamicPwdCallback;
import com.baidu.sapi2.callback.GetRegCodeCallback;
import com.baidu.sapi2.callback.SapiCallback;
import com.baidu.sapi2.dto.PhoneRegDTO;
import com.baidu.sapi2.result.DynamicPwdLoginResult;
import com.baidu.sapi2.result.GetCaptchaResult;
import com.baidu.sapi2.result.GetDynamicPwdResult;
import com.baidu.sapi2.result.GetRegCodeResult;
import com.baidu.sapi2.result.PhoneRegResult;

public class UpgradeByRegBaiduPhoneController implements
		View.OnClickListener, SapiLoginResultListener {

	/**
	 * Host controller that supplies the context, the activity, the loading overlay and activity
	 * finishing for every step below.
	 */
	private ViewController vc;

	private Context mContext;

	private boolean isDKChannel;

	/**
	 * Receives the upgrade result. It may be null, so each use is null-checked.
	 */
	private UpgradeResultListener upgradeCallback;

	private String phoneNumber;

	private ImageView imgClose;

	private EditText edtPhone;

	private ImageView imgPhoneDel;

	private EditText edtVerifycode;

	private ImageView imgVerifycodeDel;

	private Button btnGetVerifycode;

	private Button btnReg;

	private LinearLayout linCaptcha;

	private EditText edtCaptcha;

	private ImageView imgCaptchaDel;

	private ImageView imgCaptcha;

	private ImageView imgCaptchaLoading;

	private ImageView imgChangeCaptcha;

	private Button btnSubmit;

	private View rootView;

	/**
	 * Drives the send-code button label. Created once in the constructor and shared by both
	 * code-request paths, so starting one request's countdown resets any countdown still running.
	 */
	private ResetVerifyCodeGettingHandler handler;

	/**
	 * False means a send click asks for a registration code. It becomes true once the service
	 * reports that the number already exists, and no code shown here sets it back, so later sends
	 * use the dynamic-password request with the captcha text.
	 */
	private boolean validFlag = false;
	
	/**
	 * Countdown callbacks for the send-code button. They reach the controller's views through the
	 * controller passed to each hook.
	 */
	private static class ResetVerifyCodeGettingHandler extends
			TimerHandler<UpgradeByRegBaiduPhoneController> {

		public ResetVerifyCodeGettingHandler(
				UpgradeByRegBaiduPhoneController controller) {
			super(controller);
		}

		@Override
		protected void onStart(UpgradeByRegBaiduPhoneController controller) {
			// Disables the button and formats the label with the full 60 before the first tick
			// arrives.
			controller.btnGetVerifycode.setText(controller.mContext.getString(
					ResourceUtils.getStringId(controller.mContext,
							"bdp_account_phonereg_verifycode_getting"), 60));
			controller.btnGetVerifycode.setEnabled(false);
		}

		@Override
		protected void onProcess(UpgradeByRegBaiduPhoneController controller,
				int time) {
			// time counts up from the start, and the label shows what remains. For example, time
			// 15 is shown as 45. The countdown also ends early if the activity is finishing, so a
			// closing screen's button is not updated.
			if (time < 60 && !controller.vc.getActivity().isFinishing()) {
				controller.btnGetVerifycode.setText(controller.mContext
						.getString(
								ResourceUtils
										.getStringId(controller.mContext,
												"bdp_account_phonereg_verifycode_getting"),
								60 - time));
			} else {
				stop();
			}
		}

		@Override
		protected void onStop(UpgradeByRegBaiduPhoneController controller) {
			// Uses the resource-id overload of setText, then re-enables the button so the user can
			// request another code.
			controller.btnGetVerifycode.setText(ResourceUtils.getStringId(controller.mContext,
					"bdp_account_phonereg_verifycode_reget"));
			controller.btnGetVerifycode.setEnabled(true);
		}
	};

	public UpgradeByRegBaiduPhoneController(ViewController vc,
			boolean isDKChannel, UpgradeResultListener callback) {

		this.vc = vc;
		this.isDKChannel = isDKChannel;
		this.upgradeCallback = callback;
		// initView runs before the handler is built. The handler's callbacks read mContext and
		// btnGetVerifycode, which initView sets.
		initView();
		handler = new ResetVerifyCodeGettingHandler(this);
	}

	private void initView() {
		// Set first, because every resource lookup below resolves names through this context.
		mContext = vc.getContext();
		// Inflated without a parent. The caller attaches the view it gets from getView.
		rootView = LayoutInflater
				.from(mContext)
				.inflate(
						ResourceUtils
								.getLayoutId(mContext,
										"bdp_view_controller_account_visitor_bind_bd_regphone"),
						null);
		imgClose = (ImageView) rootView.findViewById(ResourceUtils.getId(mContext,
				"imgClose"));

		edtPhone = (EditText) rootView.findViewById(ResourceUtils.getId(mContext,
				"edtPhone"));
		imgPhoneDel = (ImageView) rootView.findViewById(ResourceUtils.getId(
				mContext, "imgPhoneDel"));

		edtVerifycode = (EditText) rootView.findViewById(ResourceUtils.getId(
				mContext, "edtVerifycode"));
		imgVerifycodeDel = (ImageView) rootView.findViewById(ResourceUtils.getId(
				mContext, "imgVerifycodeDel"));
		btnGetVerifycode = (Button) rootView.findViewById(ResourceUtils.getId(
				mContext, "btnGetVerifycode"));

		btnReg = (Button) rootView.findViewById(ResourceUtils.getId(mContext,
				"btnReg"));

		linCaptcha = (LinearLayout) rootView.findViewById(ResourceUtils.getId(
				mContext, "linCaptcha"));
		edtCaptcha = (EditText) rootView.findViewById(ResourceUtils.getId(mContext,
				"edtCaptcha"));
		imgCaptchaDel = (ImageView) rootView.findViewById(ResourceUtils.getId(
				mContext, "imgCaptchaDel"));
		imgCaptcha = (ImageView) rootView.findViewById(ResourceUtils.getId(
				mContext, "imgCaptcha"));
		imgCaptchaLoading = (ImageView) rootView.findViewById(ResourceUtils.getId(
				mContext, "imgCaptchaLoading"));
		imgChangeCaptcha = (ImageView) rootView.findViewById(ResourceUtils.getId(
				mContext, "imgChangeCaptcha"));
		btnSubmit = (Button) rootView.findViewById(ResourceUtils.getId(mContext,
				"btnSubmit"));

		// Wires listeners only after every view reference above is resolved, since the listeners
		// reference one another's views.
		initContent();
	}

	private void initContent() {
		edtPhone.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// The delete icon shows only while the field is focused and non-empty. The tag is
				// recorded only when the icon goes from INVISIBLE to visible, for example on the
				// first character typed, not on every keystroke.
				if (edtPhone.isFocused() && s.length() > 0) {
					if (imgPhoneDel.getVisibility() == View.INVISIBLE) {
						TagRecorder.onTag(mContext,
								TagCodes.getTag(77));
					}
					imgPhoneDel.setVisibility(View.VISIBLE);
				} else {
					imgPhoneDel.setVisibility(View.INVISIBLE);
				}

				checkInput();
			}
		});
		// Matches the text rule on focus changes, so the icon disappears when the user moves to
		// another field even though the text stays.
		edtPhone.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus && edtPhone.getText().length() > 0) {
					imgPhoneDel.setVisibility(View.VISIBLE);
				} else {
					imgPhoneDel.setVisibility(View.INVISIBLE);
				}
			}
		});

		edtVerifycode.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// Same show-while-focused-and-non-empty rule as the phone field, but the icon is
				// hidden with GONE rather than INVISIBLE, so it takes no layout space.
				if (edtVerifycode.isFocused() && s.length() > 0) {
					imgVerifycodeDel.setVisibility(View.VISIBLE);
				} else {
					imgVerifycodeDel.setVisibility(View.GONE);
				}
				checkInput();
			}
		});
		edtVerifycode.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus && edtVerifycode.getText().length() > 0) {
					imgVerifycodeDel.setVisibility(View.VISIBLE);
				} else {
					imgVerifycodeDel.setVisibility(View.GONE);
				}
			}
		});

		edtCaptcha.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				if (edtCaptcha.isFocused() && s.length() > 0) {
					imgCaptchaDel.setVisibility(View.VISIBLE);
				} else {
					imgCaptchaDel.setVisibility(View.GONE);
				}
				checkInput();
			}
		});
		edtCaptcha.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus && edtCaptcha.getText().length() > 0) {
					imgCaptchaDel.setVisibility(View.VISIBLE);
				} else {
					imgCaptchaDel.setVisibility(View.GONE);
				}
			}
		});

		// One shared onClick handles all these views by identity.
		imgPhoneDel.setOnClickListener(this);
		imgVerifycodeDel.setOnClickListener(this);
		btnGetVerifycode.setOnClickListener(this);
		btnReg.setOnClickListener(this);
		imgClose.setOnClickListener(this);
		imgCaptchaDel.setOnClickListener(this);
		imgChangeCaptcha.setOnClickListener(this);
	}

	private void checkInput() {
		// Enables the register button after every edit, whatever the fields contain.
		btnReg.setEnabled(true);
	}

	public void hideCaptcha() {
		// Clearing the text matters because, once validFlag is set, a send click reads edtCaptcha.
		// A stale value would be sent with the next dynamic-password request.
		linCaptcha.setVisibility(View.GONE);
		edtCaptcha.setText("");
	}

	public void requireCaptcha() {
		linCaptcha.setVisibility(View.VISIBLE);
		edtCaptcha.requestFocus();
		// Shows the captcha row, moves focus to its input and fetches a fresh image in one call.
		loadCaptchaImage();
	}

	public View getView() {
		// The constructor already inflates the view, so this normally returns that same instance.
		// It inflates again only if rootView is null.
		if (rootView == null) {
			initView();
		}
		return rootView;
	}

	@Override
	public void onClick(View v) {
		if (v == imgPhoneDel) {
			edtPhone.setText("");

		} else if (v == imgVerifycodeDel) {
			edtVerifycode.setText("");

		} else if (v == btnGetVerifycode) {

			// Chooses between the two code requests according to validFlag. The captcha text is
			// passed as-is and is empty when the captcha row is hidden.
			if (validFlag) {
				getValidVerifycode(edtPhone.getEditableText().toString(),
						edtCaptcha.getEditableText().toString());
			} else {
				getVerifycode(edtPhone.getEditableText().toString());
			}

		} else if (v == btnReg) {
			ActionTracker.getInstance(vc.getActivity()).track("guest_reg_baiduphone_click");
			// The login result comes back through onCallback on this object.
			SapiWebActivityNew.show(vc.getActivity(), 5, this);
		} else if (v == imgClose) {
			TagRecorder.onTag(mContext,
					TagCodes.getTag(102));
			// Ends the whole activity through the host controller rather than just hiding this
			// view.
			vc.finishActivityFromController();

		} else if (v == imgCaptchaDel) {
			edtCaptcha.setText("");

		} else if (v == imgChangeCaptcha) {
			loadCaptchaImage();
		}

	}

	private void getVerifycode(String phoneNumber) {
		// An empty number only shows a toast, so no request is made and no countdown starts.
		if (TextUtils.isEmpty(phoneNumber)) {
			ToastUtils
					.show(vc.getActivity(),
							ResourceUtils.getStringId(vc.getActivity(),
									"bdp_error_empty_phone_no"));
		} else {
			ActionTracker.getInstance(vc.getActivity()).track("guest_reg_baiduphone_send");
			GetRegCodeCallback getRegCodeCallback = new GetRegCodeCallback(
					) {

				@Override
				public void onStart() {
					// The countdown begins when the request starts, not when it succeeds. This
					// blocks repeat taps while the request is in flight.
					startCountdown();
				}

				@Override
				public void onFinish() {
				}

				@Override
				public void onSuccess(GetRegCodeResult result) {
					ToastUtils
							.show(vc.getActivity(),
									ResourceUtils
											.getStringId(vc.getActivity(),
													"bdp_account_phonereg_sent_verifycode"));
				}

				@Override
				public void onFailure(GetRegCodeResult result) {
					LogUtils.debug("BaiduPlatformSDK",
							"pass send verifycode failed. result: "
									+ result.getResultCode() + ", "
									+ result.getResultMsg());
					// A failed send stops the countdown so the button can be used again right
					// away. After a success the countdown keeps running.
					ToastUtils.show(vc.getActivity(), result.getResultMsg());
					stopCountdown();
				}

				@Override
				public void onPhoneNumberExist(GetRegCodeResult result) {
					ToastUtils
							.show(vc.getActivity(),
									ResourceUtils
											.getStringId(vc.getActivity(),
													"bdp_account_phonereg_phone_exist_toast"));
					// Switches this controller to the dynamic-password path for the rest of its
					// life. It then requests a code for the same number straight away with no
					// captcha, and that request's onStart restarts the countdown.
					validFlag = true;
					getValidVerifycode(phoneNumber, null);
				}
			};
			SapiAccountManager.getInstance().getAccountService()
					.getRegCode(getRegCodeCallback, phoneNumber);
		}
	}

	private void getValidVerifycode(String phoneNumber, String captchaCode) {
		if (TextUtils.isEmpty(phoneNumber)) {
			ToastUtils
					.show(vc.getActivity(),
							ResourceUtils.getStringId(vc.getActivity(),
									"bdp_error_empty_phone_no"));
		} else {
			ActionTracker.getInstance(vc.getActivity()).track("guest_up_baiduphone_send");
			GetDynamicPwdCallback getValidVerifyCodeCallback = new GetDynamicPwdCallback() {

				@Override
				public void onStart() {
					startCountdown();
				}

				@Override
				public void onFinish() {
				}

				@Override
				public void onSuccess(GetDynamicPwdResult result) {
					ToastUtils
							.show(vc.getActivity(),
									ResourceUtils
											.getStringId(vc.getActivity(),
													"bdp_account_phonereg_sent_verifycode"));
					// Hides and clears any captcha the earlier attempt needed, because this
					// request was accepted.
					hideCaptcha();
				}

				@Override
				public void onFailure(GetDynamicPwdResult result) {
					// Result code 6 brings up the captcha in the same way as onCaptchaRequired.
					// Every failure, with or without a result, still stops the countdown.
					if(result != null && result.getResultCode() == 6){
						requireCaptcha();
					}
					if (result != null) {
						LogUtils.debug("BaiduPlatformSDK",
								"pass send valid verifycode failed. result: "
										+ result.getResultCode() + ", "
										+ result.getResultMsg());
						ToastUtils.show(mContext, result.getResultMsg());
					}
					stopCountdown();
				}

				@Override
				public void onCaptchaRequired(GetDynamicPwdResult result) {
					// Stops the countdown so the user can resend once the captcha is filled in.
					requireCaptcha();
					stopCountdown();
				}

			};
			SapiAccountManager
					.getInstance()
					.getAccountService()
					.getDynamicPwd(getValidVerifyCodeCallback, phoneNumber, captchaCode);
		}
	}

	private void doValid(final String phoneNumber, final String verifyCode) {
		// Both values must be non-empty. Each empty case shows its own toast and sends nothing.
		if (TextUtils.isEmpty(phoneNumber)) {
			ToastUtils
					.show(vc.getActivity(),
							ResourceUtils.getStringId(vc.getActivity(),
									"bdp_error_empty_phone_no"));
		} else if (TextUtils.isEmpty(verifyCode)) {
			ToastUtils.show(vc.getActivity(),
					ResourceUtils.getStringId(vc.getActivity(), "bdp_error_empty_verifycode"));
		} else {
			DynamicPwdLoginCallback validCallback = new DynamicPwdLoginCallback() {

				@Override
				public void onStart() {
					// The loading overlay covers the request from onStart to onFinish, whatever
					// the outcome.
					vc.loadStatusShow(null);
				}

				@Override
				public void onFinish() {
					vc.loadStatusHide();
				}

				@Override
				public void onSuccess(DynamicPwdLoginResult result) {
					// A successful SMS login leads into the same upgrade step as the web-login
					// path.
					doUpgrade(phoneNumber);
				}

				@Override
				public void onFailure(DynamicPwdLoginResult result) {
					LogUtils.debug("BaiduPlatformSDK",
							"pass sms login failed. result: "
									+ result.getResultCode() + ", "
									+ result.getResultMsg());
					ToastUtils.show(mContext, result.getResultMsg());
				}
			};
			SapiAccountManager
					.getInstance()
					.getAccountService()
					.dynamicPwdLogin(validCallback, phoneNumber,
							verifyCode);
		}
	}

	private void doReg(final String phone, String regCode) {
		if (TextUtils.isEmpty(phone)) {
			ToastUtils
					.show(vc.getActivity(),
							ResourceUtils.getStringId(vc.getActivity(),
									"bdp_error_empty_phone_no"));
		} else if (TextUtils.isEmpty(regCode)) {
			ToastUtils.show(vc.getActivity(),
					ResourceUtils.getStringId(vc.getActivity(), "bdp_error_empty_verifycode"));
		} else {
			PhoneRegDTO dto = new PhoneRegDTO();
			// Registers the phone without a password, using the SMS registration code as proof.
			dto.noPwd = true;
			dto.phoneNumber = phone;
			dto.regCode = regCode;

			SapiCallback<PhoneRegResult> phoneRegCallback = new SapiCallback<PhoneRegResult>() {

				@Override
				public void onStart() {
					vc.loadStatusShow(ResourceUtils
							.getStringId(mContext, "bdp_dialog_loading_account_create"));
				}

				@Override
				public void onFinish() {
					vc.loadStatusHide();
				}

				@Override
				public void onSuccess(PhoneRegResult result) {
					LogUtils.info("BaiduPlatformSDK", "pass login success");

					// The tag is recorded before the upgrade starts, so it marks successful
					// registration whatever the upgrade returns.
					TagRecorder.onTag(vc.getActivity(),
							TagCodes.getTag(78));

					doUpgrade(phone);
				}

				@Override
				public void onFailure(PhoneRegResult result) {
					LogUtils.debug("BaiduPlatformSDK",
							"pass phone reg failed. result: "
									+ result.getResultCode() + ", "
									+ result.getResultMsg());
					ToastUtils.show(mContext, result.getResultMsg());
				}
			};
			SapiAccountManager.getInstance().getAccountService()
					.phoneReg(phoneRegCallback, dto);
		}
	}

	private void doUpgrade(String phoneNumber) {
		// The overlay stays up until the upgrade callback hides it.
		vc.loadStatusShow(ResourceUtils.getStringId(mContext,
			"bdp_dialog_loading_account_created_login"));
		// Needs a current session from the preceding login or registration, because its bduss and
		// username are what upgrade the guest account.
		SapiAccount account = SapiAccountManager.getInstance().getSession();
		String bduss = account.bduss;
		String accountName = account.username;
		AccountActions.upgradeGuestByBaiduAccount(mContext, accountName, bduss, new ICallback<Object>() {
			@Override
			public void onCallback(int code, String message, Object data) {
				vc.loadStatusHide();
				// Code 0 records the success event before forwarding the result.
				if (code == 0) {
					ActionTracker.getInstance(vc.getActivity())
							.track("guest_reg_baiduphone_success");
					if (upgradeCallback != null) {
						upgradeCallback.onCallback(code, message, data);
					}
					return;
				}
				// Code 95 is handled only by AccountForbiddenProcessor, with an empty follow-up
				// callback. The listener is not told in this case.
				if (code == 95) {
					AccountForbiddenProcessor.showAccountForbidden(vc.getActivity(), message, new AccountCallback() {
						@Override
						public void onCallback() {
						}
					});
					return;
				}

				// Any other non-zero code is passed to the listener unchanged.
				if (upgradeCallback != null) {
					upgradeCallback.onCallback(code, message, data);
				}
			}
		});

	}

	private void finishWithSuccess() {
		// Stores result code 0 and the passport login string as the activity's finish result. It
		// does not finish the activity itself.
		vc.getViewControllerManager().setFinishActivityCallbackResult(0,
				mContext.getString(ResourceUtils.getStringId(mContext, "bdp_passport_login")), null);
	}

	private void loadCaptchaImage() {
		// No image is requested unless the account service already holds a captcha key.
		if (!TextUtils.isEmpty(SapiAccountManager.getInstance()
				.getAccountService().getCaptchaKey())) {
			SapiAccountManager
					.getInstance()
					.getAccountService()
					.getCaptcha(new SapiCallback<GetCaptchaResult>() {

						@Override
						public void onStart() {
							// Clears the old answer before the new image arrives, so an answer
							// never pairs with the wrong image.
							edtCaptcha.setText("");
							setVerifyCodeLoading(true);
						}

						@Override
						public void onSuccess(GetCaptchaResult getCaptchaResult) {
							LogUtils.info("BaiduPlatformSDK",
									"pass getCaptcha success");
							// Decodes the raw image bytes from the service into a bitmap for the
							// captcha view.
							Bitmap bitmap = BitmapFactory.decodeByteArray(
									getCaptchaResult.captchaImage, 0,
									getCaptchaResult.captchaImage.length);
							imgCaptcha.setImageBitmap(bitmap);
						}

						@Override
						public void onFinish() {
							// Runs after either outcome, so the spinner stops even when the
							// request fails. After a failure the previous image stays on screen.
							setVerifyCodeLoading(false);
						}

						@Override
						public void onFailure(
								GetCaptchaResult getCaptchaResult) {
							LogUtils.info("BaiduPlatformSDK", "pass getCaptcha fail");
						}
					});
		}
	}

	private void setVerifyCodeLoading(boolean isLoading) {

		// The image and the spinner swap visibility. The spinner's background must be an
		// AnimationDrawable, or the cast below throws.
		if (isLoading) {
			imgCaptcha.setVisibility(View.INVISIBLE);
			imgCaptchaLoading.setVisibility(View.VISIBLE);
			((AnimationDrawable) imgCaptchaLoading.getBackground()).start();
		} else {
			imgCaptcha.setVisibility(View.VISIBLE);
			imgCaptchaLoading.setVisibility(View.INVISIBLE);
			((AnimationDrawable) imgCaptchaLoading.getBackground()).stop();
		}
	}

	public void startCountdown() {
		// Stops a running countdown first, so every start begins again from zero instead of
		// overlapping with a previous run.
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

	@Override
	public void onCallback(int code, String msg, Object data) {

		// Result of the web login opened by the register button. On success the upgrade runs using
		// the session that login created.
		if (code == 0) {
			doUpgrade("");
		} else {
			LogUtils.info("BaiduPlatformSDK", "pass login fail");

			// Falls back to a generic login-failure string when the web flow gives no message, so
			// the toast always has text.
			if (msg == null) {
				msg = vc.getActivity().getString(
						ResourceUtils.getStringId(vc.getActivity(),
								"bdp_error_fail_login"));
			}

			ToastUtils.show(vc.getContext(), msg);
		}
	}

}
