/*
 * Runs a phone-registration screen where the user types a number, requests an SMS code and submits
 * the number together with the code, with each action passed to the caller's ActionListener.
 * onCreateView binds the views and keeps the Activity in mContext. onInitView attaches watchers
 * that toggle the clear icons and keep btnReg enabled only while both fields hold text. No code is
 * requested until the user taps the button, and startCountdown and stopCountdown let the caller
 * lock that button for 60 seconds through the nested handler.
 */
package com.baidu.platformsdk.account;

import android.app.Activity;
import android.content.Context;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.baidu.platformsdk.account.util.TimerHandler;
import com.baidu.platformsdk.analytics.TagRecorder;
import com.baidu.platformsdk.analytics.TagCodes;
import com.baidu.platformsdk.resource.ResourceUtils;
import com.baidu.platformsdk.controller.ViewController;
import com.baidu.platformsdk.controller.ViewControllerManager;

public class DownlinkSmsViewController extends ViewController implements View.OnClickListener {
    /**
     * The phone and code strings are the raw field text and may be empty; this class does not
     * check them before calling.
     */
    public interface ActionListener {
        void actionVerifycode(String phoneNum);

        void actionReg(String phoneNum, String verifycode);

        void actionClose();
    }

    private ActionListener actionListener;

    /**
     * The Activity saved in onCreateView; it is null until then and is used by the phone watcher
     * to record a tag.
     */
    private Context mContext;
    private ImageView imgClose;
    private EditText edtPhone;
    private ImageView imgPhoneDel;
    private EditText edtVerifycode;
    private ImageView imgVerifycodeDel;
    private Button btnGetVerifycode;
    private Button btnReg;

    /**
     * Built in the constructor; its callbacks write to btnGetVerifycode, which exists only after
     * onCreateView.
     */
    private ResetVerifyCodeGettingHandler handler;

    /**
     * Stopping a running countdown first means every call starts over at 60 seconds.
     */
    public void startCountdown() {
        if (handler.isRunning()) {
            handler.stop();
        }
        handler.start();
    }

    /**
     * Does nothing when no countdown is running.
     */
    public void stopCountdown() {
        if (handler.isRunning()) {
            handler.stop();
        }
    }

    public DownlinkSmsViewController(ViewControllerManager manager, ActionListener actionListener) {
        super(manager);

        // Rejected early because onClick calls the listener without a null check.
        if (actionListener == null) {
            throw new IllegalArgumentException("actionListener can not be null");
        }
        this.actionListener = actionListener;
        handler = new ResetVerifyCodeGettingHandler(this);
    }

    @Override
    public boolean onBackPressed() {
        return true;
    }

    @Override
    protected View onCreateView(Activity activity) {
        TagRecorder.onTag(activity, TagCodes.getTag(59));
        mContext = activity;
        View view = LayoutInflater.from(activity).inflate(
                ResourceUtils.getLayoutId(activity, "bdp_view_controller_account_phonereg"), null);

        imgClose = (ImageView) view.findViewById(ResourceUtils.getId(activity, "imgClose"));
        edtPhone = (EditText) view.findViewById(ResourceUtils.getId(activity, "edtPhone"));
        imgPhoneDel = (ImageView) view.findViewById(ResourceUtils.getId(activity, "imgPhoneDel"));
        edtVerifycode = (EditText) view.findViewById(ResourceUtils.getId(activity, "edtVerifycode"));
        imgVerifycodeDel = (ImageView) view.findViewById(ResourceUtils.getId(activity, "imgVerifycodeDel"));
        btnGetVerifycode = (Button) view.findViewById(ResourceUtils.getId(activity, "btnGetVerifycode"));
        btnReg = (Button) view.findViewById(ResourceUtils.getId(activity, "btnReg"));
        return view;
    }

