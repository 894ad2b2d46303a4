/*
 * Dialog subclass whose key handling defers entirely to the platform default behavior.
 */
package com.bridetra.platform.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.KeyEvent;

public class BaseDialog extends Dialog {
    @Override // android.app.Dialog
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Protected, so only subclasses or classes in this package can construct it.
     */
    protected BaseDialog(Context context) {
        super(context);
    }
}
