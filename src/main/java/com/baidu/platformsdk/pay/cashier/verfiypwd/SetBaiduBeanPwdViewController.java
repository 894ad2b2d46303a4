/*
 * Drives a password-setting form in the pay flow. The header views take the password, with a
 * show/hide toggle and a 16-character cap; the body shows the current account name in a highlight
 * color; next and skip buttons hand off to the shared VerifyPwdController. Next trims and checks
 * the input (non-empty, 6 to 16 characters) before submitting, while skip goes straight to the
 * controller. Separate instances serve landscape and portrait, and the typed password and toggle
 * state are parked in the controller during an orientation change so the new instance can restore
 * them.
 */
package com.baidu.platformsdk.pay.cashier.verfiypwd;

import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.platformsdk.controller.ViewControllerManager;
import com.baidu.platformsdk.pay.controller.PayViewController;
import com.baidu.platformsdk.pay.model.PayTipUtils;
import com.baidu.platformsdk.resource.ResourceUtils;
import com.baidu.platformsdk.utils.ResStringUtils;

public class SetBaiduBeanPwdViewController extends PayViewController {
	private VerifyPwdController verifyPwdController;

	private TextView skipTipsText;
	private TextView accountTipsText;
	private TextView skipPwdTipsText;
	private EditText pwdInput;
	private CheckBox showPwdCheck;
	private Button nextButton;
	private Button skipButton;

	private View divider;

	public SetBaiduBeanPwdViewController(ViewControllerManager viewControllerManager, VerifyPwdController payController) {
		super(viewControllerManager, payController);
		// Kept as the concrete type so this view can call the password-specific methods, which the
		// base class does not expose.
		verifyPwdController = payController;
		setExtraLayoutId(ResourceUtils.getLayoutId(activity, "bdp_paycenter_layout_paymode_paypwd_tips"));
		setContentLayoutId(ResourceUtils.getLayoutId(activity, "bdp_paycenter_paycontent_set_verify_baidubean_pwd"));
	}

	@Override
	protected void onPrepareContent() {
	}

	@Override
	protected void onBindSections(ViewGroup bodyView, LinearLayout rootView) {
		skipTipsText = (TextView) bodyView.findViewById(ResourceUtils.getId(activity, "bdp_paycenter_tv_skip_verify_pwd_tips"));
		// divider is only looked up here but is used in onBindFooter, so sections must be bound
		// before the footer.
		divider = bodyView.findViewById(ResourceUtils.getId(activity, "bdp_divider"));

		// 修改文案颜色
		String skipTips = String.format(ResStringUtils.getString(activity, "bdp_paycenter_current_account"), verifyPwdController.getUserName());
		// The span runs from character 5 to the end of the formatted text, so the account-name
		// color covers everything after the template's first five characters.
		PayTipUtils.setColorSpan(skipTipsText, skipTips, ResStringUtils.getColor(activity, "bdp_color_account_name"), 5, skipTips.length());
	}

