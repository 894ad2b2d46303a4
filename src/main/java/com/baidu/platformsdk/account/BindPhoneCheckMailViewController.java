/*
 * One step of the phone-binding flow: the user proves control of their bound mailbox before going
 * on. "Get code" calls AccountActions.fetchSecurityInfo and disables the button. On success it
 * starts a 60-second countdown that relabels the button and restores it at the end, and it shows a
 * shortened form of the returned address. The code field shows a clear icon and enables Next only
 * when it holds text. Next submits the code through sendSecurityCode; on success
 * BindPhoneViewController opens with the email binding type and the code in its bundle.
 */
package com.baidu.platformsdk.account;

import android.app.Activity;
import android.os.Bundle;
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
import com.baidu.platformsdk.account.coder.SecurityInfo;
import com.baidu.platformsdk.account.util.TimerHandler;
import com.baidu.platformsdk.action.AccountActions;
import com.baidu.platformsdk.resource.ResourceUtils;
import com.baidu.platformsdk.controller.ViewController;
import com.baidu.platformsdk.controller.ViewControllerManager;
import com.baidu.platformsdk.utils.AccountUtils;
import com.baidu.platformsdk.utils.ToastUtils;

public class BindPhoneCheckMailViewController extends ViewController{

    public BindPhoneCheckMailViewController(ViewControllerManager viewControllerManager) {
        super(viewControllerManager);
    }

    /**
     * Stays null until a code fetch succeeds with security info. The mail-login link reads it from
     * then on.
     */
    private String mailAddress;
    /**
     * Captured when Next is tapped, then forwarded in the bundle once the server accepts it.
     */
    private String emailCode;
    private ImageView imgClose;
    private TextView txtDes;
    private LinearLayout linBindedMail;
    private TextView txtBindedMail;
    private TextView txtLoginMail;
    private Button btnGetVerifycode;
    private TextView txtSentTip;
    private EditText edtVerifycode;
    private ImageView imgVerifycodeDel;
    private Button btnNext;

    /**
     * Every listener in onInitView dereferences these fields, so all lookups must succeed here
     * first. IDs are resolved by resource name through ResourceUtils.
     */
    @Override
    protected View onCreateView(Activity context) {
        LayoutInflater inflater = LayoutInflater.from(context);
        View contentView = inflater.inflate(ResourceUtils.getLayoutId(getContext(), "bdp_view_controller_account_bind_phone_check_mail"), null);

        imgClose = (ImageView) contentView.findViewById(ResourceUtils.getId(getContext(), "imgClose"));
        txtDes = (TextView) contentView.findViewById(ResourceUtils.getId(getContext(), "txtDes"));
        linBindedMail = (LinearLayout) contentView.findViewById(ResourceUtils.getId(getContext(), "linBindedMail"));
        txtBindedMail = (TextView) contentView.findViewById(ResourceUtils.getId(getContext(), "txtBindedMail"));
        txtLoginMail = (TextView) contentView.findViewById(ResourceUtils.getId(getContext(), "txtLoginMail"));
        btnGetVerifycode = (Button) contentView.findViewById(ResourceUtils.getId(getContext(), "btnGetVerifycode"));
        txtSentTip = (TextView) contentView.findViewById(ResourceUtils.getId(getContext(), "txtSentTip"));
        edtVerifycode = (EditText) contentView.findViewById(ResourceUtils.getId(getContext(), "edtVerifycode"));
        imgVerifycodeDel = (ImageView) contentView.findViewById(ResourceUtils.getId(getContext(), "imgVerifycodeDel"));
        btnNext = (Button) contentView.findViewById(ResourceUtils.getId(getContext(), "btnNext"));

        return contentView;
    }

