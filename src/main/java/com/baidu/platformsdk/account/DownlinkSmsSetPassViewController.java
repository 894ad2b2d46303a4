/*
 * Collects a phone number and a password, enables the confirm button only while both fields hold
 * text, and hands the typed values or a close request to the caller's ActionListener. onCreateView
 * inflates the layout and looks up every widget; onInitView then attaches the text, focus and
 * click handlers, so it depends on those fields already being set. Each field shows its clear icon
 * only while it is focused and non-empty, and the eye icon toggles the password between masked and
 * visible input.
 */
package com.baidu.platformsdk.account;

import android.app.Activity;
import android.graphics.Typeface;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.platformsdk.resource.ResourceUtils;
import com.baidu.platformsdk.controller.ViewController;
import com.baidu.platformsdk.controller.ViewControllerManager;

public class DownlinkSmsSetPassViewController extends ViewController implements View.OnClickListener {

    private ImageView imgClose;

    private EditText edtPhone;

    private ImageView imgPhoneDel;

    private EditText edtPassword;

    private ImageView imgPasswordDel;

    private ImageView imgPasswordShow;

    private Button btnOk;

    private TextView txtSkip;

    private ActionListener actionListener;

    /**
     * Starts true, so the first tap on the eye icon switches the field to masked input. The
     * field's starting input type comes from the layout, not from this flag.
     */
    private boolean isPasswordShow = true;

    /**
     * A null listener is rejected here, which lets onClick call actionListener without null
     * checks.
     */
    public DownlinkSmsSetPassViewController(ViewControllerManager manager, ActionListener listener) {
        super(manager);
        actionListener = listener;
        if (actionListener == null) {
            throw new IllegalArgumentException("actionListener can not be null");
        }
    }

    @Override
    protected View onCreateView(Activity activity) {
        // The layout and all ids are resolved by name through ResourceUtils, so these strings must
        // match the resource names exactly.
        View view = LayoutInflater.from(activity)
                .inflate(ResourceUtils.getLayoutId(activity, "bdp_view_controller_account_phonereg_set_pass"), null);

        imgClose = (ImageView) view.findViewById(ResourceUtils.getId(activity, "imgClose"));
        edtPhone = (EditText) view.findViewById(ResourceUtils.getId(activity, "edtPhone"));
        imgPhoneDel = (ImageView) view.findViewById(ResourceUtils.getId(activity, "imgPhoneDel"));
        edtPassword = (EditText) view.findViewById(ResourceUtils.getId(activity, "edtPassword"));
        imgPasswordDel = (ImageView) view.findViewById(ResourceUtils.getId(activity, "imgPasswordDel"));
        imgPasswordShow = (ImageView) view.findViewById(ResourceUtils.getId(activity, "imgPasswordShow"));
        btnOk = (Button) view.findViewById(ResourceUtils.getId(activity, "btnOk"));
        txtSkip = (TextView) view.findViewById(ResourceUtils.getId(activity, "txtSkip"));

        return view;
    }

    @Override
    protected void onInitView(Activity activity, View view) {
        edtPhone.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                // INVISIBLE rather than GONE keeps the icon's space in the layout. checkInput runs
                // on every edit, including the empty setText from the clear icon.
                if (edtPhone.isFocused() && editable.length() > 0) {
                    imgPhoneDel.setVisibility(View.VISIBLE);
                } else {
                    imgPhoneDel.setVisibility(View.INVISIBLE);
                }

                checkInput();
            }
        });
        // Covers focus moves that leave the text unchanged; for example, leaving a non-empty field
        // hides its clear icon.
        edtPhone.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                if (hasFocus && edtPhone.getText().length() > 0) {
                    imgPhoneDel.setVisibility(View.VISIBLE);
                } else {
                    imgPhoneDel.setVisibility(View.INVISIBLE);
                }
            }
        });

        edtPassword.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Mirrors the phone field: the icon needs both focus and at least one character,
                // and the button state is recomputed after each change.
                if (edtPassword.isFocused() && editable.length() > 0) {
                    imgPasswordDel.setVisibility(View.VISIBLE);
                } else {
                    imgPasswordDel.setVisibility(View.INVISIBLE);
                }

                checkInput();
            }
        });
        edtPassword.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                if (hasFocus && edtPassword.getText().length() > 0) {
                    imgPasswordDel.setVisibility(View.VISIBLE);
                } else {
                    imgPasswordDel.setVisibility(View.INVISIBLE);
                }
            }
        });

        // All six clickable views share one onClick, which tells them apart by reference identity.
        imgClose.setOnClickListener(this);
        imgPhoneDel.setOnClickListener(this);
        imgPasswordDel.setOnClickListener(this);
        imgPasswordShow.setOnClickListener(this);
        btnOk.setOnClickListener(this);
        txtSkip.setOnClickListener(this);
    }

    /**
     * actionSubmit receives the raw, untrimmed text of both fields. actionClose is reached from
     * both the close icon and the skip text.
     */
    public interface ActionListener {
        public void actionSubmit(String phone, String password);

        public void actionClose();
    }

    /**
     * Runs only from the two text watchers, so until the first edit the button keeps whatever
     * enabled state the layout gives it. TextUtils.isEmpty checks only length, so a phone of " "
     * and a password of "a" enable the button.
     */
    private void checkInput() {
        String phone = edtPhone.getEditableText().toString();
        String password = edtPassword.getEditableText().toString();

        if (TextUtils.isEmpty(phone)) {
            btnOk.setEnabled(false);
        } else if (TextUtils.isEmpty(password)) {
            btnOk.setEnabled(false);
        } else {
            btnOk.setEnabled(true);
        }
    }

    @Override
    public void onClick(View view) {
        if (view == imgClose) {
            actionListener.actionClose();
        } else if (view == imgPhoneDel) {
            // Setting empty text fires afterTextChanged, which hides this icon and disables the
            // confirm button.
            edtPhone.setText("");
        } else if (view == imgPasswordDel) {
            edtPassword.setText("");
        } else if (view == imgPasswordShow) {
            switchPasswordShowType();
        } else if (view == btnOk) {
            // No validation happens here beyond the non-empty rule that controls whether the
            // button is enabled.
            actionListener.actionSubmit(edtPhone.getEditableText().toString(), edtPassword.getEditableText().toString());
        } else if (view == txtSkip) {
            actionListener.actionClose();
        }
    }

    /**
     * Flips between the password and visible-password variations and keeps isPasswordShow and the
     * icon in step with the field.
     */
    private void switchPasswordShowType() {
        if (isPasswordShow) {
            edtPassword.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
            isPasswordShow = false;

            imgPasswordShow.setImageResource(ResourceUtils.getDrawableId(getContext(), "bdp_icon_password_unshow"));
        } else {
            edtPassword.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
            isPasswordShow = true;

            imgPasswordShow.setImageResource(ResourceUtils.getDrawableId(getContext(), "bdp_icon_password_show"));
        }

        // Switching to a password variation can give the EditText a monospace typeface, so
        // sans-serif is set again after each toggle to keep both modes looking alike.
        edtPassword.setTypeface(Typeface.SANS_SERIF);
    }
}
