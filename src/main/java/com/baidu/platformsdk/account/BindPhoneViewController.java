/*
 * Drives a screen where the user binds a phone number to the account in one of three modes taken
 * from the launch arguments: plain, verified by an email code, or replacing an old phone verified
 * by its code. onResume stores the mode and the codes in fields, and onInitView wires the
 * listeners. The get-code and submit buttons each switch on that mode to pick the matching
 * AccountActions call. A successful code request starts a nested countdown handler that keeps the
 * resend button disabled, and editing the number stops it. A successful bind hands the masked
 * number and mode-specific texts to a success screen and reports result 0 to the activity
 * callback.
 */
package com.baidu.platformsdk.account;

import android.app.Activity;
import android.os.Bundle;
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

import com.baidu.platformsdk.ICallback;
import com.baidu.platformsdk.account.util.TimerHandler;
import com.baidu.platformsdk.action.AccountActions;
import com.baidu.platformsdk.analytics.BiRecorder;
import com.baidu.platformsdk.resource.ResourceUtils;
import com.baidu.platformsdk.controller.ViewController;
import com.baidu.platformsdk.controller.ViewControllerManager;
import com.baidu.platformsdk.utils.ActionTracker;
import com.baidu.platformsdk.utils.AccountNameMask;
import com.baidu.platformsdk.utils.ResStringUtils;
import com.baidu.platformsdk.utils.ToastUtils;

import java.util.Hashtable;

public class BindPhoneViewController extends ViewController {

    /**
     * Argument keys are read once, in onResume on creation. The old phone number is sent only on
     * submit, while the email code and the old-phone code are sent with both the code request and
     * the submit.
     */
    public static final String BUNDLE_KEY_BINDING_TYPE = "bundle_key_binding_type"; // int
    public static final String BUNDLE_KEY_EMAIL_CODE = "bundle_key_email_code"; // String
    public static final String BUNDLE_KEY_OLD_PHONE_NO = "bundle_key_old_phone_no"; // String
    public static final String BUNDLE_KEY_OLD_PHONE_CODE = "bundle_key_old_phone_code"; // String

    /**
     * Any other value matches no switch case in either button handler, so no action is called and
     * actionResult stays false.
     */
    public static final int BINDING_TYPE_NORMAL = 0;
    public static final int BINDING_TYPE_BY_EMAIL = 1;
    public static final int BINDING_TYPE_BY_PHONE = 2;

    /**
     * Stays BINDING_TYPE_NORMAL (0) when no arguments bundle is passed, because onResume reads the
     * bundle only when it is non-null.
     */
    private int bindingType;
    private String emailCode;
    private String oldPhoneNo;
    private String oldPhoneCode;

    private TextView txtTitle;
    private TextView txtBack;
    private ImageView imgClose;
    private TextView txtTip, txtNewTip;
    private EditText edtPhoneNo;
    private ImageView imgPhoneNoDel;
    private Button btnGetVerifycode;
    private TextView txtSentTip;
    private EditText edtVerifycode;
    private ImageView imgVerifycodeDel;
    private Button btnSubmit;

    /**
     * Null until the first successful code request. Each later success replaces it with a fresh
     * handler, and a change to the phone number stops it.
     */
    private ResetPhoneVerifyCodeGettingHandler codeGettingHandler;

    public BindPhoneViewController(ViewControllerManager manager) {
        super(manager);
    }

    @Override
    protected View onCreateView(Activity activity) {
        LayoutInflater inflater = LayoutInflater.from(activity);
        // The layout and every view id are resolved by name at runtime through ResourceUtils, so
        // these strings must match the resource names exactly.
        View container = inflater.inflate(ResourceUtils.getLayoutId(getContext(), "bdp_view_controller_account_bind_phone"), null);

        txtTitle = (TextView) container.findViewById(ResourceUtils.getId(getContext(), "txtTitle"));

        txtBack = (TextView) container.findViewById(ResourceUtils.getId(getContext(), "txtBack"));

        imgClose = (ImageView) container.findViewById(ResourceUtils.getId(getContext(), "imgClose"));

        txtTip = (TextView) container.findViewById(ResourceUtils.getId(getContext(), "txtTip"));

        edtPhoneNo = (EditText) container.findViewById(ResourceUtils.getId(getContext(), "edtPhoneNo"));
        imgPhoneNoDel = (ImageView) container.findViewById(ResourceUtils.getId(getContext(), "imgPhoneNoDel"));

        btnGetVerifycode = (Button) container.findViewById(ResourceUtils.getId(getContext(), "btnGetVerifycode"));
        txtSentTip = (TextView) container.findViewById(ResourceUtils.getId(getContext(), "txtSentTip"));

        edtVerifycode = (EditText) container.findViewById(ResourceUtils.getId(getContext(), "edtVerifycode"));
        imgVerifycodeDel = (ImageView) container.findViewById(ResourceUtils.getId(getContext(), "imgVerifycodeDel"));

        btnSubmit = (Button) container.findViewById(ResourceUtils.getId(getContext(), "btnSubmit"));

        txtNewTip = (TextView) container.findViewById(ResourceUtils.getId(getContext(), "txtNewTip"));

        return container;
    }