    @Override
    protected void onInitView(Activity activity, View contentView) {

        imgClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finishActivityFromController();
            }
        });

        txtLoginMail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Before any successful code fetch, mailAddress is still null. Whatever empty URL
                // comes back is replaced below.
                String mailUrl = AccountUtils.getMailLoginUrl(mailAddress);
                String title = getContext().getString(ResourceUtils.getStringId(getContext(), "bdp_account_bind_phone_check_mail_login"));
                if (TextUtils.isEmpty(mailUrl)) { // 如果是其它邮箱，则打开baidu.com
                    mailUrl = "http://www.baidu.com/";
                }
                WebActivity.show(getContext(), title, mailUrl);
            }
        });

        btnGetVerifycode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                doGetVerifycode();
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
                // The clear icon needs both focus and text. checkInput then keeps Next's enabled
                // state matching the field.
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
                // Applies the same visibility rule on focus changes, because the text watcher runs
                // only when the text changes.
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

        btnNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                emailCode = edtVerifycode.getText().toString();
                // Next is disabled while the field is empty, so this check is a second guard
                // against an empty code.
                if (TextUtils.isEmpty(emailCode)) {
                    ToastUtils.show(getContext(), ResourceUtils.getStringId(getContext(), "bdp_error_empty_verifycode"));
                    edtVerifycode.requestFocus();
                } else {
                    boolean isOK = AccountActions.sendSecurityCode(getContext(),
                            emailCode,
                            new ICallback<Void>() {
                                @Override
                                public void onCallback(int statusCode, String msg, Void data) {
                                    handleVerifyEmailCallback(statusCode, msg);
                                }
                            });
                    // The loading dialog appears only when the request was accepted.
                    // handleVerifyEmailCallback hides it again.
                    if (isOK) {
                        loadStatusShow(ResourceUtils.getStringId(getContext(), "bdp_dialog_loading_verify"));
                    }
                }
            }
        });

        // Sets Next's initial state: disabled while the field starts empty.
        checkInput();

        super.onInitView(activity, contentView);
    }

    /**
     * On success: the countdown starts, the sent tip appears and, when data is present, the masked
     * address replaces the description. On failure: the button is re-enabled with its normal label
     * and the message is toasted.
     */
    private void doGetVerifycode() {
        boolean isOK = AccountActions.fetchSecurityInfo(getContext(), new ICallback<SecurityInfo>() {
            @Override
            public void onCallback(int statusCode, String msg, SecurityInfo data) {
                if (statusCode == 0) {
                    ResetMailVerifyCodeGettingHandler timerHandler = new ResetMailVerifyCodeGettingHandler(BindPhoneCheckMailViewController.this);
                    timerHandler.start();
                    txtSentTip.setVisibility(View.VISIBLE);
                    if (data != null) {
                        mailAddress = data.getInfo();
                        txtBindedMail.setText(buildDisplayAddress(mailAddress));
                        linBindedMail.setVisibility(View.VISIBLE);
                        txtDes.setVisibility(View.GONE);
                    }
                } else {
                    btnGetVerifycode.setEnabled(true);
                    btnGetVerifycode.setText(ResourceUtils.getStringId(getContext(), "bdp_account_bind_phone_check_mail_verifycode_get"));
                    ToastUtils.show(getContext(), msg);
                }
            }
        });

        // The button is locked and relabelled only when the fetch was started. Otherwise the
        // token-invalid toast is shown and the button stays usable.
        if (isOK) {
            btnGetVerifycode.setEnabled(false);
            btnGetVerifycode.setText(ResourceUtils.getStringId(getContext(), "bdp_account_bind_phone_check_mail_verifycode_getting"));
        } else {
            ToastUtils.show(getContext(), ResourceUtils.getStringId(getContext(), "bdp_error_token_invalid"));
        }
    }

    /**
     * Shortens a long local part for display. With 8 characters before "@", the first 6 are kept,
     * followed by "...", "@" and the domain. A local part of 6 or fewer characters, or a string
     * without "@", is returned unchanged. Null or empty input yields "". split with limit 2 keeps
     * any later "@" inside the domain part.
     */
    private String buildDisplayAddress(String email) {
        StringBuffer sb = new StringBuffer();
        if (!TextUtils.isEmpty(email)) {
            String[] array = email.split("@", 2);
            if (array != null && array.length == 2) {
                if (array[0].length() > 6) {
                    sb.append(email.subSequence(0, 6)).append("...").append("@").append(array[1]);
                } else {
                    sb.append(email);
                }
            } else {
                sb.append(email);
            }
        }

        return sb.toString();
    }

    private void checkInput() {
        if (TextUtils.isEmpty(edtVerifycode.getText().toString())) {
            btnNext.setEnabled(false);
        } else {
            btnNext.setEnabled(true);
        }
    }

    /**
     * Always hides the loading dialog first. On success it reuses the controller's bundle when
     * there is one, adds the binding type and the code, and shows BindPhoneViewController. On
     * failure it only toasts the server message.
     */
    private void handleVerifyEmailCallback(int code, String message) {
        loadStatusHide();
        if (code == 0) {
            Bundle args = getBundle();
            if (args == null) {
                args = new Bundle();
            }
            args.putInt("bundle_key_binding_type",
                        BindPhoneViewController.BINDING_TYPE_BY_EMAIL
                        );
            args.putString("bundle_key_email_code", emailCode);
            showNextFromController(new BindPhoneViewController(getViewControllerManager()), args);
        } else {
            ToastUtils.show(getContext(), message);
        }
    }

    /**
     * Static, with the controller passed in as owner, so it holds no implicit outer reference. It
     * drives the 60-second resend countdown started in doGetVerifycode.
     */
    private static class ResetMailVerifyCodeGettingHandler extends TimerHandler<BindPhoneCheckMailViewController> {
        public ResetMailVerifyCodeGettingHandler(BindPhoneCheckMailViewController owner) {
            super(owner);
        }

        @Override
        protected void onStart(BindPhoneCheckMailViewController owner) {

        }

        @Override
        protected void onProcess(BindPhoneCheckMailViewController owner, int currentSecond) {
            // While currentSecond is below 60 the label shows the remaining seconds; for example,
            // 15 shows 45. Reaching 60, or the activity finishing, stops the timer.
            if (currentSecond < 60
                    && !owner.getActivity().isFinishing()) {
                String retryText = owner.getContext().getString(ResourceUtils.getStringId(owner.getContext(), "bdp_account_bind_phone_check_mail_verifycode_reget"), 60 - currentSecond);
                owner.btnGetVerifycode.setText(retryText);
            } else {
                stop();
            }
        }

        @Override
        protected void onStop(BindPhoneCheckMailViewController owner) {
            // Undoes the locking done in doGetVerifycode: the normal label returns, the button is
            // re-enabled and the sent tip is hidden.
            owner.btnGetVerifycode.setText(ResourceUtils.getStringId(owner.getContext(), "bdp_account_bind_phone_check_mail_verifycode_get"));
            owner.btnGetVerifycode.setEnabled(true);
            owner.txtSentTip.setVisibility(View.INVISIBLE);
        }
    }
}
