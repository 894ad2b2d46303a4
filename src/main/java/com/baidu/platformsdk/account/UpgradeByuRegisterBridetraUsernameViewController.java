/*
 * Shows a form that turns a guest account into a registered one, using a username and password the
 * user types in. The constructor inflates the layout and wires every listener, so the view is
 * ready as soon as the object exists. A register tap passes through an ActionTask to doUpgrade,
 * which checks both fields, calls AccountActions and hands the result to the
 * UpgradeResultListener. The captcha row and the agreement link are handled apart from that path.
 * The captcha row is filled from the Sapi account service, and the agreement URL is fetched once
 * and then cached.
 */
package com.baidu.platformsdk.account;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.graphics.drawable.AnimationDrawable;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.platformsdk.ICallback;
import com.baidu.platformsdk.WebActivity;
import com.baidu.platformsdk.account.util.AccountCallback;
import com.baidu.platformsdk.account.util.AccountForbiddenProcessor;
import com.baidu.platformsdk.action.ActionTask;
import com.baidu.platformsdk.action.AccountActions;
import com.baidu.platformsdk.analytics.TagRecorder;
import com.baidu.platformsdk.analytics.TagCodes;
import com.baidu.platformsdk.resource.ResourceUtils;
import com.baidu.platformsdk.controller.ViewController;
import com.baidu.platformsdk.utils.LogUtils;
import com.baidu.platformsdk.utils.AccountUtils;
import com.baidu.platformsdk.utils.ActionTracker;
import com.baidu.platformsdk.utils.ToastUtils;
import com.baidu.sapi2.SapiAccountManager;
import com.baidu.sapi2.callback.SapiCallback;
import com.baidu.sapi2.result.GetCaptchaResult;
import com.baidu.sapi2.utils.StatEvent;

