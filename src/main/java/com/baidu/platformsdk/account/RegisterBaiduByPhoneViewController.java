/*
 * Runs a phone-number sign-in screen built on the SAPI account service. Tapping the get-code
 * button asks the service to send an SMS code and starts a 60-step button countdown. If the
 * service asks for a captcha, the countdown stops and a captcha row is shown with a fresh image.
 * Tapping register first checks that both fields are filled, then logs in with the SMS code. On
 * success it takes the service's bduss session value and passes it to
 * AccountActions.startBdussLogin. When that returns code 0, the manager is given a success result.
 */
package com.baidu.platformsdk.account;

import android.app.Activity;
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
import com.baidu.platformsdk.account.util.AccountCallback;
import com.baidu.platformsdk.account.util.AccountForbiddenProcessor;
import com.baidu.platformsdk.account.util.TimerHandler;
import com.baidu.platformsdk.action.AccountActions;
import com.baidu.platformsdk.analytics.TagCodes;
import com.baidu.platformsdk.analytics.TagRecorder;
import com.baidu.platformsdk.resource.ResourceUtils;
import com.baidu.platformsdk.controller.ViewController;
import com.baidu.platformsdk.controller.ViewControllerManager;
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
 * Acts as the click listener for its own delete, get-code, register and captcha buttons, and
 * compares each clicked view against the fields below.
 */
