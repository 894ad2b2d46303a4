/*
 * Runs the account registration screen: onCreateView inflates a layout by name and keeps its
 * widgets in fields, and onInitView wires their listeners. Each of the account, password and
 * captcha fields has a text watcher and a focus listener that show or hide its clear button, and
 * every edit reruns checkInput to decide whether the register button is enabled. Tapping register
 * checks the fields again, shows a loading state and hands an ActionTask to AccountActions. The
 * agreement link resolves its address once and caches it in agreementUrl. Captcha refreshes go
 * through SapiAccountManager and swap in a loading animation while the request runs.
 */
package com.baidu.platformsdk.account;

import android.app.Activity;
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
import com.baidu.platformsdk.action.ActionTask;
import com.baidu.platformsdk.action.AccountActions;
import com.baidu.platformsdk.analytics.TagRecorder;
import com.baidu.platformsdk.analytics.TagCodes;
import com.baidu.platformsdk.resource.ResourceUtils;
import com.baidu.platformsdk.controller.ViewController;
import com.baidu.platformsdk.controller.ViewControllerManager;
import com.baidu.platformsdk.utils.LogUtils;
import com.baidu.platformsdk.utils.ToastUtils;
import com.baidu.sapi2.SapiAccountManager;
import com.baidu.sapi2.callback.SapiCallback;
import com.baidu.sapi2.result.GetCaptchaResult;
import com.baidu.sapi2.utils.StatEvent;

/**
 * @desc 百度账户注册主界面的controller
 */
public class RegisterBaiduViewController extends ViewController implements View.OnTouchListener {

    /**
     * Fallback agreement address, used when fetchRegisterUrl reports a non-zero code or returns an
     * empty url.
     */
    private static final String URL_BAIDU_AGREEMENT = "http://wappass.baidu.com/passport/agreement";

    private TextView txtBack;
    private ImageView imgClose;

    private EditText edtAccount;
    private ImageView imgAccountDel;

    private EditText edtPass;
    private ImageView imgPassDel;
    private ImageView imgPasswordShow;

    private LinearLayout linVerifycode;
    private EditText edtVerifycode;
    private ImageView imgVerifycodeDel;
    private ImageView imgVerifycode;
    private ImageView imgVerifycodeLoading;
    private ImageView imgChangeVerifycode;

    private Button btnRegister;

    private TextView txtAgreement;

    /**
     * Tracks whether the password is shown as plain text; it starts true, so the first tap on
     * imgPasswordShow switches the field to masked input.
     */
    private boolean isPasswordShow = true;

    /**
     * One-shot flag that the first opStat call clears; every later call then does nothing.
     */
    private boolean opStatRequired = true;

    /**
     * Null until the first agreement tap resolves it, then holds either the fetched url or the
     * fallback, so later taps open the page without another request.
     */
    private String agreementUrl;

    /**
     * @param viewControllerManager
     * @desc 父类构造函数
     */
    public RegisterBaiduViewController(ViewControllerManager viewControllerManager) {
        super(viewControllerManager);
    }

    /**
     *
     * @param activity
     * @desc 创建视图，并返回根视图
     * @return
     */
    @Override
    protected View onCreateView(Activity activity) {

        // 先根据布局的id来填充，得到根视图
        View view = LayoutInflater.from(activity).inflate(ResourceUtils.getLayoutId(activity, "bdp_view_controller_account_register_baidu"), null);

        // 返回
        txtBack = (TextView) view.findViewById(ResourceUtils.getId(activity, "txtBack"));

        // 关闭
        imgClose = (ImageView) view.findViewById(ResourceUtils.getId(activity, "imgClose"));

        // 输入账号
        edtAccount = (EditText) view.findViewById(ResourceUtils.getId(activity, "edtAccount"));
        // 删除用户名
        imgAccountDel = (ImageView) view.findViewById(ResourceUtils.getId(activity, "imgAccountDel"));

        // 输入密码
        edtPass = (EditText) view.findViewById(ResourceUtils.getId(activity, "edtPass"));
        // 显示或者隐藏 删除密码
        imgPassDel = (ImageView) view.findViewById(ResourceUtils.getId(activity, "imgPassDel"));
        // 显示密码
        imgPasswordShow = (ImageView) view.findViewById(ResourceUtils.getId(getContext(), "imgPasswordShow"));

        // 线性布局验证码
        linVerifycode = (LinearLayout) view.findViewById(ResourceUtils.getId(activity, "linVerifycode"));
        // 输入验证码
        edtVerifycode = (EditText) view.findViewById(ResourceUtils.getId(activity, "edtVerifycode"));
        // 删除验证码
        imgVerifycodeDel = (ImageView) view.findViewById(ResourceUtils.getId(activity, "imgVerifycodeDel"));
        // 验证码图片
        imgVerifycode = (ImageView) view.findViewById(ResourceUtils.getId(activity, "imgVerifycode"));
        // 验证码加载图片
        imgVerifycodeLoading = (ImageView) view.findViewById(ResourceUtils.getId(activity, "imgVerifycodeLoading"));
        // 更换验证码
        imgChangeVerifycode = (ImageView) view.findViewById(ResourceUtils.getId(activity, "imgChangeVerifycode"));

        // Ids are resolved by name through ResourceUtils, so each name must match the layout; a
        // view that is not found leaves its field null, and onInitView then fails when it attaches
        // listeners to it.
        btnRegister = (Button) view.findViewById(ResourceUtils.getId(activity, "btnRegister"));

        txtAgreement = (TextView) view.findViewById(ResourceUtils.getId(activity, "txtAgreement"));

        // onInitView works on the fields assigned above, so this view must be created before the
        // listeners are wired.
        return view;

    }