public class UpgradeByuRegisterBridetraUsernameViewController implements
		View.OnTouchListener {

	/**
	 * Fallback agreement page, used when fetching the register URL fails or returns empty data.
	 */
	private static final String URL_BAIDU_AGREEMENT = "http://account.example/passport/agreement";

	private Context mContext;

	private ViewController vc;

	private View view;

	private TextView txtBack;

	private ImageView imgClose;

	private EditText edtAccount;
	private ImageView imgAccountDel;

	private EditText edtPass;
	private ImageView imgPassDel;
	private ImageView imgPasswordShow;

	/**
	 * Starts true, so the first tap on the eye icon switches the field to hidden password input.
	 */
	private boolean isPasswordShow = true;

	private LinearLayout linVerifycode;
	private EditText edtVerifycode;
	private ImageView imgVerifycodeDel;
	private ImageView imgVerifycode;
	private ImageView imgVerifycodeLoading;
	private ImageView imgChangeVerifycode;

	private Button btnRegister;

	private TextView txtAgreement;
	/**
	 * Stays null until the agreement link is first tapped, then caches the fetched URL or the
	 * fallback for later taps.
	 */
	private String agreementUrl;

	private boolean isBaiduChannel;

	/**
	 * May be null; every use in doUpgrade checks for null first.
	 */
	private UpgradeResultListener upgradeCallback;

	private boolean opStatRequired = true;

	/**
	 * Builds the whole view right away, so vc must already have a usable context and activity.
	 */
	public UpgradeByuRegisterBridetraUsernameViewController(ViewController vc,
			boolean isBaiduChannel, UpgradeResultListener callback) {
		this.vc = vc;
		this.isBaiduChannel = isBaiduChannel;
		this.upgradeCallback = callback;
		this.initView();
	}

	/**
	 * Looks every widget up by resource name through ResourceUtils, so the layout must define each
	 * of these ids or the later listener setup fails on a null view.
	 */
	private void initView() {

		mContext = vc.getContext();
		LayoutInflater inflater = LayoutInflater.from(mContext);
		view = inflater.inflate(ResourceUtils.getLayoutId(mContext,
				"bdp_view_controller_account_visitor_bind_dk_regname"), null);

		txtBack = (TextView) view.findViewById(ResourceUtils.getId(mContext,
				"txtBack"));
		imgClose = (ImageView) view.findViewById(ResourceUtils.getId(mContext,
				"imgClose"));

		edtAccount = (EditText) view.findViewById(ResourceUtils.getId(mContext,
				"edtAccount"));
		imgAccountDel = (ImageView) view.findViewById(ResourceUtils.getId(mContext,
				"imgAccountDel"));

		edtPass = (EditText) view.findViewById(ResourceUtils.getId(mContext,
				"edtPass"));
		imgPassDel = (ImageView) view.findViewById(ResourceUtils.getId(mContext,
				"imgPassDel"));
		imgPasswordShow = (ImageView) view.findViewById(ResourceUtils.getId(
				mContext, "imgPasswordShow"));

		linVerifycode = (LinearLayout) view.findViewById(ResourceUtils.getId(
				mContext, "linVerifycode"));
		edtVerifycode = (EditText) view.findViewById(ResourceUtils.getId(mContext,
				"edtVerifycode"));
		imgVerifycodeDel = (ImageView) view.findViewById(ResourceUtils.getId(
				mContext, "imgVerifycodeDel"));
		imgVerifycode = (ImageView) view.findViewById(ResourceUtils.getId(mContext,
				"imgVerifycode"));
		imgVerifycodeLoading = (ImageView) view.findViewById(ResourceUtils
				.getId(mContext, "imgVerifycodeLoading"));
		imgChangeVerifycode = (ImageView) view.findViewById(ResourceUtils.getId(
				mContext, "imgChangeVerifycode"));

		btnRegister = (Button) view.findViewById(ResourceUtils.getId(mContext,
				"btnRegister"));

		txtAgreement = (TextView) view.findViewById(ResourceUtils.getId(mContext,
				"txtAgreement"));

		initContent();
	}

	/**
	 * Wires the listeners for each input field and button. It ends with checkInput so the register
	 * button starts in a known enabled state.
	 */
	private void initContent() {
		imgClose.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				TagRecorder.onTag(vc.getActivity(), TagCodes.getTag(82));
				vc.finishActivityFromController();
			}
		});

		edtAccount.setOnTouchListener(this);
		edtAccount.addTextChangedListener(new TextWatcher() {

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
				// The clear icon shows only while the field has focus and text. The focus listener
				// below covers the same rule when focus moves without any text change.
				if (edtAccount.isFocused() && s.length() > 0) {
					imgAccountDel.setVisibility(View.VISIBLE);
				} else {
					imgAccountDel.setVisibility(View.GONE);
				}
				checkInput();
			}
		});
		edtAccount.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus && edtAccount.getText().length() > 0) {
					imgAccountDel.setVisibility(View.VISIBLE);
				} else {
					imgAccountDel.setVisibility(View.GONE);
				}
			}
		});
		imgAccountDel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				edtAccount.setText("");
			}
		});

		edtPass.setOnTouchListener(this);
		edtPass.addTextChangedListener(new TextWatcher() {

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
				if (edtPass.isFocused() && s.length() > 0) {
					imgPassDel.setVisibility(View.VISIBLE);
				} else {
					imgPassDel.setVisibility(View.GONE);
				}
				checkInput();
			}
		});
		edtPass.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus && edtPass.getText().length() > 0) {
					imgPassDel.setVisibility(View.VISIBLE);
				} else {
					imgPassDel.setVisibility(View.GONE);
				}
			}
		});
		edtPass.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event) {
				// Returning true consumes the editor action, so the keyboard's own done or next
				// behaviour is replaced by hiding the soft input.
				vc.getViewControllerManager().hideSoftInput();
				return true;
			}
		});
		imgPassDel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				edtPass.setText("");
			}
		});
		imgPasswordShow.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				TagRecorder.onTag(vc.getActivity(), TagCodes.getTag(101));
				// Flips between the password and visible-password variations and swaps the eye
				// icon to match.
				if (isPasswordShow) {
					// hide
					edtPass.setInputType(InputType.TYPE_CLASS_TEXT
							| InputType.TYPE_TEXT_VARIATION_PASSWORD);
					isPasswordShow = false;
					imgPasswordShow.setImageResource(ResourceUtils.getDrawableId(
							vc.getContext(), "bdp_account_icon_pwd_hidden"));
				} else {
					// show
					edtPass.setInputType(InputType.TYPE_CLASS_TEXT
							| InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
					isPasswordShow = true;
					imgPasswordShow.setImageResource(ResourceUtils.getDrawableId(
							vc.getContext(), "bdp_account_icon_pwd_shown"));
				}
				// Changing the input type to a password variation can switch the field to a
				// monospace font. Resetting the typeface keeps the text looking the same in both
				// states.
				edtPass.setTypeface(Typeface.SANS_SERIF);
			}
		});

		edtVerifycode.setOnTouchListener(this);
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
		imgVerifycodeDel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				edtVerifycode.setText("");
			}
		});
		imgChangeVerifycode.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				TagRecorder.onTag(vc.getContext(), TagCodes.getTag(97));
				loadCaptchaImage();
			}
		});

		btnRegister.setOnTouchListener(this);
		btnRegister.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				TagRecorder.onTag(vc.getContext(), TagCodes.getTag(87));
				// The request runs through an ActionTask. If a precondition fails, the error
				// message is shown as a toast and the loading indicator is closed.
				ActionTask task = new ActionTask(vc.getContext()) {
					@Override
					protected void onPreActionFail(Context context,
							int errorCode, String msg) {
						ToastUtils.show(context, msg);
						vc.loadStatusHide();
					}

					@Override
					protected void execute(Context context) {
						// doUpgrade starts its request asynchronously and returns at once, so the
						// hide on the next line runs before the upgrade result arrives.
						quickUserReg();
						vc.loadStatusHide();
					}
				};
				// The loading indicator is shown before the task starts. Both task paths hide it
				// again.
				vc.loadStatusShow(null);
				AccountActions.startRequest(vc.getContext(), task);
			}
		});

		txtAgreement.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				TagRecorder.onTag(vc.getContext(), TagCodes.getTag(68));
				// Only the first tap fetches the URL. Later taps reuse the cached value.
				if (!TextUtils.isEmpty(agreementUrl)) {
					WebActivity.show(vc.getContext(), null, agreementUrl);
				} else {
					AccountActions.fetchRegisterUrl(vc.getContext(), new ICallback<String>() {
						@Override
						public void onCallback(int resultCode, String message,
								String data) {
							// Any nonzero code or empty data falls back to the built-in agreement
							// URL, so the page always opens.
							if (resultCode == 0 && !TextUtils.isEmpty(data)) {
								agreementUrl = data;
							} else {
								agreementUrl = URL_BAIDU_AGREEMENT;
							}
							WebActivity.show(vc.getContext(), null,
									agreementUrl);
						}
					});
				}
			}
		});

		checkInput();
	}

	private void quickUserReg() {
		ActionTracker.getInstance(vc.getActivity()).track(
				"guest_up_bridetra_click");

		// The username is normalized by AccountUtils before validation. The password is passed on
		// exactly as typed.
		String username = AccountUtils.normalizeAccount(edtAccount.getEditableText()
				.toString());
		String pass = edtPass.getEditableText().toString();
		String strVerifyCode = edtVerifycode.getEditableText().toString();

		doUpgrade(username, pass);
	}

	/**
	 * Nothing happens when the account service has no captcha key. Otherwise the image is
	 * requested and the row shows a spinner while it loads.
	 */
	private void loadCaptchaImage() {

		String captchaKey = SapiAccountManager.getInstance().getAccountService()
				.getCaptchaKey();
		if (!TextUtils.isEmpty(captchaKey)) {
			SapiAccountManager.getInstance().getAccountService()
					.getCaptcha(new SapiCallback<GetCaptchaResult>() {
						@Override
						public void onSuccess(GetCaptchaResult result) {
							LogUtils.debug("PlatformSDK",
									"pass getCaptcha success");
							// Decodes the whole captchaImage byte array into a bitmap for the
							// image view.
							Bitmap bitmap = BitmapFactory.decodeByteArray(
									result.captchaImage, 0,
									result.captchaImage.length);
							imgVerifycode.setImageBitmap(bitmap);
						}

						@Override
						public void onFinish() {
							// onFinish stops the spinner whether the request succeeded or failed.
							setVerifyCodeLoading(false);
						}

						@Override
						public void onFailure(GetCaptchaResult result) {
							LogUtils.debug("PlatformSDK",
									"pass getCaptcha fail");
						}

						@Override
						public void onStart() {
							// A new captcha makes any code typed earlier invalid, so the field is
							// cleared as loading starts.
							setVerifyCodeLoading(true);
							edtVerifycode.setText("");
						}
					});
		}
	}

	private void checkInput() {
		// Leaves the register button enabled whatever the fields hold. The empty-field checks
		// happen in doUpgrade instead.
		btnRegister.setEnabled(true);
	}

	private void setVerifyCodeVisibility(boolean visible) {
		if (visible) {
			linVerifycode.setVisibility(View.VISIBLE);
		} else {
			linVerifycode.setVisibility(View.GONE);
		}
	}

	private void setVerifyCodeLoading(boolean loading) {
		// Swaps the captcha image for the spinner and back. The spinner's background must be an
		// AnimationDrawable, or the cast throws.
		if (loading) {
			imgVerifycode.setVisibility(View.INVISIBLE);
			imgVerifycodeLoading.setVisibility(View.VISIBLE);
			((AnimationDrawable) imgVerifycodeLoading.getBackground()).start();
		} else {
			imgVerifycode.setVisibility(View.VISIBLE);
			imgVerifycodeLoading.setVisibility(View.INVISIBLE);
			((AnimationDrawable) imgVerifycodeLoading.getBackground()).stop();
		}
	}

	protected void opStat(StatEvent stat) {
		if (opStatRequired) {
			opStatRequired = false;
		}
	}

	/**
	 * Returning false does not consume the event, so focus, typing and clicks on the attached
	 * views behave normally.
	 */
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		return false;
	}

	/**
	 * Inflates the layout again only if view is null. The constructor normally sets it already.
	 */
	public View getView() {
		if (view == null) {
			initView();
		}
		return view;
	}

	/**
	 * Checks the username first and then the password, showing a toast for the first empty one;
	 * for example an empty username with a filled password shows only the username error. The
	 * upgrade request starts only when both are set.
	 */
	public void doUpgrade(String username, String password) {
		if (TextUtils.isEmpty(username)) {
			ToastUtils.show(mContext, ResourceUtils.getStringId(
					mContext, "bdp_error_empty_username"));
		} else if (TextUtils.isEmpty(password)) {
			ToastUtils.show(mContext, ResourceUtils.getStringId(
					mContext, "bdp_error_empty_password"));
		} else {
			vc.loadStatusShow(ResourceUtils.getStringId(vc.getContext(),
					"bdp_dialog_loading_login"));
			AccountActions.upgradeGuestByNewBridetraUsername(vc.getContext(), username, password,
					new ICallback<Object>() {
						@Override
						public void onCallback(int resultCode, String message,
								Object data) {
							vc.loadStatusHide();
							// Code 0 is tracked as a success and forwarded. Code 95 opens the
							// forbidden-account screen and does not notify the listener. Any other
							// code is forwarded as it arrives.
							if (resultCode == 0) {
								ActionTracker
										.getInstance(vc.getActivity())
										.track("guest_up_bridetra_success");
								if (upgradeCallback != null) {
									upgradeCallback.onCallback(resultCode,
											message, data);
								}
							} else if (resultCode == 95) {
								// account is forbidden
								AccountForbiddenProcessor.showAccountForbidden(
										vc.getActivity(), message,
										new AccountCallback() {
											@Override
											public void onCallback() {
											}
										});
							} else {
								if (upgradeCallback != null) {
									upgradeCallback.onCallback(resultCode,
											message, data);
								}
							}
						}
					});
		}
	}
}
