/*
 * Builds and runs a login panel. It inflates a layout and wires up the account and password
 * fields, a collapsible account-history list, a find-password link and a login button, reporting
 * progress through the owning ViewController's loading status and toasts. On construction it also
 * loads saved passports asynchronously; if both fields are still empty, it preselects the first
 * one and fills the password box with a placeholder whose full hash is kept as the field's tag. At
 * login, a typed account equal to the selected passport's name plus that intact tag leads to token
 * login; any other input leads to a password login. Each outcome branches into account conversion,
 * an upgrade prompt or an error toast followed by a list refresh.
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
import com.baidu.platformsdk.account.util.AccountCallback;
import com.baidu.platformsdk.account.util.AccountForbiddenProcessor;
import com.baidu.platformsdk.action.AccountActions;
import com.baidu.platformsdk.resource.ResourceUtils;
import com.baidu.platformsdk.controller.ViewController;
import com.baidu.platformsdk.protocol.crypto.Md5Hash;
import com.baidu.platformsdk.utils.ActionTracker;
import com.baidu.platformsdk.utils.ToastUtils;
import com.baidu.platformsdk.utils.UrlUtils;

import java.util.List;

public class LoginDKPanel {

    // The controller of this panel
    private ViewController viewController;
    /**
     * Read once while wiring listeners, to choose the logo's visibility.
     */
    private boolean showLogo;

    // Views
    private View rootView;
    /**
     * Receives focus when the history list is opened; its blur handler collapses the list and
     * resets the arrow icon.
     */
    private EditText focusCatcher;
    private EditText accountInput;
    private ImageView accountClearButton;
    private ImageView accountArrow;
    private EditText passwordInput;
    private ImageView passwordClearButton;
    private TextView findPasswordLink;
    private Button loginButton;
    private ImageView logoImage;
    private LinearLayout historyLayout;
    private View accountLine;
    private View passwordLine;

    /**
     * Passport from history, either the first saved one or a tapped row; null until history loads.
     * Token login is tried only while the typed account equals its accurate account name.
     */
    private BDPlatformPassport selectedPassport;
    /**
     * Created each time the history load returns a non-empty list; it renders rows into
     * historyLayout and reports clicks, deletions and emptiness back here.
     */
    private AccountHistoryListAdapter historyAdapter;

    /**
     * Views are inflated and listeners bound right away, so the controller must already supply a
     * context and getView normally returns this same tree.
     */
    public LoginDKPanel(ViewController controller, boolean showDkLogo) {

        viewController = controller;
        showLogo = showDkLogo;

        // initialize ui components
        initViews();
    }

    /**
     * Inflates with a null parent, so layout params come from whatever container later adds
     * getView(). Every view id is looked up by name through ResourceUtils rather than a generated
     * R field.
     */
    private void initViews() {

        Context context = viewController.getContext();
        rootView = LayoutInflater.from(context).inflate(
                ResourceUtils.getLayoutId(context, "bdp_controller_account_login_dk"), null);

        // Find views
        focusCatcher = (EditText) rootView.findViewById(ResourceUtils.getId(context, "edtFocus"));
        accountInput = (EditText) rootView.findViewById(ResourceUtils.getId(context, "edtAccount"));
        accountClearButton = (ImageView) rootView.findViewById(ResourceUtils.getId(context, "imgAccountDel"));
        accountArrow = (ImageView) rootView.findViewById(ResourceUtils.getId(context, "imgArrow"));
        passwordInput = (EditText) rootView.findViewById(ResourceUtils.getId(context, "edtPass"));
        passwordClearButton = (ImageView) rootView.findViewById(ResourceUtils.getId(context, "imgPassDel"));
        findPasswordLink = (TextView) rootView.findViewById(ResourceUtils.getId(context, "txtFindPass"));
        loginButton = (Button) rootView.findViewById(ResourceUtils.getId(context, "btnLogin"));
        logoImage = (ImageView) rootView.findViewById(ResourceUtils.getId(context, "imgLogo"));
        historyLayout = (LinearLayout) rootView.findViewById(ResourceUtils.getId(context, "linHistory"));
        accountLine = (View) rootView.findViewById(ResourceUtils.getId(context, "line_account"));
        passwordLine = (View) rootView.findViewById(ResourceUtils.getId(context, "line_pass"));
        
        // Bind views with event handler
        bindListeners();
    }

    /**
     * Besides wiring handlers, this starts the asynchronous history load and sets the initial
     * button state, so it runs once for every initViews call.
     */
    private void bindListeners() {

        // Listener for account input box
        accountInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start,
                    int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start,
                    int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            	// The clear button shows only while the field is focused and non-empty, so text
            	// filled in programmatically while unfocused keeps it hidden.
            	if(accountInput.isFocused() && s.length() > 0){
                	accountClearButton.setVisibility(View.VISIBLE);
                }else{
                	accountClearButton.setVisibility(View.INVISIBLE);
                }
                updateLoginButton();
            }
        });
        
        // Colours the underline by focus state and re-evaluates the clear button, since
        // afterTextChanged does not run when only focus changes.
        accountInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				
				if(hasFocus){
					accountLine.setBackgroundResource(ResourceUtils.getColorId(viewController.getContext(),"bdp_color_296cfe"));
				}else{
					accountLine.setBackgroundResource(ResourceUtils.getColorId(viewController.getContext(),"bdp_color_dfdfdf"));
				}
				
				if(hasFocus && accountInput.getText().length() > 0){
					accountClearButton.setVisibility(View.VISIBLE);
				}else{
					accountClearButton.setVisibility(View.INVISIBLE);
				}
			}
		});
        
        accountClearButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Clearing the account also clears the password, so a saved placeholder cannot
				// stay paired with another account; the password watcher then drops the tag.
				accountInput.setText("");
				passwordInput.setText("");
			}
		});
		
		// After the arrow opens the list, focus sits here; moving to any other field blurs it,
		// which collapses the history.
		focusCatcher.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (!hasFocus) {
					accountArrow.setImageResource(ResourceUtils.getDrawableId(viewController.getContext(), "bdp_account_icon_unfold_selector"));
					historyLayout.setVisibility(View.GONE);
				}
			}
		});
		
		accountArrow.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Toggles the list: visible goes to GONE with the unfold icon, otherwise it opens
				// with the fold icon.
				if (historyLayout.getVisibility() == View.VISIBLE) {
					accountArrow.setImageResource(ResourceUtils.getDrawableId(viewController.getContext(), "bdp_account_icon_unfold_selector"));
					historyLayout.setVisibility(View.GONE);
				} else {
					accountArrow.setImageResource(ResourceUtils.getDrawableId(viewController.getContext(), "bdp_account_icon_fold_selector"));
					historyLayout.setVisibility(View.VISIBLE);
					// Parking focus here arms the collapse-on-blur handled by the focusCatcher
					// listener above.
					focusCatcher.requestFocus();
				}
			}
		});

        // Listener for password input box
        passwordInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start,
                    int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start,
                    int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            	if(passwordInput.isFocused() && s.length() > 0){
                	passwordClearButton.setVisibility(View.VISIBLE);
                }else{
                	passwordClearButton.setVisibility(View.INVISIBLE);
                }
                updateLoginButton();
                // Any change to the password, including a programmatic setText, clears the tag,
                // which disables token login until a history fill sets the tag again.
                passwordInput.setTag(null);
            }
        });
        
        passwordInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				
				if(hasFocus){
					passwordLine.setBackgroundResource(ResourceUtils.getColorId(viewController.getContext(),"bdp_color_296cfe"));	
				}else{
					passwordLine.setBackgroundResource(ResourceUtils.getColorId(viewController.getContext(),"bdp_color_dfdfdf"));
				}
				
				if(hasFocus && passwordInput.getText().length() > 0){
					passwordClearButton.setVisibility(View.VISIBLE);
				}else{
					passwordClearButton.setVisibility(View.INVISIBLE);
				}
			}
		});
        
        passwordClearButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				passwordInput.setText("");
			}
		});

        // Listener for find password link
        findPasswordLink.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Show loading status
                viewController.loadStatusShow(null);
                
                // The loading indicator is shown before this request and hidden first in the
                // callback, whatever the outcome.
                AccountActions.fetchRetrievePasswordUrl(viewController.getContext(), 1, new ICallback<String>() {

                    @Override
                    public void onCallback(int code, String message, final String findpasswordUrl) {

                        // Dismiss loading status
                        viewController.loadStatusHide();

                        // A non-empty URL opens in WebActivity under the find-password title;
                        // otherwise the server message is toasted, with a generic string if that
                        // message is empty.
                        if (!TextUtils.isEmpty(findpasswordUrl)) {
                        	
                        	String title = viewController.getActivity().getString(ResourceUtils.getStringId(viewController.getActivity(), "bdp_account_login_find_pass"));
                        	WebActivity.show(viewController.getActivity(), title , UrlUtils.buildUrl(viewController.getContext(),findpasswordUrl));
                        	
                        } else if (TextUtils.isEmpty(message)) {
                            ToastUtils.show(viewController.getContext(),
                                    ResourceUtils.getStringId(viewController.getContext(), "bdp_error_fail_get_address"));
                        } else {
                            ToastUtils.show(viewController.getContext(), message);
                        }
                    }
                });
            }
        });

        // Listener for login button
        loginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Taken as typed, without trimming, so a lone space passes the empty checks below.
                final String account = accountInput.getEditableText().toString();
                final String password = passwordInput.getEditableText().toString();

                // The account is checked before the password, so only one toast shows per click.
                if (TextUtils.isEmpty(account)) {
                    ToastUtils.show(viewController.getActivity(),
                            ResourceUtils.getStringId(viewController.getActivity(), "bdp_error_empty_username"));
                } else if (TextUtils.isEmpty(password)) {
                    ToastUtils.show(viewController.getActivity(),
                            ResourceUtils.getStringId(viewController.getActivity(), "bdp_error_empty_password"));
                } else {

                	// login_bridetra_click
            		ActionTracker.getInstance(viewController.getActivity()).track("login_bridetra_click");
            		
                    // show loading status
                    viewController.loadStatusShow(ResourceUtils.getStringId(viewController.getContext(), "bdp_dialog_loading_login"));

                    // Hashes the account name, not the password: it equals the tag only while the
                    // field still holds the placeholder set for this account. Example: selecting a
                    // saved account shows the first 12 of the 32 hex chars and stores all 32 as
                    // tag; one keystroke nulls the tag and this click goes to password login.
                    String md5Password = Md5Hash.md5Hex(account.getBytes());
                    if ( selectedPassport != null &&
                    		account.equals(selectedPassport.getAccurateAccountName()) &&
                    		md5Password.equals(passwordInput.getTag()) ) {
                    	// Token login reuses the selected passport's saved auto-login token
                    	// instead of sending the placeholder text.
                    	AccountActions.startAutoLoginToken(viewController.getContext(), account, selectedPassport.getAutoLoginToken(), new ICallback<Object>() {
                    		@Override
                    		public void onCallback(int resultCode, String resultDesc, Object data) {
                    			
                    			// dismiss loading status
                    			viewController.loadStatusHide();
                    			
                    			// Code 0 is success; data is cast to LoginUser and handed to the
                    			// conversion flow.
                    			if (0 == resultCode) {
                    				// start baidu account convert flow
                    				NotBaiduAccountConvert2BaiduFlow flow = new NotBaiduAccountConvert2BaiduFlow(viewController.getViewControllerManager(), (LoginUser) data);
	                            	flow.convert2Baidu();
                    			} else if (AccountActions.RESULT_CODE_36100 == resultCode && data instanceof LoginContext) {
	                            	// ask the user to log in with a baidu account
	                            	UserUpgradeFlow flow = new UserUpgradeFlow(viewController.getViewControllerManager(), (LoginContext) data);
	                            	flow.tipBaiduLogin();
	                            } else {
	                            	
	                            	// For this code the placeholder is removed and the stored sign
	                            	// is blanked, so selecting this same passport object again
	                            	// leaves the password empty and the user must type one.
	                            	if (AccountActions.RESULT_CODE_36005 == resultCode) {
	                            		passwordInput.setText("");
		                            	selectedPassport.getAutoLoginToken().setAutoLoginSign("");
	                            	}
	                            	
		                            // show error
		                            ToastUtils.show(viewController.getContext(), resultDesc);
		                            
		                            // reload account list
		                            refreshAccountList();
                    			}
                    		}
                    	});
                    } else {
                    	
                        // send login request
                        AccountActions.startSecureLogin(viewController.getContext(), account, password, new ICallback<Object>() {

                            @Override
                            public void onCallback(int resultCode, String resultDesc, Object data) {

                                // dismiss loading status
                                viewController.loadStatusHide();

                                // On success two tracking events fire before the result is cast to
                                // LoginUser for the conversion flow.
                                if (0 == resultCode) {
                                	
                                	// login_bridetra_success
                            		ActionTracker.getInstance(viewController.getActivity()).track("login_bridetra_success");
                            		
                            		// login_success
                            		ActionTracker.getInstance(viewController.getActivity()).track("login_success");
                            		
                                	// start baidu account convert flow
                                	NotBaiduAccountConvert2BaiduFlow flow = new NotBaiduAccountConvert2BaiduFlow(viewController.getViewControllerManager(), (LoginUser) data);
                                	flow.convert2Baidu();
                                } else if (AccountActions.RESULT_CODE_34100 == resultCode && data instanceof LoginContext) {
                                	// ask the user to log in with a baidu account
                                	UserUpgradeFlow flow = new UserUpgradeFlow(viewController.getViewControllerManager(), (LoginContext) data);
                                	flow.tipBaiduLogin();
                                } else if (AccountActions.RESULT_CODE_34101 == resultCode && data instanceof LoginContext) {
                                	// ask the dk user to upgrade the account
                                	UserUpgradeFlow flow = new UserUpgradeFlow(viewController.getViewControllerManager(), (LoginContext) data);
                                	flow.tipDKUserToUpgrade();
                                } else if (95 == resultCode) {
                                	// Code 95 passes the server message to
                                	// AccountForbiddenProcessor with a no-op callback and, unlike
                                	// the final branch, neither toasts nor refreshes the list.
                                	AccountForbiddenProcessor.showAccountForbidden(
                                			viewController.getActivity(),
                                			resultDesc,
                                			new AccountCallback() {
												@Override
												public void onCallback() {
													// nothing to do
												}
											}
                                	);
                                } else {

                                    // show error
                                    ToastUtils.show(viewController.getContext(), resultDesc);

                                    // reload account list
                                    refreshAccountList();
                                }
                            }
                        });
                    }
                }
            }
        });

        // set logo
        if (showLogo) {
            logoImage.setVisibility(View.GONE);
        } else {
            logoImage.setVisibility(View.GONE);
        }

        // fetch dk account history
        AccountActions.loadManualLoginPassports(viewController.getContext(), 1, new ICallback<List<BDPlatformPassport>>() {
            @Override
            public void onCallback(int resultCode, String resultDesc, List<BDPlatformPassport> passports) {

                // History is applied only for a successful, non-empty result; in any other case
                // this callback changes nothing.
                if (0 == resultCode && passports != null && passports.size() > 0) {
                	
                	// Prefill happens only when both fields are empty, so text typed before the
                	// async result arrives is kept.
                	if (TextUtils.isEmpty(accountInput.getText()) && TextUtils.isEmpty(passwordInput.getText())) {
	                    // fill input as the latest account
	                	selectedPassport = passports.get(0);
	                    accountInput.setText(selectedPassport.getAccurateAccountName());
	                    // fill password input with a placeholder derived from the account name
	                    if (null != selectedPassport.getAutoLoginToken()
	                    		&& !TextUtils.isEmpty(selectedPassport.getAutoLoginToken().getAutoLoginSign())) {
	                    	// The placeholder comes from the account name; only its first 12 hex
	                    	// chars are displayed, while the full hash goes into the tag for the
	                    	// login check.
	                    	String md5Password = Md5Hash.md5Hex(selectedPassport.getAccurateAccountName().getBytes());
		                	// Order matters: setText fires the password watcher, which nulls the
		                	// tag, so setTag must follow it or the token-login comparison could
		                	// never match.
		                	passwordInput.setText(md5Password.substring(0, 12));
		                	passwordInput.setTag(md5Password);
	                    } else {
	                    	passwordInput.setText("");
	                    }
                	}

                    // set history adapter
                    historyAdapter = new AccountHistoryListAdapter(viewController.getContext(), passports);
                    // Runs when the adapter has no rows left, for example after the last one is
                    // deleted; it hides the list and arrow and empties both inputs.
                    historyAdapter.show(historyLayout, new AccountHistoryListAdapter.OnNoItemsListener() {
						@Override
						public void onNoItems() {
							historyLayout.setVisibility(View.GONE);
							accountArrow.setVisibility(View.GONE);
							accountInput.setText("");
							passwordInput.setText("");
						}
					});
                    // Repeats the prefill rules for a tapped row, but unconditionally, overwriting
                    // whatever was typed, then collapses the list.
                    historyAdapter.setOnItemClickListener(new AccountHistoryListAdapter.OnItemClickListener() {
						@Override
						public void onItemClick(BDPlatformPassport passport) {
							selectedPassport = passport;
							accountInput.setText(selectedPassport.getAccurateAccountName());
							if (null != selectedPassport.getAutoLoginToken()
		                    		&& !TextUtils.isEmpty(selectedPassport.getAutoLoginToken().getAutoLoginSign())) {
								// Same derivation as the initial prefill, with setTag again placed
								// after setText so the watcher does not erase it.
								String md5Password = Md5Hash.md5Hex(passport.getAccurateAccountName().getBytes());
			                	passwordInput.setText(md5Password.substring(0, 12));
			                	passwordInput.setTag(md5Password);
		                    } else {
		                    	passwordInput.setText("");
		                    }
							historyLayout.setVisibility(View.GONE);
							accountArrow.setImageResource(ResourceUtils.getDrawableId(viewController.getContext(), "bdp_account_icon_unfold_selector"));
						}
					});
                    historyAdapter.setOnItemDeleteListener(new AccountHistoryListAdapter.OnItemDeleteListener() {
						@Override
						public void onItemDelete(BDPlatformPassport passport) {
							// The deleted passport's name is compared exactly, case included, with
							// the typed account; other input is left alone.
							String inputedAccount = accountInput.getText().toString();
							
							// Clear the inputs when the deleted account is the one being shown
							if (passport.getAccurateAccountName().equals(inputedAccount)) {
								accountInput.setText("");
								passwordInput.setText("");
							}
						}
					});
                    
                    // The arrow is shown only here, once a non-empty history has been wired up.
                    accountArrow.setVisibility(View.VISIBLE);
                }
            }
        });

        // Update login button
        updateLoginButton();
    }

    /**
     * Always enables the button, whatever the fields hold; empty input is rejected by toasts in
     * the click handler instead.
     */
    private void updateLoginButton() {

        loginButton.setEnabled(true);
    }

    /**
     * Only a LoginDKViewController can reload the list; with any other controller this does
     * nothing.
     */
    private void refreshAccountList() {
        if (viewController instanceof LoginDKViewController) {
            ((LoginDKViewController) viewController).refreshAdapter();
        }
    }

    public View getView() {
        // The constructor already inflates, so this branch runs only if rootView is still null,
        // and it then also rebinds listeners and reloads history.
        if (rootView == null) {
            initViews();
        }
        return rootView;
    }
}
