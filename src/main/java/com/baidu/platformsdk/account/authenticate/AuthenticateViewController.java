/*
 * Collects a real name and an ID number, checks their format, and passes them to the listener's
 * onSubmit. Text watchers keep the submit button enabled only while both fields hold text, and
 * they show a clear icon for the field being edited. Optional HTML tips are rebuilt so that each
 * link opens WebActivity and records a tag. Closing by icon or back key calls onClose; the close
 * icon also returns to the previous screen itself.
 */
package com.baidu.platformsdk.account.authenticate;

import android.app.Activity;
import android.content.Context;
import android.text.Editable;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.URLSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.platformsdk.WebActivity;
import com.baidu.platformsdk.analytics.TagCodes;
import com.baidu.platformsdk.analytics.TagRecorder;
import com.baidu.platformsdk.controller.ViewController;
import com.baidu.platformsdk.controller.ViewControllerManager;
import com.baidu.platformsdk.resource.ResourceUtils;
import com.baidu.platformsdk.utils.ToastUtils;

import java.util.regex.Pattern;

/**
 * 认证控制器
 */
public class AuthenticateViewController extends ViewController implements
        TextWatcher, View.OnClickListener {

    public interface OnActionListener {
        void onSubmit(String name, String id);

        void onClose();
    }

    private ImageView closeImage;
    private EditText nameEdit;
    private ImageView nameClearImage;
    private EditText idEdit;
    private ImageView idClearImage;
    private Button submitButton;
    private TextView tipsText;

    private OnActionListener listener;
    /**
     * HTML shown under the form; when it is null or empty, the tips view is hidden.
     */
    private String tipsHtml;

    public AuthenticateViewController(ViewControllerManager manager,
                                      String tipsHtml, OnActionListener listener) {
        super(manager);
        this.tipsHtml = tipsHtml;
        this.listener = listener;
    }

    @Override
    protected View onCreateView(Activity activity) {
        LayoutInflater inflater = LayoutInflater.from(activity);
        View view = inflater.inflate(ResourceUtils.getLayoutId(activity,
                "bdp_view_controller_account_authenticate"), null);

        // 加载控件
        closeImage = (ImageView) view.findViewById(ResourceUtils.getId(
                activity, "imgClose"));
        nameEdit = (EditText) view.findViewById(ResourceUtils.getId(
                activity, "edtRealName"));
        nameClearImage = (ImageView) view.findViewById(ResourceUtils.getId(
                activity, "imgNameDel"));
        idEdit = (EditText) view.findViewById(ResourceUtils.getId(
                activity, "edtIdCard"));
        idClearImage = (ImageView) view.findViewById(ResourceUtils.getId(
                activity, "imgIdCardDel"));
        submitButton = (Button) view.findViewById(ResourceUtils.getId(
                activity, "btnSubmit"));
        tipsText = (TextView) view.findViewById(ResourceUtils.getId(activity,
                "txtTips"));

        return view;
    }

    @Override
    protected void onInitView(Activity activity, View view) {
        // Tags 69, 70 and 71 mark screen shown, valid submit and tip link tapped.
        TagRecorder.onTag(activity, TagCodes.getTag(69));

        closeImage.setOnClickListener(this);
        nameEdit.addTextChangedListener(this);
        nameClearImage.setOnClickListener(this);
        idEdit.addTextChangedListener(this);
        idClearImage.setOnClickListener(this);
        submitButton.setOnClickListener(this);
        if (TextUtils.isEmpty(tipsHtml)) {
            tipsText.setVisibility(View.GONE);
        } else {
            tipsText.setVisibility(View.VISIBLE);
            // Without LinkMovementMethod the custom spans would not receive taps.
            tipsText.setMovementMethod(LinkMovementMethod.getInstance());

            // 替换链接
            Spannable spannable = Spannable.Factory.getInstance().newSpannable(Html.fromHtml(tipsHtml));
            URLSpan spans[] = spannable.getSpans(0, spannable.length(), URLSpan.class);
            SpannableStringBuilder builder = new SpannableStringBuilder(spannable);
            // clearSpans removes every span the HTML produced, styling included, so only the
            // re-added link spans stay; start and end come from the original spannable, which
            // keeps its spans.
            builder.clearSpans();
            for (URLSpan urlSpan : spans) {
                MyURLSpan myURLSpan = new MyURLSpan(activity, urlSpan.getURL());
                builder.setSpan(myURLSpan, spannable.getSpanStart(urlSpan),
                        spannable.getSpanEnd(urlSpan), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            tipsText.setText(builder);
        }
        // Sets the button state once for the first render, before any text change fires.
        updateSubmitState();
    }

    /**
     * 更新提交状态
     */
    private void updateSubmitState() {
        String realName = nameEdit.getEditableText().toString();
        String idCard = idEdit.getEditableText().toString();

        // This only checks for empty fields; the format is checked at submit time.
        if (TextUtils.isEmpty(realName) || TextUtils.isEmpty(idCard)) {
            submitButton.setEnabled(false);
        } else {
            submitButton.setEnabled(true);
        }
    }

    /**
     * 验证输入
     */
    private boolean validateInput() {
        boolean isOK;

        String name = nameEdit.getEditableText().toString();
        String id = idEdit.getEditableText().toString();

        if ((isOK = Pattern.compile("[\u4e00-\u9fa5]{2,}").matcher(name).matches())) {
            if (!(isOK = Pattern.compile("^(\\d{15}$|^\\d{18}$|^\\d{17}(\\d|X|x))$").
                    matcher(id).matches())) {
                // Only one toast appears: a bad name is reported first, and the ID is checked only
                // when the name passes.
                ToastUtils.show(getContext(), ResourceUtils.getStringId(getContext(), "bdp_account_authenticate_wrong_id"));
            }
        } else {
            ToastUtils.show(getContext(), ResourceUtils.getStringId(getContext(), "bdp_account_authenticate_wrong_name"));
        }

        return isOK;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        // s is whichever field changed, so each clear icon is shown only if its own field has
        // focus and the changed text is non-empty; the field without focus always hides its icon.
        if (nameEdit.isFocused() && s.length() > 0) {
            nameClearImage.setVisibility(View.VISIBLE);
        } else {
            nameClearImage.setVisibility(View.INVISIBLE);
        }
        if (idEdit.isFocused() && s.length() > 0) {
            idClearImage.setVisibility(View.VISIBLE);
        } else {
            idClearImage.setVisibility(View.INVISIBLE);
        }
        updateSubmitState();
    }

    @Override
    public void onClick(View v) {
        if (v == closeImage) {
            listener.onClose();
            showPrevious(null);
        } else if (v == nameClearImage) {
            // Clearing the text fires afterTextChanged, which hides the icon and disables submit.
            nameEdit.setText("");
        } else if (v == idClearImage) {
            idEdit.setText("");
        } else if (v == submitButton) {
            // The button is already enabled only when both fields are non-empty; this adds the
            // format check before onSubmit.
            if (validateInput()) {
                TagRecorder.onTag(getContext(), TagCodes.getTag(70));
                String name = nameEdit.getEditableText().toString();
                String id = idEdit.getEditableText().toString();
                listener.onSubmit(name, id);
            }
        }
    }

    @Override
    public boolean onBackPressed() {
        listener.onClose();

        // Unlike the close icon, back does not call showPrevious here; it returns false after
        // notifying the listener.
        return false;
    }

    /**
     * A link span that opens the URL in WebActivity and records tag 71, in place of the default
     * URLSpan behavior.
     */
    private static class MyURLSpan extends ClickableSpan {
        private Context context;
        private String url;

        public MyURLSpan(Context context, String url) {
            this.context = context;
            this.url = url;
        }

        @Override
        public void onClick(View view) {
            TagRecorder.onTag(context, TagCodes.getTag(71));
            WebActivity.show(context, null, url);
        }
    }
}
