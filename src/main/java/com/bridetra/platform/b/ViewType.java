/*
 * Identifies container screens by integer codes, sent as the "sdk_view_id" extra, and
 * ContainerLauncher forwards their events only for codes in 101–199 or 301–399.
 */
package com.bridetra.platform.b;

/**
 * 界面切换
 */
public enum ViewType {

    /**
     * VT_FloatView is the only constant in the 300 range, and all the others lie between 101 and
     * 120.
     */
    VT_FloatView(308),

    VT_BDUserLoginView(101),

    VT_BDUserRegisterView(111),

    VT_BDForgetPswView(112),

    VT_BDFixPswView(113),

    VT_BDBindPhoneView(114),

    VT_BDUpgradeView(118),
    
    VT_BDBindLoginView(119),
    /**
     * 91 忘记密码
     */
    VT_BD91ForgetPsw(115),

    VT_BDTYEPLAYERVIEW(116),

    VT_BD91FIXPSW(117),

	VT_BDExtendView(120),
    ;

    private final int value;

    ViewType(int val) {
        this.value = val;
    }

    public int getValue() {
        return value;
    }
}
