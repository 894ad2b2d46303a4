/*
 * Builds and drives a login form for account name and password. It inflates a layout, wires text,
 * focus and click listeners, and fills the form asynchronously from the list of accounts that
 * logged in before. A login click reuses the selected history entry's auto-login token when the
 * account name still matches and the password field still holds the placeholder made from that
 * name. Otherwise it sends the typed account and password. Results go to the conversion or upgrade
 * flows, or are shown as a toast. The selected passport and the password field's tag are the
 * shared state that links history selection to that choice; construct the controller, then call
 * getView to place the form.
 */
package com.baidu.platformsdk.account.controller;

import android.content.Context;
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
import com.baidu.platformsdk.WebActivity;
import com.baidu.platformsdk.account.BDPlatformPassport;
import com.baidu.platformsdk.account.LoginDKViewController;
import com.baidu.platformsdk.account.NotBaiduAccountConvert2BaiduFlow;
import com.baidu.platformsdk.account.UserUpgradeFlow;
import com.baidu.platformsdk.account.coder.LoginContext;
import com.baidu.platformsdk.account.coder.LoginUser;
import com.baidu.platformsdk.account.model.AccountHistoryListAdapter;
import com.baidu.platformsdk.action.AccountActions;
import com.baidu.platformsdk.analytics.AnalyticsTag;
import com.baidu.platformsdk.analytics.TagCodes;
import com.baidu.platformsdk.analytics.TagRecorder;
import com.baidu.platformsdk.controller.ViewController;
import com.baidu.platformsdk.protocol.crypto.Md5Hash;
import com.baidu.platformsdk.resource.ResourceUtils;
import com.baidu.platformsdk.utils.ToastUtils;
import com.baidu.platformsdk.utils.UrlUtils;

import java.util.List;

/**
 * 登录界面上的度咖账号登录控件。
 */
public class DkLoginController {
	/**
	 * Host controller that supplies the context, activity, loading indicator and view-controller
	 * manager; every listener reads it when its event fires.
	 */
	private ViewController viewController;
	private View rootView;
	/**
	 * Used in this class only as a focus target: it takes focus when the history dropdown opens,
	 * and its losing focus closes the dropdown.
	 */
	private EditText focusView;
	private EditText accountEdit;
	private ImageView accountClearIcon;
	private ImageView accountArrowIcon;
	private EditText passwordEdit;
	private ImageView passwordClearIcon;
	private TextView findPasswordView;
	private Button loginButton;
	private ImageView logoView;
	private LinearLayout historyLayout;
	private View accountLine;
	private View passwordLine;
	/**
	 * Set by the constructor; in this class it only picks between two branches, both of which hide
	 * the logo.
	 */
	private boolean upgradeFlag;
	/**
	 * History entry last filled into the form: the first loaded entry or the one clicked. It stays
	 * null until the history load delivers a non-empty list, and while null every login uses
	 * account and password.
	 */
	private BDPlatformPassport selectedPassport;
	/**
	 * Created only when the history load returns at least one passport; otherwise it stays null.
	 */
	private AccountHistoryListAdapter historyAdapter;

	/**
	 * Views are inflated and wired at once, so the listeners and the asynchronous history load
	 * start during construction, before getView is called.
	 */
	public DkLoginController(ViewController controller, boolean forUpgrade) {
		this.viewController = controller;
		this.upgradeFlag = forUpgrade;
		initViews();
	}