    @Override
    protected void onInitView(Activity activity, View container) {
        // Records the screen view in both analytics channels. The same pair of calls repeats for
        // close, send, submit and success, each with its own action name.
        Hashtable<String,String> biMap=new Hashtable<String, String>();
        biMap.put("actionname","bind_phone");
        BiRecorder.recordEvent("sdkvdetail",biMap);
        ActionTracker.getInstance(getActivity()).track("bind_phone");
        // The back link is shown only when canGoBack() allows it. Otherwise it is INVISIBLE rather
        // than GONE, so it still keeps its place in the layout.
        if (canGoBack()) {
            txtBack.setVisibility(View.VISIBLE);
            txtBack.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    showPrevious(null);
                }
            });
        } else {
            txtBack.setVisibility(View.INVISIBLE);
        }
        imgClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Hashtable<String, String> biMap = new Hashtable<String, String>();
                biMap.put("actionname","bind_phone_off");
                BiRecorder.recordEvent("sdkvdetail",biMap);
                ActionTracker.getInstance(getActivity()).track("bind_phone_off");
                // Close ends the whole hosting activity, not only this controller.
                finishActivityFromController();
            }
        });
        edtPhoneNo.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence cs, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence cs, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // The clear icon shows only while the field is focused and holds text. The focus
                // listener below applies the same rule when focus moves, so both listeners are
                // needed.
                if (edtPhoneNo.isFocused() && s.length() > 0) {
                    imgPhoneNoDel.setVisibility(View.VISIBLE);
                } else {
                    imgPhoneNoDel.setVisibility(View.INVISIBLE);
                }
                // Every edit re-evaluates whether submit may be enabled.
                checkInput();
                // 重置短信验证码获取状态
                if (codeGettingHandler != null && codeGettingHandler.isRunning()) {
                    codeGettingHandler.stop();
                }
            }
        });
        edtPhoneNo.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus && edtPhoneNo.getText().length() > 0) {
                    imgPhoneNoDel.setVisibility(View.VISIBLE);
                } else {
                    imgPhoneNoDel.setVisibility(View.INVISIBLE);
                }
            }
        });
        edtPhoneNo.setOnEditorActionListener(new TextView.OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Any editor action, such as Done, only hides the keyboard. Returning true
                // consumes the action.
                getViewControllerManager().hideSoftInput();
                return true;
            }
        });
        imgPhoneNoDel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // setText fires afterTextChanged above, which hides the icon, disables submit and
                // stops a running countdown.
                edtPhoneNo.setText("");
            }
        });

        btnGetVerifycode.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Hashtable<String, String> biMap = new Hashtable<String, String>();
                biMap.put("actionname", "bind_phone_send");
                BiRecorder.recordEvent("sdkvdetail", biMap);
                ActionTracker.getInstance(getActivity()).track("bind_phone_send");
                final String phoneNo = edtPhoneNo.getText().toString();
                // Only emptiness is checked; no format check happens before the request.
                if (TextUtils.isEmpty(phoneNo)) {
                    ToastUtils.show(getContext(), ResourceUtils.getStringId(getContext(), "bdp_error_empty_phone_no"));
                    edtPhoneNo.requestFocus();
                    return;
                }

                ICallback<Void> callback = new ICallback<Void>() {

                    @Override
                    public void onCallback(int resultCode, String resultDesc, Void result) {
                        // Code 0 means the code was sent: the sent tip appears and the countdown
                        // starts, and the button stays disabled until the countdown stops. Any
                        // other code re-enables the button with its normal label and toasts the
                        // returned message.
                        if (resultCode == 0) {
                            txtSentTip.setVisibility(View.VISIBLE);
                            codeGettingHandler = new ResetPhoneVerifyCodeGettingHandler(BindPhoneViewController.this);
                            codeGettingHandler.start();
                        } else {
                            btnGetVerifycode.setEnabled(true);
                            btnGetVerifycode.setText(ResourceUtils.getStringId(getContext(), "bdp_account_bind_phone_verifycode_get"));
                            ToastUtils.show(getContext(), resultDesc);
                        }
                    }
                };
                // False means the request was not started. That leads to the token-invalid toast
                // below and leaves the button enabled, and an unknown bindingType ends up the same
                // way.
                boolean actionResult = false;
                switch (bindingType) {
                    case BINDING_TYPE_NORMAL:
                        actionResult = AccountActions.sendBindPhoneCode(getContext(), phoneNo, callback);
                        break;
                    case BINDING_TYPE_BY_EMAIL:
                        actionResult = AccountActions.sendBindPhoneCodeByEmail(getContext(), phoneNo, emailCode, callback);
                        break;
                    case BINDING_TYPE_BY_PHONE:
                        actionResult = AccountActions.sendBindPhoneCodeByOldPhone(getContext(), phoneNo, oldPhoneCode, callback);
                        break;
                }
                // The button is disabled and relabelled before the callback arrives, so repeated
                // taps cannot start several requests.
                if (actionResult) {
                    btnGetVerifycode.setEnabled(false);
                    btnGetVerifycode.setText(ResourceUtils.getStringId(getContext(), "bdp_account_bind_phone_verifycode_getting"));
                } else {
                    ToastUtils.show(getContext(), ResourceUtils.getStringId(getContext(), "bdp_error_token_invalid"));
                }
            }
        });

        // Same show-icon rule as the phone field, but editing the code does not touch the
        // countdown.
        edtVerifycode.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence cs, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence cs, int start, int count, int after) {

            }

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

        btnSubmit.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Hashtable<String, String> biMap = new Hashtable<String, String>();
                biMap.put("actionname", "bind_login_phone_click");
                BiRecorder.recordEvent("sdkvdetail", biMap);
                ActionTracker.getInstance(getActivity()).track("bind_login_phone_click");
                // checkInput enables submit only when both fields are non-empty, so this handler
                // does no further check.
                final String phoneNo = edtPhoneNo.getText().toString();
                String code = edtVerifycode.getText().toString();

                ICallback<Void> callback = new ICallback<Void>() {

                    @Override
                    public void onCallback(int resultCode, String resultDesc, Void result) {
                        handleBindCallback(resultCode, resultDesc, phoneNo);
                    }
                };
                boolean actionResult = false;
                switch (bindingType) {
                    case BINDING_TYPE_NORMAL:
                        actionResult = AccountActions.sendBindPhone(getContext(), phoneNo, code, callback);
                        break;
                    case BINDING_TYPE_BY_EMAIL:
                        actionResult = AccountActions.sendBindPhoneByEmail(getContext(), phoneNo, code, emailCode, callback);
                        break;
                    case BINDING_TYPE_BY_PHONE:
                        actionResult = AccountActions.sendBindPhoneByOldPhone(getContext(), phoneNo, code, oldPhoneNo, oldPhoneCode, callback);
                        break;
                }
                // The loading dialog opens only when the request started, and handleBindCallback
                // hides it whatever the result. A false result gives no feedback at all.
                if (actionResult) {
                    loadStatusShow(ResourceUtils.getStringId(getContext(), "bdp_dialog_loading_bind"));
                }
            }
        });

        // Run once at setup so that submit starts disabled when either field is empty.
        checkInput();

        super.onInitView(activity, container);
    }

    @Override
    protected void onResume(boolean isForCreate, Bundle arguments) {
        // Arguments are applied only on the first resume. Later resumes keep the mode and codes
        // already stored.
        if (isForCreate) {
            if (arguments != null) {
                bindingType = arguments.getInt(BUNDLE_KEY_BINDING_TYPE, BINDING_TYPE_NORMAL);
                emailCode = arguments.getString(BUNDLE_KEY_EMAIL_CODE);
                oldPhoneNo = arguments.getString(BUNDLE_KEY_OLD_PHONE_NO);
                oldPhoneCode = arguments.getString(BUNDLE_KEY_OLD_PHONE_CODE);

                // The normal and email modes share the same title and tip. The old-phone mode uses
                // the new-number title and shows txtNewTip instead of txtTip. An unknown mode
                // leaves the layout's defaults in place.
                switch (bindingType) {
                    case BINDING_TYPE_NORMAL:
                        txtTitle.setText(ResourceUtils.getStringId(getContext(), "bdp_account_bind_phone_title"));
                        txtTip.setVisibility(View.VISIBLE);
                        txtNewTip.setVisibility(View.GONE);
                        break;
                    case BINDING_TYPE_BY_EMAIL:
                        txtTitle.setText(ResourceUtils.getStringId(getContext(), "bdp_account_bind_phone_title"));
                        txtTip.setVisibility(View.VISIBLE);
                        txtNewTip.setVisibility(View.GONE);
                        break;
                    case BINDING_TYPE_BY_PHONE:
                        txtTitle.setText(ResourceUtils.getStringId(getContext(), "bdp_account_bind_phone_new_title"));
                        txtTip.setVisibility(View.GONE);
                        txtNewTip.setVisibility(View.VISIBLE);
                        break;
                }
            }
        }
        super.onResume(isForCreate, arguments);
    }

    private void handleBindCallback(int resultCode, String resultDesc, String phoneNo) {
        // Hidden first so the loading dialog closes on both success and failure.
        loadStatusHide();
        if (resultCode == 0) {
            Hashtable<String, String> biMap = new Hashtable<String, String>();
            biMap.put("actionname", "bind_success");
            BiRecorder.recordEvent("sdkvdetail", biMap);
            ActionTracker.getInstance(getActivity()).track("bind_success");

            String title, tip, remark;

            // Picks resource names, not ids. The default branch matches the normal mode, so an
            // unknown bindingType still gets valid texts.
            switch (bindingType) {
                case BINDING_TYPE_NORMAL:
                    title = "bdp_account_bind_phone_title";
                    tip = "bdp_account_bind_phone_success_tip";
                    remark = "bdp_account_bind_phone_success_remark";
                    break;
                case BINDING_TYPE_BY_EMAIL:
                    title = "bdp_account_bind_phone_title";
                    tip = "bdp_account_bind_phone_success_tip";
                    remark = "bdp_account_bind_phone_success_remark";
                    break;
                case BINDING_TYPE_BY_PHONE:
                    title = "bdp_account_bind_phone_new_title";
                    tip = "bdp_account_bind_phone_check_phone_success_tip";
                    remark = "bdp_account_bind_phone_check_phone_success_remark";
                    break;
                default:
                    title = "bdp_account_bind_phone_title";
                    tip = "bdp_account_bind_phone_success_tip";
                    remark = "bdp_account_bind_phone_success_remark";
                    break;
            }

            // Reuses this controller's own bundle when it has one. The success screen then gets
            // its existing entries plus the four keys below, which overwrite any entries with the
            // same names.
            Bundle args = getBundle();
            if (args == null) {
                args = new Bundle();
            }

            args.putString("bundle_key_title",
                           getContext().getString(ResourceUtils.getStringId(getContext(), title)));
            // Only the displayed account is masked, when AccountNameMask.needsMask says so. The
            // raw number is not put in the bundle.
            args.putString("bundle_key_account",
                           AccountNameMask.needsMask(phoneNo) ? AccountNameMask.mask(phoneNo) : phoneNo);
            args.putString("bundle_key_tip",
                           getContext().getString(ResourceUtils.getStringId(getContext(), tip)));
            args.putString("bundle_key_remark",
                           getContext().getString(ResourceUtils.getStringId(getContext(), remark)));
            showNextWithoutStackFromController(new SuccessTipViewController(getViewControllerManager()), args);
            // Result 0, with the localized success text, is reported to the activity after the
            // success screen is shown.
            setActivityCallbackResult(0, ResStringUtils.getString(getContext(), "bdp_success"), null);
        } else {
            // On failure the form stays as it is, so the user can correct the code and submit
            // again.
            ToastUtils.show(getContext(), resultDesc);
        }
    }

    /**
     * Submit is enabled only when both fields are non-empty. Whitespace counts as content, because
     * TextUtils.isEmpty does not trim.
     */
    private void checkInput() {
        String phoneNo = edtPhoneNo.getText().toString();
        String code = edtVerifycode.getText().toString();
        if (TextUtils.isEmpty(phoneNo)) {
            btnSubmit.setEnabled(false);
            return;
        }
        if (TextUtils.isEmpty(code)) {
            btnSubmit.setEnabled(false);
            return;
        }
        btnSubmit.setEnabled(true);
    }

    /**
     * Countdown bound to the controller through TimerHandler's owner. Being static, it reaches the
     * views only through the owner passed into each hook.
     */
    private static class ResetPhoneVerifyCodeGettingHandler extends TimerHandler<BindPhoneViewController> {

        public ResetPhoneVerifyCodeGettingHandler(BindPhoneViewController owner) {
            super(owner);
        }

        @Override
        protected void onStart(BindPhoneViewController owner) {

        }

        @Override
        protected void onProcess(BindPhoneViewController owner, int count) {
            // Stops once count reaches 60 or the activity is finishing. Otherwise the button shows
            // 60 - count through the format string; for example, count 15 shows 45.
            if (count >= 60 || owner.getActivity().isFinishing()) {
                stop();
                return;
            }
            owner.btnGetVerifycode.setText(owner.getContext()
                                           .getString(ResourceUtils.getStringId(owner.getContext(), "bdp_account_bind_phone_verifycode_reget"),
                                                      60 - count));
        }

        @Override
        protected void onStop(BindPhoneViewController owner) {
            // Restores the idle state: normal label, button enabled again and the sent tip
            // removed.
            owner.btnGetVerifycode.setText(ResourceUtils.getStringId(owner.getContext(), "bdp_account_bind_phone_verifycode_get"));
            owner.btnGetVerifycode.setEnabled(true);
            owner.txtSentTip.setVisibility(View.GONE);
        }
    }

}