    @Override
    protected void onInitView(Activity activity, View view) {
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
                    // The tag is recorded only when the icon switches from INVISIBLE to visible,
                    // so typing more characters into a non-empty field does not record it again.
                    if (imgPhoneDel.getVisibility() == View.INVISIBLE) {
                        TagRecorder.onTag(mContext, TagCodes.getTag(77));
                    }
                    imgPhoneDel.setVisibility(View.VISIBLE);
                } else {
                    // INVISIBLE keeps the icon's space and also re-arms the one-time tag above.
                    imgPhoneDel.setVisibility(View.INVISIBLE);
                }
                checkInput();
            }
        });
        edtPhone.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus && edtPhone.getText().length() > 0) {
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
                    // This clear icon uses GONE, unlike the phone icon.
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
        imgPhoneDel.setOnClickListener(this);
        imgVerifycodeDel.setOnClickListener(this);
        btnGetVerifycode.setOnClickListener(this);
        btnReg.setOnClickListener(this);
        imgClose.setOnClickListener(this);
    }

    /**
     * Example: phone "1" with an empty code leaves btnReg disabled, and typing any code enables
     * it. Clearing either field disables it again.
     */
    private void checkInput() {
        String phoneNumber = edtPhone.getEditableText().toString();
        String verifycode = edtVerifycode.getEditableText().toString();
        if (TextUtils.isEmpty(phoneNumber)) {
            btnReg.setEnabled(false);
        } else if (TextUtils.isEmpty(verifycode)) {
            btnReg.setEnabled(false);
        } else {
            btnReg.setEnabled(true);
        }
    }

    @Override
    public void onClick(View v) {
        if (v == imgPhoneDel) {
            edtPhone.setText("");
        } else if (v == imgVerifycodeDel) {
            edtVerifycode.setText("");
        } else if (v == btnGetVerifycode) {
            // The number is sent even when empty; any validation is left to the listener.
            TagRecorder.onTag(getContext(), TagCodes.getTag(60));
            actionListener.actionVerifycode(edtPhone.getEditableText().toString());
        } else if (v == btnReg) {
            TagRecorder.onTag(getContext(), TagCodes.getTag(61));
            // checkInput only runs after an edit, so until then btnReg keeps the enabled state set
            // by the layout.
            actionListener.actionReg(edtPhone.getEditableText().toString(),
                    edtVerifycode.getEditableText().toString());
        } else if (v == imgClose) {
            TagRecorder.onTag(getContext(), TagCodes.getTag(102));
            actionListener.actionClose();
        }
    }

    /**
     * Counts down 60 seconds on the get-verifycode button before it can be used again.
     */
    private static class ResetVerifyCodeGettingHandler extends TimerHandler<DownlinkSmsViewController> {

        public ResetVerifyCodeGettingHandler(DownlinkSmsViewController controller) {
            super(controller);
        }

        /**
         * Shows the full 60 seconds and disables the button while the countdown runs.
         */
        @Override
        protected void onStart(DownlinkSmsViewController controller) {
            controller.btnGetVerifycode.setText(controller.getContext().getString(
                    ResourceUtils.getStringId(controller.getContext(), "bdp_account_phonereg_verifycode_getting"), 60));
            controller.btnGetVerifycode.setEnabled(false);
        }

        @Override
        protected void onProcess(DownlinkSmsViewController controller, int elapsedSeconds) {
            // Example: at 20 elapsed seconds the label shows 40; from 60 seconds on, or once the
            // activity is finishing, the handler stops instead of updating the label.
            if (elapsedSeconds >= 60 || controller.getActivity().isFinishing()) {
                stop();
            } else {
                controller.btnGetVerifycode.setText(controller.getContext().getString(
                        ResourceUtils.getStringId(controller.getContext(), "bdp_account_phonereg_verifycode_getting"),
                        60 - elapsedSeconds));
            }
        }

        @Override
        protected void onStop(DownlinkSmsViewController controller) {
            // setText with an int loads the string resource; re-enabling the button allows another
            // request.
            controller.btnGetVerifycode.setText(ResourceUtils.getStringId(controller.getContext(), "bdp_account_phonereg_verifycode_reget"));
            controller.btnGetVerifycode.setEnabled(true);
        }
    }
}
