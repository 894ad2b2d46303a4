/*
 * Shows a dialog telling the user the account is blocked, filled from an info string holding
 * phone, title and description separated by '#'. Each field that is missing or empty falls back to
 * a string resource, and the phone is appended to the description. The dialog's single button
 * dismisses it and then runs the optional callback.
 */
package com.baidu.platformsdk.account.util;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.view.View;

import com.baidu.platformsdk.account.widget.AccountForbiddenDialog;
import com.baidu.platformsdk.resource.ResourceUtils;

/**
 * 账户被封禁处理器
 */
public class AccountForbiddenProcessor {
    /**
     * Ordinals 0, 1 and 2 index infoArr, so the constant order must match the field order in the
     * info string.
     */
    enum arrayDef {
        tel,
        title,
        desc,
    }
    /**
     * String.isEmpty needs API 9, hence this target level.
     */
    @TargetApi(Build.VERSION_CODES.GINGERBREAD)
    public static void showAccountForbidden(final Context context, String info, final AccountCallback callback) {
        final AccountForbiddenDialog dialog = new AccountForbiddenDialog(context);
        dialog.setButton(context.getString(ResourceUtils.getStringId(context, "bdp_dialog_accountforbidden_ok")),
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                        if (callback != null) {
                            callback.onCallback();
                        }
                    }
                });

        String[] infoArr = new String[3];
        if (info != null && !info.isEmpty()) {
            // Missing fields stay null and fall back to the defaults below
            String[] parts = splitInfo(info);
            // Fields beyond the third are dropped. Example: "123#Blocked" gives tel 123, title
            // Blocked and the default description. split also drops trailing empty fields.
            System.arraycopy(parts, 0, infoArr, 0, Math.min(parts.length, infoArr.length));
        }
        String tel = infoArr[arrayDef.tel.ordinal()];
        if (tel == null || tel.isEmpty()) {
            tel = context.getString(ResourceUtils.getStringId(context, "bdp_dialog_accountforbidden_phonenumber"));
        }
        String title = infoArr[arrayDef.title.ordinal()];
        if (title == null || title.isEmpty()) {
            title = context.getString(ResourceUtils.getStringId(context, "bdp_dialog_accountforbidden_title"));
        }
        String desc = infoArr[arrayDef.desc.ordinal()];
        if (desc == null || desc.isEmpty()) {
            desc = context.getString(ResourceUtils.getStringId(context, "bdp_dialog_accountforbidden_desc"));
        }
        // Example: description D with phone 123 becomes "D 123".
        desc = new StringBuilder(desc).append(" ").append(tel).toString();

        // Set the title and content messages
        dialog.setTitle(title, 20.0F);
        dialog.setMessage(desc);
        dialog.show();
    }

    private static String[] splitInfo(String info) {
        // Fields tel, title and desc are separated by #
        return info.split("#");
    }
}