	@Override
	protected void onBindHeader(ViewGroup headerView) {
		accountTipsText = (TextView) headerView.findViewById(ResourceUtils.getId(activity, "bdp_paycenter_tv_account_tips"));
		pwdInput = (EditText) headerView.findViewById(ResourceUtils.getId(activity, "bdp_paycenter_et_pwd_input"));
		showPwdCheck = (CheckBox) headerView.findViewById(ResourceUtils.getId(activity, "bdp_paycenter_cb_show_pwd"));
		nextButton = (Button) headerView.findViewById(ResourceUtils.getId(activity, "bdp_paycenter_btn_next"));
		skipButton = (Button) headerView.findViewById(ResourceUtils.getId(activity, "bdp_paycenter_btn_skp"));
		skipPwdTipsText = (TextView) headerView.findViewById(ResourceUtils.getId(activity, "bdp_paycenter_tv_po_skip_verify_pwd_tips"));

		// Colors only the first five characters of the skip tip.
		PayTipUtils.setColorSpan(skipPwdTipsText, ResStringUtils.getString(activity, "bdp_paycenter_tips_skip_verify_pwd"),
				ResStringUtils.getColor(activity, "bdp_color_ff3300"), 0, 5);

		pwdInput.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// Caps input at 16 characters, the same upper bound isValidPwdLength accepts:
				// pasting 20 characters keeps the first 16 and moves the cursor to the end.
				// setText fires this watcher again, but the length is then exactly 16, so it
				// stops.
				if(s.toString().length() > 16){
					pwdInput.setText(s.toString().subSequence(0, 16));
					pwdInput.setSelection(16);
				}
			}
		});
	}

	@Override
	protected void onBindFooter(ViewGroup footView) {
		if (!isLandscape()) {
			// In portrait the divider is hidden but keeps its space, since INVISIBLE is used
			// rather than GONE.
			divider.setVisibility(View.INVISIBLE);
		}
	}

	@Override
	protected void onPostContent() {
		setTitle(ResStringUtils.getString(activity, "bdp_paycenter_tips_title_set_pwd"));
		accountTipsText.setText(ResStringUtils.getString(activity, "bdp_paycenter_tips_set_pwd_account_info"));
		pwdInput.setHint(ResStringUtils.getString(activity, "bdp_paycenter_tips_set_pwd"));
		pwdInput.setHintTextColor(ResStringUtils.getColor(activity, "bdp_color_text_hint"));
		showPwdCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener(){
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// Switching input type is what shows or masks the characters; both variants keep
				// TYPE_CLASS_TEXT.
				if(isChecked){
					SetBaiduBeanPwdViewController.this.pwdInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
				}else{
					SetBaiduBeanPwdViewController.this.pwdInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
				}
			}
		});
		OnBtnClickListener listener = new OnBtnClickListener();
		nextButton.setOnClickListener(listener);
		skipButton.setOnClickListener(listener);
		
		// Done after the listener is attached so that a state change here goes through it and
		// updates the input type.
		showPwdCheck.setChecked(true);
	}

	/**
	 * Shows a toast for the first rule that fails and returns false; for example, "abc" passes the
	 * empty check but fails the 6-to-16 length check.
	 */
	private boolean validatePwd(String pwd) {
		boolean validPwd = false;
		if (TextUtils.isEmpty(pwd)) {
			PayTipUtils.showLocalizedToast(activity, "bdp_paycenter_tips_input_pwd_null_error");
		} else if (!verifyPwdController.isValidPwdLength(pwd)) {
			PayTipUtils.showLocalizedToast(activity, "bdp_paycenter_tips_input_pwd_len_error");
		} else {
			validPwd = true;
		}
		return validPwd;
	}

	@Override
	protected int getLandscapeLayoutId() {
		return ResourceUtils.getLayoutId(activity, "bdp_paycenter_pay_body_landscape");
	}

	@Override
	protected int getPortraitLayoutId() {
		return ResourceUtils.getLayoutId(activity, "bdp_paycenter_pay_body");
	}
	
	@Override
	protected boolean shouldInterceptBack() {
		return true;
	}

	@Override
	protected void onEnterNewScreenOrientation() {
		super.onEnterNewScreenOrientation();
		// The fields stay null until the header is bound, so an unbound instance skips the
		// restore; the values come from the save made by the outgoing instance in
		// onExitOldScreenOrientation.
		if (pwdInput != null) {
			pwdInput.setText(verifyPwdController.getSavedPwd());
			showPwdCheck.setChecked(verifyPwdController.isShowPwd());
		}
	}

	@Override
	protected void onExitOldScreenOrientation() {
		super.onExitOldScreenOrientation();
		if (pwdInput != null) {
			// Stores the raw, untrimmed text and the toggle state in the shared controller, which
			// outlives this orientation-specific view.
			verifyPwdController.saveInput(pwdInput.getText().toString(), showPwdCheck.isChecked());
		}
	}

	private class OnBtnClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			doMoreClickLimit(v);
			
			if (v == nextButton) {
				// Trimmed before checking, so "  abcdef " is validated and submitted as "abcdef".
				String pwd = pwdInput.getText().toString().trim();
				if (validatePwd(pwd)) {
					verifyPwdController.submitBeanPwd(pwd);
				}
			} else if (v == skipButton) {
				verifyPwdController.skipSetPwd();
			}
		}
	}
}