public class RegisterBaiduByPhoneViewController extends ViewController
		implements View.OnClickListener, View.OnTouchListener {
	private Context mContext;
	private View rootView;

	private EditText edtPhone;
	private ImageView imgPhoneDel;

	private EditText edtVerifycode;
	private ImageView imgVerifycodeDel;

	private LinearLayout linCaptcha;
	private EditText edtCaptcha;
	private ImageView imgCaptchaDel;
	private ImageView imgCaptcha;
	private ImageView imgCaptchaLoading;
	private ImageView imgChangeCaptcha;

	private Button btnGetVerifycode;
	private Button btnReg;

	private ActionListener actionListener;

	/**
	 * Drives the get-code button's countdown text. It is created in onCreateView, so
	 * startCountdown and stopCountdown must not run before the view exists.
	 */
	private ResetVerifyCodeGettingHandler handler;

	public RegisterBaiduByPhoneViewController(ViewControllerManager viewControllerManager) {
		super(viewControllerManager);
	}

	@Override
	protected View onCreateView(Activity context) {
		// Uses the controller's activity rather than the argument, and keeps it in mContext for
		// every resource lookup, toast and analytics tag in this class.
		mContext = getActivity();

		// Inflated with a null parent; the controller framework receives the returned root view.
		rootView = LayoutInflater.from(mContext).inflate(
				ResourceUtils.getLayoutId(mContext, "bdp_view_controller_account_phonereg_bd_new"),
				null);

		edtPhone = (EditText) rootView.findViewById(ResourceUtils.getId(mContext, "edtPhone"));
		imgPhoneDel = (ImageView) rootView.findViewById(ResourceUtils.getId(mContext, "imgPhoneDel"));

		edtVerifycode = (EditText) rootView.findViewById(ResourceUtils.getId(mContext, "edtVerifycode"));
		imgVerifycodeDel = (ImageView) rootView.findViewById(ResourceUtils.getId(mContext, "imgVerifycodeDel"));
		btnGetVerifycode = (Button) rootView.findViewById(ResourceUtils.getId(mContext, "btnGetVerifycode"));
		btnReg = (Button) rootView.findViewById(ResourceUtils.getId(mContext, "btnReg"));

		linCaptcha = (LinearLayout) rootView.findViewById(ResourceUtils.getId(mContext, "linCaptcha"));
		edtCaptcha = (EditText) rootView.findViewById(ResourceUtils.getId(mContext, "edtCaptcha"));
		imgCaptchaDel = (ImageView) rootView.findViewById(ResourceUtils.getId(mContext, "imgCaptchaDel"));
		imgCaptcha = (ImageView) rootView.findViewById(ResourceUtils.getId(mContext, "imgCaptcha"));
		imgCaptchaLoading = (ImageView) rootView.findViewById(ResourceUtils.getId(mContext, "imgCaptchaLoading"));
		imgChangeCaptcha = (ImageView) rootView.findViewById(ResourceUtils.getId(mContext, "imgChangeCaptcha"));

		initContent();

		// Created only after initContent has wired the listeners; the handler is used later, by
		// the SMS request callbacks.
		handler = new ResetVerifyCodeGettingHandler(this);

		// Routes get-code taps through this listener to getValidVerifycode. The register button
		// bypasses it and calls doValid directly.
		actionListener = new ActionListener() {

			@Override
			public void actionVerifycode(String phoneNumber, String captcha) {
				getValidVerifycode(phoneNumber, captcha);
			}

			@Override
			public void actionValid(String phoneNumber, String captcha) {

			}

			@Override
			public void actionClose() {

			}

		};

		return rootView;
	}

	/**
	 * Shows each delete icon only while its field has focus and holds text, and registers this
	 * controller for the button clicks.
	 */
	private void initContent() {
		edtPhone.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				if (edtPhone.isFocused() && s.length() > 0) {
					// Records the analytics tag only when the icon goes from hidden to shown, so
					// typing more characters does not log it again.
					if (imgPhoneDel.getVisibility() == View.INVISIBLE) {
						TagRecorder.onTag(mContext,
								TagCodes.getTag(0x4D));
					}
					imgPhoneDel.setVisibility(View.VISIBLE);
				} else {
					imgPhoneDel.setVisibility(View.INVISIBLE);
				}

				checkInput();
			}
		});

		edtPhone
				.setOnFocusChangeListener(new EditText.OnFocusChangeListener() {
					@Override
					public void onFocusChange(View v, boolean hasFocus) {
						if (hasFocus
								&& edtPhone.getText().length() > 0) {
							imgPhoneDel.setVisibility(View.VISIBLE);
						} else {
							imgPhoneDel.setVisibility(View.INVISIBLE);
						}
					}
				});

		edtVerifycode.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				if (edtVerifycode.isFocused() && s.length() > 0) {
					imgVerifycodeDel.setVisibility(View.VISIBLE);
				} else {
					// Uses GONE where the phone field's icon uses INVISIBLE, so this icon takes no
					// layout space when hidden.
					imgVerifycodeDel.setVisibility(View.GONE);
				}

				checkInput();
			}
		});

		edtVerifycode
				.setOnFocusChangeListener(new EditText.OnFocusChangeListener() {
					@Override
					public void onFocusChange(View v, boolean hasFocus) {
						if (hasFocus && edtVerifycode.getText().length() > 0) {
							imgVerifycodeDel.setVisibility(View.VISIBLE);
						} else {
							imgVerifycodeDel.setVisibility(View.GONE);
						}
					}
				});

		imgPhoneDel.setOnClickListener(this);
		imgVerifycodeDel.setOnClickListener(this);
		btnGetVerifycode.setOnClickListener(this);
		btnReg.setOnClickListener(this);

		imgVerifycodeDel.setOnClickListener(this);
		btnGetVerifycode.setOnClickListener(this);
		imgCaptchaDel.setOnClickListener(this);
		imgChangeCaptcha.setOnClickListener(this);

		checkInput();
	}

	/**
	 * Enables the register button without looking at the fields; the empty-field checks happen in
	 * doValid once it is tapped.
	 */
	private void checkInput() {
		btnReg.setEnabled(true);
	}

	/**
	 * Matches the clicked view by identity, and the first branch that matches handles the click.
	 */
	@Override
	public void onClick(View v) {
		if (v == imgPhoneDel) {
			edtPhone.setText("");
		} else if (v == imgVerifycodeDel) {
			edtVerifycode.setText("");
		} else if (v == btnGetVerifycode) {
			// Passes the captcha text even when the captcha row is hidden; hideCaptcha clears that
			// field, so in that case it is normally the empty string.
			actionListener.actionVerifycode(edtPhone.getEditableText().toString(), edtCaptcha.getEditableText().toString());
		} else if (v == btnReg) {
			doValid(edtPhone.getEditableText().toString(), edtVerifycode.getEditableText().toString());
		} else if (v == imgVerifycodeDel) {
			edtVerifycode.setText("");
		} else if (v == btnGetVerifycode) {
			if (linCaptcha.getVisibility() == View.VISIBLE) {
				if (TextUtils.isEmpty(edtCaptcha.getEditableText())) {
					ToastUtils.show(mContext, ResourceUtils.getStringId(mContext,
							"bdp_account_phonereg_valid_empty_captcha"));
					return;
				}
			}
		} else if (v == imgCaptchaDel) {
			edtCaptcha.setText("");
		} else if (v == imgChangeCaptcha) {
			loadCaptchaImage();
		}
	}

	/**
	 * Requests an SMS code for the number, with an optional captcha answer. An empty number shows
	 * a toast and sends no request.
	 */
	private void getValidVerifycode(String phoneNumber, String captcha) {
		if (TextUtils.isEmpty(phoneNumber)) {
			ToastUtils.show(mContext,
					ResourceUtils.getStringId(mContext, "bdp_error_empty_phone_no"));
			return;
		}

		SapiAccountManager.getInstance().getAccountService().getDynamicPwd(
				new GetDynamicPwdCallback() {
					@Override
					public void onSuccess(GetDynamicPwdResult result) {
						ToastUtils.show(mContext,
										ResourceUtils.getStringId(mContext,
												"bdp_account_phonereg_sent_verifycode"));
						hideCaptcha();
					}

					@Override
					public void onStart() {
						// Starting the countdown when the request begins disables the get-code
						// button at once, which blocks repeat taps while the request is in
						// progress.
						startCountdown();
					}

					@Override
					public void onFinish() {
					}

					@Override
					public void onFailure(GetDynamicPwdResult result) {
						// Result code 6 shows the captcha row just as onCaptchaRequired does. The
						// failure message is still shown below.
						if (result != null && result.getResultCode() == 6) {
							requireCaptcha();
						}

						if (result != null) {
							LogUtils.debug("BaiduPlatformSDK", "pass send valid verifycode failed. result: " + result.getResultCode() + ", " + result.getResultMsg());
							ToastUtils.show(mContext, result.getResultMsg());
						}

						// Resets the button to its re-get label and enables it, so the user can
						// try again right away.
						stopCountdown();
					}

					@Override
					public void onCaptchaRequired(GetDynamicPwdResult result) {
						requireCaptcha();
						stopCountdown();
					}

				}, phoneNumber, captcha);
	}

	/**
	 * Both fields must be non-empty before the dynamic-password login is sent; each empty field
	 * gets its own toast.
	 */
	private void doValid(final String phoneNumber, final String verifyCode) {
		if (TextUtils.isEmpty(phoneNumber)) {
			ToastUtils.show(mContext,
					ResourceUtils.getStringId(mContext, "bdp_error_empty_phone_no"));
			return;
		}

		if (TextUtils.isEmpty(verifyCode)) {
			ToastUtils.show(mContext, ResourceUtils.getStringId(mContext, "bdp_error_empty_verifycode"));
			return;
		}

		DynamicPwdLoginCallback callback = new DynamicPwdLoginCallback() {
			@Override
			public void onSuccess(DynamicPwdLoginResult result) {
				// An SMS login that succeeds is followed by a second login into the platform,
				// keyed on the same phone number.
				doBaiduLogin(phoneNumber);
			}

			@Override
			public void onStart() {
				loadStatusShow(null);
			}

			@Override
			public void onFinish() {
				loadStatusHide();
			}

			@Override
			public void onFailure(DynamicPwdLoginResult result) {
				LogUtils.debug("BaiduPlatformSDK", "pass sms login failed. result: " + result.getResultCode() + ", " + result.getResultMsg());
				ToastUtils.show(mContext, result.getResultMsg());
			}
		};

		SapiAccountManager.getInstance().getAccountService()
				.dynamicPwdLogin(callback, phoneNumber, verifyCode);
	}

	/**
	 * Logs in to the platform using the session the SAPI login just created. The loading dialog
	 * shown here is hidden at the start of the callback, whatever the result.
	 */
	private void doBaiduLogin(final String phoneNumber) {
		if (TextUtils.isEmpty(phoneNumber)) {
			ToastUtils.show(mContext, ResourceUtils.getStringId(mContext, "bdp_error_empty_phone_no"));
			return;
		}

		loadStatusShow(ResourceUtils.getStringId(mContext,
				"bdp_dialog_loading_account_created_login"));

		// Reads the bduss session value that the preceding dynamicPwdLogin success left in
		// SapiAccountManager.
		String bduss = SapiAccountManager.getInstance().getSession("bduss");

		AccountActions.startBdussLogin(mContext, phoneNumber, bduss, new ICallback<Object>() {
			@Override
			public void onCallback(int resultCode, String msg, Object param) {
				loadStatusHide();

				// Code 0 finishes with success and code 95 opens the account-forbidden dialog. Any
				// other code only shows the message, and the screen stays open.
				if (resultCode == 0) {
					finishWithSuccess();
				} else if (resultCode == 95) {
					AccountForbiddenProcessor.showAccountForbidden(getContext(), msg,
							new AccountCallback() {
								@Override
								public void onCallback() {

								}
							});
				} else {
					ToastUtils.show(mContext, msg);
				}
			}
		});
	}

	/**
	 * Callbacks for the screen's get-code, validate and close actions; this controller creates the
	 * only implementation shown.
	 */
	public interface ActionListener {
		public void actionVerifycode(String phoneNumber, String captcha);
		public void actionValid(String phoneNumber, String verifyCode);
		public void actionClose();
	}

	/**
	 * Inner class, so it updates this controller's btnGetVerifycode directly; the controller
	 * passed in is used only for context and activity lookups.
	 */
	private class ResetVerifyCodeGettingHandler extends TimerHandler<ViewController> {

		public ResetVerifyCodeGettingHandler(ViewController controller) {
			super(controller);
		}

		@Override
		protected void onStart(ViewController controller) {
			btnGetVerifycode.setText(controller.getContext().getString(
					ResourceUtils.getStringId(controller.getContext(),
							"bdp_account_phonereg_verifycode_getting"),
					60));
			btnGetVerifycode.setEnabled(false);
		}

		@Override
		protected void onProcess(ViewController controller, int process) {
			// Stops once progress reaches 60, or once the activity is finishing so a closing
			// screen is not updated. stop() then leads to onStop resetting the button.
			if (process >= 60 || controller.getActivity().isFinishing()) {
				stop();
			} else {
				// Shows the remaining count; for example, a progress of 15 sets the button text
				// from the format string with 45.
				int time = 60 - process;

				btnGetVerifycode.setText(controller.getContext().getString(
						ResourceUtils.getStringId(controller.getContext(),
								"bdp_account_phonereg_verifycode_getting"), time));
			}
		}

		@Override
		protected void onStop(ViewController controller) {
			btnGetVerifycode.setText(ResourceUtils.getStringId(controller.getContext(),
					"bdp_account_phonereg_verifycode_reget"));
			btnGetVerifycode.setEnabled(true);
		}
	}

	/**
	 * Stops a countdown that is already running before starting it again, so a repeat request
	 * restarts the count from 60.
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
	 * Clears the captcha answer along with hiding the row, so later requests do not resend an
	 * answer that was already used.
	 */
	public void hideCaptcha() {
		linCaptcha.setVisibility(View.GONE);
		edtCaptcha.setText("");
	}

	/**
	 * Shows the captcha row, focuses its field and fetches an image for it.
	 */
	public void requireCaptcha() {
		linCaptcha.setVisibility(View.VISIBLE);
		edtCaptcha.requestFocus();

		loadCaptchaImage();
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		return false;
	}

	/**
	 * Does nothing if the account service has no captcha key yet. While loading, the answer is
	 * cleared and the image is swapped for an animated spinner.
	 */
	private void loadCaptchaImage() {
		String captchaKey = SapiAccountManager.getInstance().getAccountService()
				.getCaptchaKey();
		if (!TextUtils.isEmpty(captchaKey)) {
			SapiAccountManager.getInstance().getAccountService()
					.getCaptcha(new SapiCallback<GetCaptchaResult>() {
						@Override
						public void onSuccess(GetCaptchaResult capResult) {
							LogUtils.info("BaiduPlatformSDK", "pass getCaptcha success");
							// Decodes the captcha bytes returned by the service into a bitmap for
							// display.
							Bitmap pic = BitmapFactory.decodeByteArray(
									capResult.captchaImage, 0,
									capResult.captchaImage.length);
							imgCaptcha.setImageBitmap(pic);
						}

						@Override
						public void onFailure(GetCaptchaResult capResult) {
							LogUtils.info("BaiduPlatformSDK", "pass getCaptcha fail");
						}

						@Override
						public void onStart() {
							edtCaptcha.setText("");
							setVerifyCodeLoading(true);
						}

						@Override
						public void onFinish() {
							setVerifyCodeLoading(false);
						}
					});
		}
	}

	/**
	 * Expects imgCaptchaLoading's background to be an AnimationDrawable, because it casts the
	 * background to one to start and stop it.
	 */
	private void setVerifyCodeLoading(boolean loading) {
		if (loading) {
			imgCaptcha.setVisibility(View.INVISIBLE);
			imgCaptchaLoading.setVisibility(View.VISIBLE);
			((AnimationDrawable) imgCaptchaLoading.getBackground()).start();
		} else {
			imgCaptcha.setVisibility(View.VISIBLE);
			imgCaptchaLoading.setVisibility(View.INVISIBLE);
			((AnimationDrawable) imgCaptchaLoading.getBackground()).stop();
		}
	}

	/**
	 * Records result code 0, the login string and no data on the view controller manager, for use
	 * when the activity finishes.
	 */
	private void finishWithSuccess() {
		Context activity = getViewControllerManager().getActivity();
		getViewControllerManager().setFinishActivityCallbackResult(
				0,
				activity.getString(ResourceUtils.getStringId(activity, "bdp_passport_login")),
				null);
	}
}