	private void initViews() {
		// Every view is found by resource name through ResourceUtils, so renaming a layout or id
		// resource must be mirrored in these strings.
		Context context = viewController.getContext();
		// 从XML中加载子控件
		rootView = LayoutInflater.from(context).inflate(ResourceUtils.getLayoutId(context, "bdp_controller_account_login_dk"), null);
		focusView = (EditText) rootView.findViewById(ResourceUtils.getId(context, "edtFocus"));
		accountEdit = (EditText) rootView.findViewById(ResourceUtils.getId(context, "edtAccount"));
		accountClearIcon = (ImageView) rootView.findViewById(ResourceUtils.getId(context, "imgAccountDel"));
		accountArrowIcon = (ImageView) rootView.findViewById(ResourceUtils.getId(context, "imgArrow"));
		passwordEdit = (EditText) rootView.findViewById(ResourceUtils.getId(context, "edtPass"));
		passwordClearIcon = (ImageView) rootView.findViewById(ResourceUtils.getId(context, "imgPassDel"));
		findPasswordView = (TextView) rootView.findViewById(ResourceUtils.getId(context, "txtFindPass"));
		loginButton = (Button) rootView.findViewById(ResourceUtils.getId(context, "btnLogin"));
		logoView = (ImageView) rootView.findViewById(ResourceUtils.getId(context, "imgLogo"));
		historyLayout = (LinearLayout) rootView.findViewById(ResourceUtils.getId(context, "linHistory"));
		accountLine = rootView.findViewById(ResourceUtils.getId(context, "line_account"));
		passwordLine = rootView.findViewById(ResourceUtils.getId(context, "line_pass"));
		// 绑定子控件的事件处理方案
		bindListeners();
	}

