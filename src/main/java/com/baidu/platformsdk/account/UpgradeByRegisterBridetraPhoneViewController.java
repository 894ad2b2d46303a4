/*
 * Drives a screen where a guest account is upgraded by binding a phone number: the user types a
 * phone number, requests an SMS code, enters it and submits. Clicks are routed through onClick:
 * the get-code button goes via the inner ActionListener to getValidVerifycode, and the register
 * button goes to doUpgrade, each showing the ViewController's loading overlay around an
 * AccountActions call. A successful SMS request starts ResetVerifyCodeGettingHandler, which locks
 * the get-code button and counts down on its label. An optional captcha area can be shown,
 * refreshed from the account service and hidden again through the public methods.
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
import com.baidu.sapi2.callback.SapiCallback;
import com.baidu.sapi2.result.GetCaptchaResult;

/**
 * 游客升级绑定多酷手机界面的视图控制器
 * 
 */
public class UpgradeByRegisterBridetraPhoneViewController implements
		View.OnClickListener, View.OnTouchListener {

	/**
	 * Host controller that supplies the Context and Activity, the loading overlay, the
	 * activity-finish callback, and the holder object the countdown timer works with.
	 */
	private ViewController vc;

	private EditText edtPhone;
	private LinearLayout linCaptcha;
	private EditText edtCaptcha;
	private ImageView imgCaptcha;
	private ImageView imgCaptchaLoading;
	private ImageView imgChangeCaptcha;
	private EditText edtVerifycode;
	private ImageView imgVerifycodeDel;
	private ImageView imgPhoneDel;
	private ImageView imgCaptchaDel;
	private Button btnGetVerifycode;
	private Button btnReg;
	private View rootView;

	private Context mContext;
	private ActionListener actionListener;
	private boolean isBaiduChannel;
	// 等待时间显示定时器
	private ResetVerifyCodeGettingHandler handler;

	/**
	 * Receives the final upgrade result; it may be null, so every call to it is guarded.
	 */
	private UpgradeResultListener upgradeCallback;

	/**
	 * The view is built at once, so getView normally returns an existing tree.
	 */
	public UpgradeByRegisterBridetraPhoneViewController(ViewController vc,
			boolean isBaiduChannel,UpgradeResultListener callback) {
		this.vc = vc;
		this.isBaiduChannel = isBaiduChannel;
		this.upgradeCallback = callback;
		initView();
	}

	/**
	 * Each view is looked up by a resource name resolved at run time, so a renamed id in the
	 * layout makes findViewById return null and the listener setup in initContent fail.
	 * initContent must run after all lookups, and the timer is created only after the button it
	 * relabels has been found.
	 */
	protected void initView() {
		mContext = vc.getContext();
		rootView = LayoutInflater.from(mContext).inflate(
				ResourceUtils.getLayoutId(mContext,
				"bdp_view_controller_account_visitor_bind_dk_phone"), null);
		edtPhone = (EditText) rootView.findViewById(ResourceUtils.getId(
				mContext, "edtPhone"));
		imgPhoneDel = (ImageView) rootView.findViewById(ResourceUtils.getId(
				mContext, "imgPhoneDel"));
		edtVerifycode = (EditText) rootView.findViewById(ResourceUtils.getId(
				mContext, "edtVerifycode"));
		imgVerifycodeDel = (ImageView) rootView.findViewById(ResourceUtils
				.getId(mContext, "imgVerifycodeDel"));
		btnGetVerifycode = (Button) rootView.findViewById(ResourceUtils.getId(
				mContext, "btnGetVerifycode"));
		btnReg = (Button) rootView.findViewById(ResourceUtils.getId(mContext,
				"btnReg"));

		linCaptcha = (LinearLayout) rootView.findViewById(ResourceUtils.getId(
				mContext, "linCaptcha"));
		edtCaptcha = (EditText) rootView.findViewById(ResourceUtils.getId(
				mContext, "edtCaptcha"));
		imgCaptchaDel = (ImageView) rootView.findViewById(ResourceUtils.getId(
				mContext, "imgCaptchaDel"));
		imgCaptcha = (ImageView) rootView.findViewById(ResourceUtils.getId(
				mContext, "imgCaptcha"));
		imgCaptchaLoading = (ImageView) rootView.findViewById(ResourceUtils
				.getId(mContext, "imgCaptchaLoading"));
		imgChangeCaptcha = (ImageView) rootView.findViewById(ResourceUtils
				.getId(mContext, "imgChangeCaptcha"));

		initContent();
		handler = new ResetVerifyCodeGettingHandler(vc);

		// Only actionVerifycode does work here; the other two callbacks are left empty.
		actionListener = new ActionListener() {

			@Override
			public void actionValid(String strPhone, String strCode) {
			}

			@Override
			public void actionVerifycode(String strPhone, String strCaptcha) {
				getValidVerifycode(strPhone, strCaptcha);
			}

			@Override
			public void actionClose() {

			}
		};
	}

	/**
	 * Wires the clear icons, field watchers and button clicks; all clicks share this object's
	 * onClick.
	 */
	private void initContent() {
		edtPhone.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence arg0, int arg1, int arg2,
					int arg3) {
			}

			@Override
			public void beforeTextChanged(CharSequence arg0, int arg1,
					int arg2, int arg3) {
			}

			@Override
			public void afterTextChanged(Editable editable) {
				// The clear icon shows only while the field has focus and text; the analytics tag
				// fires only when the icon goes from hidden to shown, not on every keystroke.
				if (edtPhone.isFocused() && editable.length() > 0) {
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
		// The text watcher alone would leave the icon visible after focus moves away, so focus
		// changes re-evaluate it too.
		edtPhone.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View view, boolean focused) {
				if (focused && edtPhone.getText().length() > 0) {
					imgPhoneDel.setVisibility(View.VISIBLE);
				} else {
					imgPhoneDel.setVisibility(View.INVISIBLE);
				}
			}
		});

		edtVerifycode.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence arg0, int arg1, int arg2,
					int arg3) {
			}

			@Override
			public void beforeTextChanged(CharSequence arg0, int arg1,
					int arg2, int arg3) {
			}

			@Override
			public void afterTextChanged(Editable editable) {
				// GONE removes this icon from the layout, while the phone field's INVISIBLE icon
				// keeps its space.
				if (edtVerifycode.isFocused() && editable.length() > 0) {
					imgVerifycodeDel.setVisibility(View.VISIBLE);
				} else {
					imgVerifycodeDel.setVisibility(View.GONE);
				}

				checkInput();
			}
		});
		edtVerifycode.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View view, boolean focused) {
				if (focused && edtVerifycode.getText().length() > 0) {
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
	 * Keeps the register button enabled whatever the fields hold; the empty checks happen only in
	 * doUpgrade when it is clicked.
	 */
	private void checkInput() {
		btnReg.setEnabled(true);
	}

	/**
	 * Views are matched by reference in order, and the first matching branch handles the click.
	 */
	@Override
	public void onClick(View view) {
		if (view == imgPhoneDel) {
			edtPhone.setText("");
		} else if (view == imgVerifycodeDel) {
			edtVerifycode.setText("");
		} else if (view == btnGetVerifycode) {
			// Reads both fields at click time; an empty phone number is rejected inside
			// getValidVerifycode.
			actionListener
					.actionVerifycode(
							edtPhone.getEditableText().toString(),
							edtCaptcha.getEditableText().toString());
		} else if (view == btnReg) {
			// The click is tracked before validation, so it is counted even when a field is empty.
			ActionTracker.getInstance(vc.getActivity()).track("guest_reg_duokuphone_click");
			doUpgrade(
					edtPhone.getEditableText().toString(),
					edtVerifycode.getEditableText().toString());
		} else if (view == imgVerifycodeDel) {
			edtVerifycode.setText("");
		} else if (view == btnGetVerifycode) {
			if (linCaptcha.getVisibility() == View.VISIBLE) {
				if (TextUtils.isEmpty(edtCaptcha.getEditableText())) {
					ToastUtils.show(
							mContext,
							ResourceUtils
									.getStringId(
											mContext,
											"bdp_account_phonereg_valid_empty_captcha"));
					return;
				}
			}
		} else if (view == imgCaptchaDel) {
			edtCaptcha.setText("");
		} else if (view == imgChangeCaptcha) {
			loadCaptchaImage();
		}
	}

	/**
	 * Rejects an empty phone number with a toast before any tracking or network call, then asks
	 * AccountActions to send the SMS code.
	 */
	private void getValidVerifycode(String phone,
			String captcha) {
		if (TextUtils.isEmpty(phone)) {
			ToastUtils.show(
					mContext,
					ResourceUtils.getStringId(mContext,
							"bdp_error_empty_phone_no"));
			return;
		}

		ActionTracker.getInstance(vc.getActivity()).track(
				"guest_reg_duokuphone_send");

		// The overlay is hidden first in the callback, so it clears on every result code.
		vc.loadStatusShow(ResourceUtils.getStringId(mContext,
				"bdp_amazing_loading"));

		AccountActions.sendBridetraSmsCode(
				vc.getActivity(), phone, "3",
				new ICallback<Void>() {

					@Override
					public void onCallback(int code, String msg, Void data) {
						vc.loadStatusHide();
						// Code 0 and code 113 both start the countdown, and 113 also shows the
						// server message. Any other code shows only the message and leaves the
						// button enabled for a retry.
						if (code == 0) {
							startCountdown();
						} else if (code == 113) {
							startCountdown();
							ToastUtils.show(vc.getContext(), msg);
						} else {
							ToastUtils.show(vc.getContext(), msg);
						}
					}
				});
	}

	/**
	 * Checks the phone number first, then the SMS code, and stops at the first empty one with its
	 * own toast.
	 */
	private void doUpgrade(String phone, String mobileValidCode) {
		if (TextUtils.isEmpty(phone)) {
			ToastUtils.show(
					mContext,
					ResourceUtils.getStringId(mContext,
							"bdp_error_empty_phone_no"));
			return;
		}
		if (TextUtils.isEmpty(mobileValidCode)) {
			ToastUtils.show(
					mContext,
					ResourceUtils.getStringId(mContext,
							"bdp_error_empty_verifycode"));
			return;
		}

		vc.loadStatusShow(ResourceUtils.getStringId(vc.getContext(),
				"bdp_dialog_loading_login"));

		AccountActions.upgradeGuestByNewBridetraPhone(vc.getContext(), phone,
				mobileValidCode, new ICallback<Object>() {

					@Override
					public void onCallback(int resultCode, String resultDesc,
							Object result) {
						vc.loadStatusHide();
						// Result 0 is tracked as a success before being passed to the listener;
						// every code except 95 also reaches the listener unchanged.
						if (resultCode == 0) {
							ActionTracker
									.getInstance(vc.getActivity())
									.track("guest_reg_duokuphone_success");
							if (upgradeCallback != null) {
								upgradeCallback.onCallback(resultCode, resultDesc, result);
							}
						} else if (resultCode == 95) {
							// Code 95 is handed to the forbidden-account display with an empty
							// callback, so upgradeCallback is not told about this outcome.
							AccountForbiddenProcessor.showAccountForbidden(
									vc.getActivity(), resultDesc,
									new AccountCallback() {

										@Override
										public void onCallback() {
										}
									});
						} else {
							if (upgradeCallback != null) {
								upgradeCallback.onCallback(resultCode, resultDesc, result);
							}
						}
					}
				});
	}

	/**
	 * Stopping a running timer first makes a repeated successful request restart the count from 60
	 * rather than run two timers.
	 */
	public void startCountdown() {
		if (handler.isRunning())
			handler.stop();
		handler.start();
	}

	/**
	 * Safe to call when idle because it checks isRunning first.
	 */
	public void stopCountdown() {
		if (handler.isRunning())
			handler.stop();
	}

	/**
	 * 隐藏验证码输入区
	 */
	public void hideCaptcha() {
		linCaptcha.setVisibility(View.GONE);
		// The field is cleared so a hidden captcha's old text is not read on a later get-code
		// click.
		edtCaptcha.setText("");
	}

	/**
	 * 展示验证码输入区，同时刷新验证码
	 */
	public void requireCaptcha() {
		// Focus moves to the captcha field before the new image arrives.
		linCaptcha.setVisibility(View.VISIBLE);
		edtCaptcha.requestFocus();
		loadCaptchaImage();
	}

	/**
	 * 刷新验证码
	 * */
	private void loadCaptchaImage() {
		// With an empty captcha key nothing is requested, and the spinner and image stay as they
		// are.
		final String captchaKey = SapiAccountManager.getInstance()
				.getAccountService().getCaptchaKey();
		if (!TextUtils.isEmpty(captchaKey)) {
			SapiAccountManager.getInstance().getAccountService()
					.getCaptcha(new SapiCallback<GetCaptchaResult>() {
						@Override
						public void onSuccess(GetCaptchaResult result) {
							LogUtils.debug("BaiduPlatformSDK",
									"pass getCaptcha success");
							// The returned bytes are decoded into a bitmap and shown in place of
							// the old image.
							Bitmap bmCaptcha = BitmapFactory.decodeByteArray(
									result.captchaImage, 0,
									result.captchaImage.length);
							imgCaptcha.setImageBitmap(bmCaptcha);
						}

						@Override
						public void onFailure(GetCaptchaResult result) {
							LogUtils.debug("BaiduPlatformSDK",
									"pass getCaptcha fail");
						}

						@Override
						public void onStart() {
							// onStart clears any text typed for the previous image and shows the
							// spinner; onFinish restores the image after either success or
							// failure.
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
	 * 设置验证码等待时的UI
	 * 
	 * @param loading
	 *            是否等待中
	 */
	private void setVerifyCodeLoading(boolean loading) {
		// The loading view's background must be an AnimationDrawable, or both casts throw. The
		// image and spinner are swapped so only one is visible at a time.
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
	 * Countdown for the get-code button; onStart, onProcess and onStop are driven by TimerHandler
	 * with the ViewController as holder.
	 */
	private class ResetVerifyCodeGettingHandler extends
			TimerHandler<ViewController> {

		public ResetVerifyCodeGettingHandler(ViewController holder) {
			super(holder);
		}

		@Override
		protected void onStart(ViewController holder) {
			// The label starts at 60 and the button is disabled, so no new code can be requested
			// while the count runs.
			btnGetVerifycode.setText(holder.getContext().getString(ResourceUtils.getStringId(
					holder.getContext(),
					"bdp_account_phonereg_verifycode_getting"),
					60));
			btnGetVerifycode.setEnabled(false);
		}

		@Override
		protected void onProcess(ViewController holder, int currentInterval) {
			// The label shows 60 minus the elapsed interval, so currentInterval 15 shows 45. It
			// stops at 60 or once the activity is finishing, so the button is not updated on a
			// closing screen.
			if (currentInterval >= 60 || holder.getActivity().isFinishing()) {
				stop();
			} else {
				btnGetVerifycode.setText(holder.getContext().getString(ResourceUtils.getStringId(
						holder.getContext(),
						"bdp_account_phonereg_verifycode_getting"),
						60 - currentInterval));
			}

		}

		@Override
		protected void onStop(ViewController holder) {
			// After stopping, the button shows the get-again text and is enabled again.
			btnGetVerifycode.setText(ResourceUtils.getStringId(holder.getContext(), "bdp_account_phonereg_verifycode_reget"));
			btnGetVerifycode.setEnabled(true);
		}

	}

	/**
	 * Splits what the screen asks for from how it is done; this class's own instance handles
	 * actionVerifycode only.
	 */
	public static interface ActionListener {
		public void actionVerifycode(String strPhone, String strCaptcha);

		public void actionValid(String strPhone, String strCode);

		public void actionClose();
	}

	/**
	 * Returning false leaves the touch unconsumed, so the view's normal handling continues.
	 */
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		return false;
	}

	/**
	 * Rebuilds the view only if none exists; the constructor has already built it.
	 */
	public View getView() {
		if (rootView == null) {
			initView();
		}
		return rootView;
	}

	/**
	 * Reads the login message from the activity's resources and sets it as the finish result with
	 * code 0 and no data.
	 */
	private void finishWithSuccess() {
		Context activity = vc.getViewControllerManager().getActivity();
		String loginMsg = activity.getString(ResourceUtils.getStringId(activity, "bdp_passport_login"));
		vc.getViewControllerManager()
				.setFinishActivityCallbackResult(0, loginMsg, null);
	}

}
