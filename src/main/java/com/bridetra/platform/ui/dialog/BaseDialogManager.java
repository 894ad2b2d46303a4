package com.bridetra.platform.ui.dialog;

import com.bridetra.platform.BridetraSdk;

public class BaseDialogManager {

    protected boolean isLandscape() {
        return BridetraSdk.getInstance() != null && BridetraSdk.getInstance().isLandscape();
    }
}