	/**
	 * 给相应的控件绑定事件处理代码
	 */
	private void bindListeners() {
		// input for accountEditText is changed
		accountEdit.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
			@Override
			public void afterTextChanged(Editable s) {
				// The clear icon shows only while the field is focused and non-empty; the focus
				// listener below applies the same rule, so text and focus events agree.
				if (accountEdit.isFocused() && s.length() > 0)
					accountClearIcon.setVisibility(View.VISIBLE);
				else
					accountClearIcon.setVisibility(View.INVISIBLE);

				updateLoginButton();
			}
		});

		// focus status of accountEditText is changed
		accountEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					// Highlights the underline while focused and restores the neutral colour on
					// blur; the password field does the same with its own line.
					accountLine.setBackgroundResource(ResourceUtils.getColorId(viewController.getContext(), "bdp_color_296cfe"));
				} else {
					accountLine.setBackgroundResource(ResourceUtils.getColorId(viewController.getContext(), "bdp_color_dfdfdf"));
				}
				if (hasFocus && accountEdit.getText().length() > 0)
					accountClearIcon.setVisibility(View.VISIBLE);
				else
					accountClearIcon.setVisibility(View.INVISIBLE);
			}
		});

		// the "Clear Account" icon in accountEditText is clicked
		accountClearIcon.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Clearing the account also clears the password, so a placeholder built from the
				// old name cannot be sent with a new one; the password watcher then drops the tag.
				accountEdit.setText("");
				passwordEdit.setText("");
			}
		});

		// the history dropdown loses focus and is closed
		focusView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				// Losing focus is how the dropdown closes; the arrow goes back to the unfold image
				// so it matches the hidden list.
				if (!hasFocus) {
					accountArrowIcon.setImageResource(ResourceUtils.getDrawableId(viewController.getContext(), "bdp_account_icon_unfold_selector"));
					historyLayout.setVisibility(View.GONE);
				}
			}
		});

		// the arrow icon in accountEditText toggles the history dropdown
		accountArrowIcon.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Toggles the dropdown. Opening it moves focus to focusView, so any later focus
				// change away from it closes the list through the listener above.
				if (historyLayout.getVisibility() == View.VISIBLE) {
					accountArrowIcon.setImageResource(ResourceUtils.getDrawableId(viewController.getContext(), "bdp_account_icon_unfold_selector"));
					historyLayout.setVisibility(View.GONE);
				} else {
					accountArrowIcon.setImageResource(ResourceUtils.getDrawableId(viewController.getContext(), "bdp_account_icon_fold_selector"));
					historyLayout.setVisibility(View.VISIBLE);
					focusView.requestFocus();
				}
			}
		});

		// input for edtPass is changed
		passwordEdit.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
			@Override
			public void afterTextChanged(Editable s) {
				if (passwordEdit.isFocused() && s.length() > 0)
					passwordClearIcon.setVisibility(View.VISIBLE);
				else
					passwordClearIcon.setVisibility(View.INVISIBLE);

				updateLoginButton();
				// Any change to the password text, including setText calls from this class, drops
				// the tag that marks the field as holding the placeholder. Code that sets the
				// placeholder must call setTag after setText, as the history handlers do, or the
				// tag would be wiped at once.
				passwordEdit.setTag(null);
			}
		});

		// focus status of edtPassword is changed
		passwordEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					passwordLine.setBackgroundResource(ResourceUtils.getColorId(viewController.getContext(), "bdp_color_296cfe"));
				} else {
					passwordLine.setBackgroundResource(ResourceUtils.getColorId(viewController.getContext(), "bdp_color_dfdfdf"));
				}
				if (hasFocus && passwordEdit.getText().length() > 0)
					passwordClearIcon.setVisibility(View.VISIBLE);
				else
					passwordClearIcon.setVisibility(View.INVISIBLE);
			}
		});

		// 处理清空已输入密码的按钮事件
		passwordClearIcon.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				passwordEdit.setText("");
			}
		});

		// 处理"找回密码"按钮事件
		findPasswordView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The loading indicator is shown before the asynchronous request, and the callback
				// hides it first whatever the outcome.
				viewController.loadStatusShow(null);
				AccountActions.fetchRetrievePasswordUrl(viewController.getContext(), 1, new ICallback<String>() {
					@Override
					public void onCallback(int result, String message, String returnValue) {
						viewController.loadStatusHide();
						// A non-empty URL opens in WebActivity under the find-password title;
						// otherwise the server message is toasted, or a default error string when
						// the message is empty.
						if (!TextUtils.isEmpty(returnValue)) {
							String viewTitle = viewController.getActivity().getString(ResourceUtils.getStringId(viewController.getActivity(), "bdp_account_login_find_pass"));
							WebActivity.show(viewController.getActivity(), viewTitle, UrlUtils.buildUrl(viewController.getContext(), returnValue));
						} else {
							if (TextUtils.isEmpty(message)) {
								ToastUtils.show(viewController.getContext(), ResourceUtils.getStringId(viewController.getContext(), "bdp_error_fail_get_address"));
							} else {
								ToastUtils.show(viewController.getContext(), message);
							}
						}
					}
				});
			}
		});

		// 处理登录按钮事件
		loginButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Both fields are read at click time. The empty checks reject blank input before
				// anything is logged or sent.
				final String username = accountEdit.getEditableText().toString();
				final String password = passwordEdit.getEditableText().toString();
				if (TextUtils.isEmpty(username)) {
					ToastUtils.show(viewController.getActivity(), ResourceUtils.getStringId(viewController.getActivity(), "bdp_error_empty_username"));
					return;
				}
				if (TextUtils.isEmpty(password)) {
					ToastUtils.show(viewController.getActivity(), ResourceUtils.getStringId(viewController.getActivity(), "bdp_error_empty_password"));
					return;
				}
				TagRecorder.onTag(viewController.getActivity(), TagCodes.getTag(10));
				viewController.loadStatusShow(ResourceUtils.getStringId(viewController.getContext(), "bdp_dialog_loading_login"));
				// The digest of the typed name is compared with the tag. For example, if a history
				// account is picked and the password is left untouched, the tag equals md5Hex of
				// that name and the token path runs. Typing any character into the password clears
				// the tag, so the typed text is sent instead.
				String passwordDigest = Md5Hash.md5Hex(username.getBytes());
				if (selectedPassport != null && username.equals(selectedPassport.getAccurateAccountName()) && passwordDigest.equals(passwordEdit.getTag())) {
					// 上次登录的账号
					// 如果username未改变，则使用token登录
					AccountActions.startAutoLoginToken(viewController.getContext(), username, selectedPassport.getAutoLoginToken(), new ICallback<Object>() {
						@Override
						public void onCallback(int result, String message, Object returnValue) {
							// Both outcomes are recorded under tag 204 with a success flag, and
							// loading is hidden before branching.
							TagRecorder.onTag(viewController.getContext(), AnalyticsTag.create(204).setSuccess(result == 0));
							viewController.loadStatusHide();
							// On result 0, returnValue is cast to LoginUser and handed to the
							// conversion flow.
							if (result == 0) {
								(new NotBaiduAccountConvert2BaiduFlow(viewController.getViewControllerManager(), (LoginUser) returnValue)).convert2Baidu();
							} else if (result == AccountActions.RESULT_CODE_36100 && returnValue instanceof LoginContext) {
								(new UserUpgradeFlow(viewController.getViewControllerManager(), (LoginContext) returnValue)).tipBaiduLogin();
							} else {
								// This result clears the placeholder and the stored auto-login
								// sign. The entry then no longer gets a placeholder when selected,
								// and the next attempt takes the password path.
								if (result == AccountActions.RESULT_CODE_36005) {
									passwordEdit.setText("");
									selectedPassport.getAutoLoginToken().setAutoLoginSign("");
								}
								ToastUtils.show(viewController.getContext(), message);
								// On any other failure the message is toasted and the host's
								// account list is refreshed.
								refreshAccountList();
							}
						}
					});
				} else {
					// 否则使用账号和密码登录
					AccountActions.startSecureLogin(viewController.getContext(), username, password, new ICallback<Object>() {
						@Override
						public void onCallback(int result, String message, Object returnValue) {
							TagRecorder.onTag(viewController.getContext(), AnalyticsTag.create(204).setSuccess(result == 0));
							viewController.loadStatusHide();
							// Password path: two upgrade codes lead to different prompts, and each
							// needs a LoginContext payload. Any other non-zero result falls
							// through to the toast.
							if (result == 0) {
								(new NotBaiduAccountConvert2BaiduFlow(viewController.getViewControllerManager(), (LoginUser) returnValue)).convert2Baidu();
							} else if (result == AccountActions.RESULT_CODE_34100 && returnValue instanceof LoginContext) {
								(new UserUpgradeFlow(viewController.getViewControllerManager(), (LoginContext) returnValue)).tipBaiduLogin();
							} else if (result == AccountActions.RESULT_CODE_34101 && returnValue instanceof LoginContext) {
								(new UserUpgradeFlow(viewController.getViewControllerManager(), (LoginContext) returnValue)).tipDKUserToUpgrade();
							} else {
								ToastUtils.show(viewController.getContext(), message);
								refreshAccountList();
							}
						}
					});
				}
			}
		});

		// LOGO在两种情况下都隐藏
		if (upgradeFlag)
			logoView.setVisibility(View.GONE);
		else
			logoView.setVisibility(View.GONE);

		// 读取所有登录过的帐号
		AccountActions.loadManualLoginPassports(viewController.getContext(), 1, new ICallback<List<BDPlatformPassport>>() {
			@Override
			public void onCallback(int result, String message, List<BDPlatformPassport> returnValue) {
				// The callback runs asynchronously. On failure or a null or empty list nothing
				// changes: historyAdapter stays null and the arrow keeps its layout visibility.
				if (result == 0 && returnValue != null && returnValue.size() > 0) {
					// The form is prefilled only when both fields are still empty, so a late
					// callback never overwrites user input; the first list entry is taken as the
					// most recent.
					if (TextUtils.isEmpty(accountEdit.getText()) && TextUtils.isEmpty(passwordEdit.getText())) {
						// 获取最后登录的帐号名和密码
						selectedPassport = returnValue.get(0);
						accountEdit.setText(selectedPassport.getAccurateAccountName());
						if (selectedPassport.getAutoLoginToken() != null && !TextUtils.isEmpty(selectedPassport.getAutoLoginToken().getAutoLoginSign())) {
							// 自动登录的账号才显示密码供使用者确认
							String passwordDigest = Md5Hash.md5Hex(selectedPassport.getAccurateAccountName().getBytes());
							// Shows the first 12 characters of the digest as a placeholder. The
							// tag is set after setText because the password watcher clears it on
							// every change.
							passwordEdit.setText(passwordDigest.substring(0, 12));
							passwordEdit.setTag(passwordDigest);
						} else {
							// 否则清空密码
							passwordEdit.setText("");
						}
					}
					// The adapter renders the passports into historyLayout and reports clicks,
					// deletions and running out of items through the listeners below.
					historyAdapter = new AccountHistoryListAdapter(viewController.getContext(), returnValue);
					historyAdapter.show(historyLayout, new AccountHistoryListAdapter.OnNoItemsListener() {
						@Override
						public void onNoItems() {
							// 没有历史记录时关闭下拉列表
							historyLayout.setVisibility(View.GONE);
							// When the list empties, the arrow is hidden and both fields are
							// cleared, so no stale account or placeholder remains.
							accountArrowIcon.setVisibility(View.GONE);
							accountEdit.setText("");
							passwordEdit.setText("");
						}
					});
					historyAdapter.setOnItemClickListener(new AccountHistoryListAdapter.OnItemClickListener() {
						@Override
						public void onItemClick(BDPlatformPassport passport) {
							// 点击后显示指定的账号
							selectedPassport = passport;
							// Setting the account text does not touch the tag; only the password
							// setText below clears it, after which the tag is set again for token
							// accounts.
							accountEdit.setText(passport.getAccurateAccountName());
							if (selectedPassport.getAutoLoginToken() != null && !TextUtils.isEmpty(selectedPassport.getAutoLoginToken().getAutoLoginSign())) {
								// 自动登录的账号才显示密码供使用者确认
								String passwordDigest = Md5Hash.md5Hex(passport.getAccurateAccountName().getBytes());
								passwordEdit.setText(passwordDigest.substring(0, 12));
								passwordEdit.setTag(passwordDigest);
							} else {
								// 否则清空密码
								passwordEdit.setText("");
							}
							// 点击后关闭下拉列表
							historyLayout.setVisibility(View.GONE);
							// Closes the dropdown the same way the arrow toggle does, keeping the
							// icon in step.
							accountArrowIcon.setImageResource(ResourceUtils.getDrawableId(viewController.getContext(), "bdp_account_icon_unfold_selector"));
						}
					});
					historyAdapter.setOnItemDeleteListener(new AccountHistoryListAdapter.OnItemDeleteListener() {
						@Override
						public void onItemDelete(BDPlatformPassport passport) {
							// Deleting the entry shown in the account field clears both fields.
							// selectedPassport is not reset, but the cleared tag sends the next
							// login down the password path.
							String username = accountEdit.getText().toString();
							if (passport.getAccurateAccountName().equals(username)) {
								accountEdit.setText("");
								passwordEdit.setText("");
							}
						}
					});
					// 如果没有登录过就不需要显示下拉的图标
					accountArrowIcon.setVisibility(View.VISIBLE);
				}
			}
		});

		// Initial call so the button reflects any text present at bind time; later updates arrive
		// through the two text watchers.
		updateLoginButton();
	}

	/**
	 * 更新登录按钮的状态
	 */
	private void updateLoginButton() {
		// 输入了账号和密码时启用登录按钮
		String account = accountEdit.getEditableText().toString();
		String password = passwordEdit.getEditableText().toString();
		// Only enables the button; no branch here disables it, and the click handler's empty
		// checks still reject blank input.
		if (!TextUtils.isEmpty(account) && !TextUtils.isEmpty(password))
			loginButton.setEnabled(true);
	}

	/**
	 * 刷新`系统内账号`列表，用于登录失败的情况
	 */
	private void refreshAccountList() {
		// Refreshes only when the host is a LoginDKViewController; other hosts skip this step.
		if (viewController instanceof LoginDKViewController) {
			((LoginDKViewController) viewController).refreshAdapter();
		}
	}

	/**
	 * 获取当前的View
	 */
	public View getView() {
		// initViews already ran in the constructor, so this rebuilds only if rootView is null; a
		// rebuild inflates a new layout, rebinds all listeners and starts the history load again.
		if (rootView == null) {
			initViews();
		}
		return rootView;
	}

}