    /**
     *
     * @param activity
     * @param root
     * @desc 初始化控件的视图（text，实现监听，绑定事件等）
     */
    @Override
    protected void onInitView(Activity activity, View root) {

        // 1. 返回上一层视图，没有上一层则关闭
        txtBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // 统计上报
                TagRecorder.onTag(getContext(), TagCodes.getTag(81));
                // showPrevious returning false means there was no earlier screen to go back to, so
                // the whole activity is finished instead.
                if (!showPrevious(null))
                    finishActivityFromController();
            }
        });

        // 2. 触发关闭事件
        imgClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 统计上报
                TagRecorder.onTag(getContext(), TagCodes.getTag(82));
                // Close always finishes the activity, whatever screens are stacked behind this
                // one.
                finishActivityFromController();
            }
        });

        // 存在一个账号输入框
        edtAccount.setOnTouchListener(this);
        edtAccount.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // The clear button shows only while the field has focus and holds text; for
                // example, tapping it calls setText(""), which reaches this watcher with length 0
                // and hides the button again.
                if (edtAccount.isFocused() && s.length() > 0) {
                    //显示删除按钮
                    imgAccountDel.setVisibility(View.VISIBLE);
                } else {
                    //隐藏删除按钮
                    imgAccountDel.setVisibility(View.GONE);
                }
                // Rerunning checkInput on every edit keeps the register button's state in step
                // with the current input.
                checkInput();
            }
        });

        // 账号框焦点变化时显示或隐藏删除按钮
        edtAccount.setOnFocusChangeListener(new View.OnFocusChangeListener() {

                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    // Complements the text watcher: the watcher reacts to edits, while this reacts
                    // to focus entering or leaving a field that already holds text, which fires no
                    // text change.
                    if (hasFocus && edtAccount.getText().length() > 0) {
                        //显示删除按钮
                        imgAccountDel.setVisibility(View.VISIBLE);
                    } else {
                        //隐藏删除按钮
                        imgAccountDel.setVisibility(View.GONE);
                    }
                }
            });

        // 提供用户账号的删除
        imgAccountDel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Clearing goes through setText, so the watcher fires, hides this button and
                    // reruns checkInput.
                    edtAccount.setText("");
                }
            });

        // The password field uses the same touch listener, watcher and focus pattern as the
        // account field.
        edtPass.setOnTouchListener(this);
        edtPass.addTextChangedListener(new TextWatcher() {

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void afterTextChanged(Editable s) {
                    //获取焦点，显示文本不为0
                    if (edtPass.isFocused() && s.length() > 0) {
                        imgPassDel.setVisibility(View.VISIBLE);
                    } else {
                        imgPassDel.setVisibility(View.GONE);
                    }
                    checkInput();
                }
            });

        // 密码框焦点变化时显示或隐藏删除按钮
        edtPass.setOnFocusChangeListener(new View.OnFocusChangeListener() {

                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    if (hasFocus && edtPass.getText().length() > 0) {
                        //显示删除按钮
                        imgPassDel.setVisibility(View.VISIBLE);
                    } else {
                        //隐藏删除按钮
                        imgPassDel.setVisibility(View.GONE);
                    }
                }
            });

        edtPass.setOnEditorActionListener(new TextView.OnEditorActionListener() {

                @Override
                public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                    // Any editor action, such as the keyboard's done key, only hides the soft
                    // keyboard.
                    getViewControllerManager().hideSoftInput();
                    // Returning true marks the action as handled, so the field does not also apply
                    // its default action, such as moving focus.
                    return true;
                }
            });

        // 删除密码
        imgPassDel.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    edtPass.setText("");
                }
            });

        // 切换密码的显示与隐藏
        imgPasswordShow.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    TagRecorder.onTag(getContext(), TagCodes.getTag(101));
                    // Branches on the current state: shown becomes masked, masked becomes shown,
                    // and the icon is swapped to match.
                    if (isPasswordShow) {

                        //隐藏密码
                        edtPass.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);

                        isPasswordShow = false;

                        // 查看图片
                        imgPasswordShow.setImageResource(ResourceUtils.getDrawableId(getContext(), "bdp_account_icon_pwd_hidden"));
                    } else {

                        //显示密码
                        edtPass.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);

                        isPasswordShow = true;

                        imgPasswordShow.setImageResource(ResourceUtils.getDrawableId(getContext(), "bdp_account_icon_pwd_shown"));
                    }
                    // Changing the input type can change the field's typeface, so it is reset to
                    // sans-serif after each switch to keep the font the same in both states.
                    edtPass.setTypeface(Typeface.SANS_SERIF);
                }
            });

        edtVerifycode.setOnTouchListener(this);
        edtVerifycode.addTextChangedListener(new TextWatcher() {

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void afterTextChanged(Editable s) {
                    // 这个应该是判断有没有输入内容
                    if (edtVerifycode.isFocused() && s.length() > 0) {
                        //显示删除按钮
                        imgVerifycodeDel.setVisibility(View.VISIBLE);
                    } else {
                        //隐藏删除按钮
                        imgVerifycodeDel.setVisibility(View.GONE);
                    }
                    // Captcha edits also rerun checkInput, which only requires a code while the
                    // captcha row is visible.
                    checkInput();
                }
            });

        // 验证码框焦点变化时显示或隐藏删除按钮
        edtVerifycode.setOnFocusChangeListener(new View.OnFocusChangeListener() {

                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    if (hasFocus && edtVerifycode.getText().length() > 0) {
                        //显示删除按钮
                        imgVerifycodeDel.setVisibility(View.VISIBLE);
                    } else {
                        //隐藏删除按钮
                        imgVerifycodeDel.setVisibility(View.GONE);
                    }
                }
            });

        // 验证码删除按钮
        imgVerifycodeDel.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Like the other clear buttons, this empties the field through setText, so the
                    // watcher hides the button and rechecks input.
                    edtVerifycode.setText("");
                }
            });

        // 更改验证码 带有统计上报
        imgChangeVerifycode.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // 存在页面统计
                    TagRecorder.onTag(getContext(), TagCodes.getTag(97));
                    // Refresh goes through loadCaptchaImage, which sends a request only when a
                    // captcha key exists.
                    loadCaptchaImage();
                }
            });

        // 注册按钮
        btnRegister.setOnTouchListener(this);

        // The checks below run in order, so only the first problem found is reported: empty
        // account, then empty password, then an empty code while the captcha row is visible.
        btnRegister.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Reads the current text of each field at click time, not values cached from the
                // watchers.
                String account = edtAccount.getEditableText().toString();

                String password = edtPass.getEditableText().toString();

                String verifycode = edtVerifycode.getEditableText().toString();

                if (TextUtils.isEmpty(account)) {

                    // 表单提示信息
                    ToastUtils.show(getContext(), ResourceUtils.getStringId(getContext(), "bdp_error_empty_username"));

                } else if (TextUtils.isEmpty(password)) {
                    // 表单提示信息
                    ToastUtils.show(getContext(), ResourceUtils.getStringId(getContext(), "bdp_error_empty_password"));

                } else if (linVerifycode.getVisibility() == View.VISIBLE && TextUtils.isEmpty(verifycode)) {
                    // 表单提示信息
                    ToastUtils.show(getContext(), ResourceUtils.getStringId(getContext(), "bdp_error_empty_verifycode"));
                } else {
                    // 统计上报
                    TagRecorder.onTag(getContext(), TagCodes.getTag(87));

                    // 百度账号 quick注册
                    ActionTask task = new ActionTask(getContext()) {

                        // When the request fails before execute runs, the failure message is shown
                        // and the loading state from loadStatusShow is removed.
                        @Override
                        protected void onPreActionFail(Context context, int code, String message) {

                            ToastUtils.show(context, message);
                            loadStatusHide();
                        }

                        @Override
                        protected void execute(Context context) {
                            quickUserReg();
                            // Hides the loading state after quickUserReg returns, so the spinner
                            // started before startRequest does not stay on screen.
                            loadStatusHide();
                        }
                    };

                    //开启加载
                    loadStatusShow(null);

                    //注册动作的请求
                    AccountActions.startRequest(getContext(), task);

                }

            }
        });

        // 显示注册协议
        txtAgreement.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // 统计上报
                TagRecorder.onTag(getContext(), TagCodes.getTag(68));
                // A cached address is opened directly; only the first tap, or a tap after the
                // cache is still empty, requests one from AccountActions.
                if (!TextUtils.isEmpty(agreementUrl)) {
                    WebActivity.show(getContext(), null, agreementUrl);
                } else {

                    // 根据接口的请求
                    AccountActions.fetchRegisterUrl(getContext(), new ICallback<String>() {

                        @Override
                        public void onCallback(int code, String msg, String url) {
                            // A usable result needs code 0 and a non-empty url; for example, code
                            // 0 with an empty url still falls back to the fixed address.
                            if (code == 0 && !TextUtils.isEmpty(url)) {
                                agreementUrl = url;
                            } else {
                                agreementUrl = URL_BAIDU_AGREEMENT;
                            }

                            // Opens the page in both branches, so a failed fetch still shows an
                            // agreement.
                            WebActivity.show(getContext(), null, agreementUrl);
                        }
                    });
                }
            }
        });

        // 验证输入
        checkInput();

    }

    private void quickUserReg() {
    }

    private void loadCaptchaImage() {
        // With an empty captcha key no request is sent and the current image and typed code stay
        // as they are.
        if (!TextUtils.isEmpty(SapiAccountManager.getInstance()
                .getAccountService().getCaptchaKey())) {

            SapiAccountManager.getInstance().getAccountService()
                    .getCaptcha(new SapiCallback<GetCaptchaResult>() {

                        @Override
                        public void onSuccess(GetCaptchaResult result) {
                            // log
                            LogUtils.debug("BaiduPlatformSDK", "pass getCaptcha success");

                            // bitmap
                            Bitmap bitmap = BitmapFactory.decodeByteArray(result.captchaImage, 0, result.captchaImage.length);
                            // Replaces the old captcha image with the bitmap decoded from the
                            // bytes in the result.
                            imgVerifycode.setImageBitmap(bitmap);

                        }

                        @Override
                        public void onFailure(GetCaptchaResult result) {
                            // log
                            LogUtils.debug("BaiduPlatformSDK", "pass getCaptcha fail");
                        }

                        // The loading animation replaces the image for the length of the request.
                        @Override
                        public void onStart() {
                            // UI
                            setVerifyCodeLoading(true);
                            // The typed code belonged to the old image, so it is cleared; this
                            // also triggers the captcha watcher and checkInput.
                            edtVerifycode.setText("");
                        }

                        // Restores the image view and stops the animation once the request has
                        // finished.
                        @Override
                        public void onFinish() {
                            // UI
                            setVerifyCodeLoading(false);
                        }
                    });

        }
    }

    /**
     * Builds the enable condition from the current text of all three fields; it only ever calls
     * setEnabled(true).
     */
    private void checkInput() {

        // 获取账号密码校验码等信息
        String account = edtAccount.getEditableText().toString();
        // Password length counts toward the condition below: at least six characters are needed.
        String password = edtPass.getEditableText().toString();
        // The captcha code matters only while linVerifycode is visible; for example, account "abc"
        // with password "12345" leaves the button untouched, while "123456" with the captcha row
        // gone enables it.
        String vercode = edtVerifycode.getEditableText().toString();

        // 账号、密码（至少6位）以及可见时的验证码都有值时，才启用注册按钮
        if (!TextUtils.isEmpty(account) && !TextUtils.isEmpty(password) && password.length() >= 6
                && (linVerifycode.getVisibility() != View.VISIBLE || !TextUtils.isEmpty(vercode))) {
            btnRegister.setEnabled(true);
        }
    }

    // 是否需要验证码，需要显示就显示，否则就隐藏
    private void setVerifyCodeVisibility(boolean vercodeRequired) {
        // GONE takes the row out of the layout, and both checkInput and the register click stop
        // requiring a code, since they test for VISIBLE.
        if (vercodeRequired) {
            linVerifycode.setVisibility(View.VISIBLE);
        } else {
            linVerifycode.setVisibility(View.GONE);
        }
    }

    // 根据验证码是否加载完毕进行几套逻辑
    private void setVerifyCodeLoading(boolean loading) {
        // Callers pass true when a captcha request starts and false when it finishes.
        if (loading) {
            // INVISIBLE keeps the image's space, so the layout does not shift while the spinner
            // takes its place.
            imgVerifycode.setVisibility(View.INVISIBLE);
            imgVerifycodeLoading.setVisibility(View.VISIBLE);

            ((AnimationDrawable) imgVerifycodeLoading.getBackground()).start();
        } else {
            // The loading view's background must be an AnimationDrawable, or the casts that start
            // and stop it throw.
            imgVerifycode.setVisibility(View.VISIBLE);
            imgVerifycodeLoading.setVisibility(View.INVISIBLE);

            ((AnimationDrawable) imgVerifycodeLoading.getBackground()).stop();
        }
    }

    protected void opStat(StatEvent statEvent) {
        // Only the first call passes this check; it clears the flag, so later calls skip the
        // block.
        if (opStatRequired) {
            opStatRequired = false;

        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Returning false leaves the touch unconsumed, so the fields and the button still get
        // focus, typing and clicks as usual.
        return false;
    }
}
