/*
 * Runs a form that collects an account (phone number or email), a password and a verification
 * code, and passes them to a host-supplied listener for conversion. The get-code link asks the
 * listener to send a code. The host then reports the outcome through handleSendCodeCallback, which
 * records the account the code went to and starts a 60-step countdown handler. Every field edit
 * re-runs checkInput. It enables the complete button only when the typed account equals that
 * recorded account and the other two fields are non-empty. Editing the account stops any running
 * countdown.
 */
package com.baidu.platformsdk.account;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.platformsdk.WebActivity;
import com.baidu.platformsdk.account.util.TimerHandler;
import com.baidu.platformsdk.analytics.TagCodes;
import com.baidu.platformsdk.analytics.TagRecorder;
import com.baidu.platformsdk.resource.ResourceUtils;
import com.baidu.platformsdk.controller.ViewController;
import com.baidu.platformsdk.controller.ViewControllerManager;
import com.baidu.platformsdk.utils.AccountNameMask;
import com.baidu.platformsdk.utils.AccountUtils;
import com.baidu.platformsdk.utils.ToastUtils;

public class NotBaiduAccountConvert2BaiduViewController extends
		ViewController {
	private ImageView imgClose;
	private EditText edtAccount;
	private ImageView imgAccountDel;
	private EditText edtPassword;
	private ImageView imgPasswordDel;
	private ImageView imgPasswordShow;
	private EditText edtVerifycode;
	private ImageView imgVerifycodeDel;
	private TextView txtGetVerifycode;
	private TextView txtSentTip;
	private TextView txtLoginMail;
	private Button btnComplete;

	/**
	 * Normalized account that the last successfully sent code went to. It stays null until the
	 * first success, so the complete button cannot be enabled before a code has been sent.
	 */
	private String verifyAccount;
	/**
	 * Countdown for the current code request; a new instance is created on each successful send
	 * and is read by the account watcher to stop it early.
	 */
	private ResetVerifyCodeGettingHandler codeGettingHandler;
	/**
	 * May be null, in which case the get-code and complete taps do nothing.
	 */
	private OnConvert2BaiduActionListener listener;
	
	/**
	 * Starts false, so the first tap on the eye icon switches the password to visible text.
	 */
	private boolean isPasswordShow = false;
	
	/**
	 * The host does the actual work. A true from onGetVerifyCode means a request went out; its
	 * result must come back through handleSendCodeCallback. The return value of onConvert is not
	 * used here.
	 */
	public interface OnConvert2BaiduActionListener {
		public boolean onConvert(String account, String password, String verifyCode);
		public boolean onGetVerifyCode(String account);
	}

	public NotBaiduAccountConvert2BaiduViewController(
			ViewControllerManager viewControllerManager) {
		super(viewControllerManager);
	}

	@Override
	protected View onCreateView(Activity activity) {
		// Layout and view ids are looked up by name at runtime through ResourceUtils; the layout
		// is inflated with no parent.
		View view = LayoutInflater.from(activity).inflate(ResourceUtils.getLayoutId(
				getContext(), "bdp_view_controller_account_not_baidu_bind"),
				null);
		imgClose = (ImageView) view.findViewById(ResourceUtils.getId(
				getContext(), "imgClose"));
		edtAccount = (EditText) view.findViewById(ResourceUtils.getId(
				getContext(), "edtAccount"));
		imgAccountDel = (ImageView) view.findViewById(ResourceUtils
				.getId(getContext(), "imgAccountDel"));
		edtPassword = (EditText) view.findViewById(ResourceUtils.getId(
				getContext(), "edtPassword"));
		imgPasswordDel = (ImageView) view
				.findViewById(ResourceUtils.getId(getContext(),
						"imgPasswordDel"));
		imgPasswordShow = (ImageView) view.findViewById(ResourceUtils.getId(
				getContext(), "imgPasswordShow"));
		edtVerifycode = (EditText) view.findViewById(ResourceUtils.getId(getContext(),
				"edtVerifycode"));
		imgVerifycodeDel = (ImageView) view.findViewById(ResourceUtils.getId(
				getContext(), "imgVerifycodeDel"));
		txtGetVerifycode = (TextView) view.findViewById(ResourceUtils.getId(getContext(),
				"txtGetVerifycode"));
		txtSentTip = (TextView) view.findViewById(ResourceUtils.getId(getContext(),
				"txtSentTip"));
		txtLoginMail = (TextView) view
				.findViewById(ResourceUtils.getId(getContext(), "txtLoginMail"));
		btnComplete = (Button) view.findViewById(ResourceUtils.getId(getContext(),
				"btnComplete"));
		// Sets the complete button's text colour in code to opaque white.
		btnComplete.setTextColor(Color.parseColor("#ffffffff"));
		return view;
	}

	@Override
	protected void onInitView(final Activity activity, View view) {
		TagRecorder.onTag(activity, TagCodes.getTag(16));
		imgClose.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finishActivityFromController();
			}
		});
		edtAccount.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
			@Override
			public void afterTextChanged(Editable s) {
				// The clear icon shows only while the field is focused and non-empty; the focus
				// listener below covers focus changes with unchanged text.
				if (edtAccount.isFocused() && s.length() > 0) {
					imgAccountDel.setVisibility(View.VISIBLE);
				} else {
					imgAccountDel.setVisibility(View.INVISIBLE);
				}
				checkInput();

				// A changed account no longer matches verifyAccount, so checkInput has just
				// disabled completion. stop() also triggers onStop, which re-enables the get-code
				// link and hides the sent tip, so a code can be requested for the new account.
				if (null != codeGettingHandler && codeGettingHandler.isRunning()) {
					codeGettingHandler.stop();
				}
			}
		});
		edtAccount.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus && edtAccount.getText().length() > 0) {
					imgAccountDel.setVisibility(View.VISIBLE);
				} else {
					imgAccountDel.setVisibility(View.INVISIBLE);
				}
			}
		});
		imgAccountDel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				edtAccount.setText("");
			}
		});

		edtPassword.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
			@Override
			public void afterTextChanged(Editable s) {
				if (edtPassword.isFocused() && s.length() > 0) {
					imgPasswordDel.setVisibility(View.VISIBLE);
				} else {
					// Unlike the other two clear icons, this one uses GONE, so it releases its
					// layout space when hidden.
					imgPasswordDel.setVisibility(View.GONE);
				}
				checkInput();
			}
		});
		edtPassword.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus && edtPassword.getText().length() > 0) {
					imgPasswordDel.setVisibility(View.VISIBLE);
				} else {
					imgPasswordDel.setVisibility(View.GONE);
				}
			}
		});
		// Any editor action, whatever its id, only hides the keyboard; returning true consumes it
		// so no default action follows.
		edtPassword.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				getViewControllerManager().hideSoftInput();
				return true;
			}
		});
		imgPasswordDel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				edtPassword.setText("");
			}
		});
		
		imgPasswordShow.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (isPasswordShow) {
					edtPassword
							.setInputType(android.text.InputType.TYPE_CLASS_TEXT
									| android.text.InputType.TYPE_TEXT_VARIATION_PASSWORD);
					isPasswordShow = false;
					imgPasswordShow.setImageResource(ResourceUtils.getDrawableId(
							getContext(), "bdp_account_icon_pwd_hidden"));
				} else {
					edtPassword
							.setInputType(android.text.InputType.TYPE_CLASS_TEXT | android.text.InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
					isPasswordShow = true;
					imgPasswordShow.setImageResource(ResourceUtils.getDrawableId(
							getContext(), "bdp_account_icon_pwd_shown"));
				}
				// Changing the input type to a password variation can switch the font to
				// monospace, so the typeface is reset after each toggle to keep both modes in sans
				// serif.
				edtPassword.setTypeface(Typeface.SANS_SERIF);
			}
		});

		edtVerifycode.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
			@Override
			public void afterTextChanged(Editable s) {
				if (edtVerifycode.isFocused() && s.length() > 0) {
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
				if (hasFocus && edtVerifycode.getText().length() > 0) {
					imgVerifycodeDel.setVisibility(View.VISIBLE);
				} else {
					imgVerifycodeDel.setVisibility(View.INVISIBLE);
				}
			}
		});
		imgVerifycodeDel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				edtVerifycode.setText("");
			}
		});
		
		txtGetVerifycode.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				TagRecorder.onTag(activity, TagCodes.getTag(89));
				String account = AccountUtils.normalizeAccount(edtAccount.getText().toString());
				// The link is locked and shows its "getting" text only when the listener accepted
				// the request. It stays locked until handleSendCodeCallback reports a failure or
				// the countdown stops.
				if (null != listener && listener.onGetVerifyCode(account)) {
					txtGetVerifycode.setEnabled(false);
					txtGetVerifycode.setText(ResourceUtils.getStringId(getContext(), "bdp_account_visitor_bind_verifycode_getting"));
				}
			}
		});
		txtLoginMail.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				TagRecorder.onTag(activity, TagCodes.getTag(90));
				// The mail login page is derived from the account the code was actually sent to,
				// not from the current text. A fixed page is used when no URL can be derived.
				String loginURL = AccountUtils.getMailLoginUrl(verifyAccount);
				if (TextUtils.isEmpty(loginURL)) {
					loginURL = "http://www.baidu.com/";
				}
				WebActivity.show(getContext(), getContext().getString(
						ResourceUtils.getStringId(getContext(),
								"bdp_account_visitor_bind_login_mail")), loginURL);
			}
		});
		btnComplete.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				TagRecorder.onTag(activity, TagCodes.getTag(91));
				// Only the account is normalized; password and code go to the listener exactly as
				// typed.
				String acount = AccountUtils.normalizeAccount(edtAccount.getEditableText().toString());
				String password = edtPassword.getEditableText().toString();
				String verifycode = edtVerifycode.getEditableText().toString();
				if (null != listener) {
					listener.onConvert(acount, password, verifycode);
				}
			}
		});
		// Runs once at setup so the complete button starts disabled, since verifyAccount is still
		// null.
		checkInput();
		super.onInitView(activity, view);
	}

	private void checkInput() {
		String account = AccountUtils.normalizeAccount(edtAccount.getEditableText().toString());
		String password = edtPassword.getEditableText().toString();
		String verifycode = edtVerifycode.getEditableText().toString();
		if (!isAccountValid(account)) {
			btnComplete.setEnabled(false);
		} else if (TextUtils.isEmpty(password)) {
			btnComplete.setEnabled(false);
		} else if (TextUtils.isEmpty(verifycode)) {
			btnComplete.setEnabled(false);
		} else {
			btnComplete.setEnabled(true);
		}
	}

	/**
	 * A resultCode of 0 counts as success and any other value as failure. On failure, the link is
	 * restored and msg is shown as a toast. On success, account is stored without normalizing and
	 * later compared by equals against the normalized text, so callers should pass it in that same
	 * form.
	 */
	public void handleSendCodeCallback(int resultCode, String msg, boolean  isSMS, String account) {
		if (resultCode == 0) {
			// 发送成功
			verifyAccount = account;
			// Re-checked right after recording the account, so a form already filled in becomes
			// completable without another edit.
			checkInput();
			txtSentTip.setVisibility(View.VISIBLE);
			codeGettingHandler = new ResetVerifyCodeGettingHandler(this);
			codeGettingHandler.start();
			// After an SMS the mail-login link is hidden; after an email it is shown so the user
			// can open the mailbox.
			if (isSMS) {
				txtLoginMail.setVisibility(View.INVISIBLE);
				txtSentTip.setText(ResourceUtils.getStringId(getContext(), "bdp_account_visitor_bind_sent_tip_sms"));
			} else {
				txtLoginMail.setVisibility(View.VISIBLE);
				txtSentTip.setText(ResourceUtils.getStringId(getContext(), "bdp_account_visitor_bind_sent_tip_mail"));
			}
		} else {
			txtGetVerifycode.setEnabled(true);
			txtGetVerifycode.setText(ResourceUtils.getStringId(getContext(), "bdp_account_visitor_bind_verifycode_get"));
			ToastUtils.show(getContext(), msg);
		}
	}

	private boolean isAccountValid(String account) {
		// An empty account fails first. equals also fails while verifyAccount is null, and the
		// format check accepts only phone numbers or email addresses.
		return !TextUtils.isEmpty(account) && account.equals(verifyAccount) && (AccountNameMask.isPhoneNumber(account) || AccountUtils.isEmailAddress(account));
	}
	
	/**
	 * Drives the get-code link's countdown label; TimerHandler calls onProcess with a growing step
	 * count.
	 */
	private static class ResetVerifyCodeGettingHandler extends
			TimerHandler<NotBaiduAccountConvert2BaiduViewController> {

		public ResetVerifyCodeGettingHandler(
				NotBaiduAccountConvert2BaiduViewController target) {
			super(target);
		}
		@Override
		protected void onStart(NotBaiduAccountConvert2BaiduViewController target) {}
		@Override
		protected void onProcess(
				NotBaiduAccountConvert2BaiduViewController target, int process) {
			// Ends at step 60, or earlier if the activity is finishing, so a closing screen's
			// views stop being updated.
			if (process >= 60 || target.getActivity().isFinishing()) {
				stop();
			} else {
				// The label's format argument is the remaining steps; for example, at step 15 it
				// is given 45.
				target.txtGetVerifycode.setText(target.getContext().getString(
						ResourceUtils.getStringId(target.getContext(),
								"bdp_account_visitor_bind_verifycode_reget"),
						60 - process));
			}
		}
		@Override
		protected void onStop(NotBaiduAccountConvert2BaiduViewController target) {
			// Puts the link back to its initial text and state and removes the sent tip from the
			// layout.
			target.txtGetVerifycode.setText(ResourceUtils.getStringId(
					target.getContext(), "bdp_account_visitor_bind_verifycode_get"));
			target.txtGetVerifycode.setEnabled(true);
			target.txtSentTip.setVisibility(View.GONE);
		}
	}

	/**
	 * Must be set before the user taps the get-code link or the complete button, or those taps
	 * have no effect.
	 */
	public void setOnConvert2BaiduActionListener(OnConvert2BaiduActionListener listener) {
		this.listener = listener;
	}
}
