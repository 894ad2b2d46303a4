package com.baidu.platformsdk.account;

import android.content.Context;

import com.baidu.platformsdk.ICallback;
import com.baidu.platformsdk.account.coder.LoginUser;
import com.baidu.platformsdk.action.AccountActions;
import com.baidu.platformsdk.controller.ViewControllerManager;
import com.baidu.platformsdk.protocol.ProtocolContext;
import com.baidu.platformsdk.resource.ResourceUtils;
import com.baidu.platformsdk.utils.AccountNameMask;
import com.baidu.platformsdk.utils.CodecUtils;
import com.baidu.platformsdk.utils.ToastUtils;

/**
 * 非百度帐号（多酷、91）登录成功后转为百度帐号的流程：
 * 服务器已关闭该类帐号登录时引导绑定手机/邮箱转为百度帐号，否则直接完成登录
 */
public class NotBaiduAccountConvert2BaiduFlow {

    private ViewControllerManager manager;
    private LoginUser loginUser;
    private NotBaiduAccountConvert2BaiduViewController controller;

    public NotBaiduAccountConvert2BaiduFlow(ViewControllerManager manager, LoginUser loginUser) {
        this.manager = manager;
        this.loginUser = loginUser;
    }

    public void convert2Baidu() {
        final Context context = manager.getActivity();
        final String loginMsg = context.getString(ResourceUtils.getStringId(context, "bdp_passport_login"));
        // 非百度帐号的自动登录、91 与第三方登录的请求不更新登录用户（setUpdateNewLoginUser(false)），在此记下
        if (loginUser != null && loginUser != BDPlatformPassportContext.getInstance().getLoginUser()) {
            ProtocolContext.getInstance().saveLoginRecord(context, loginUser);
            ProtocolContext.getInstance().updateLoginUser(context, loginUser);
        }
        if (loginUser == null || isLoginOpen(context, loginUser.getAutoLoginToken().getAutoLoginUidType())) {
            manager.setFinishActivityCallbackResult(0, loginMsg, null);
            return;
        }
        // 已登录成功：关闭转换页面时按登录成功返回
        manager.setActivityCallbackResult(0, loginMsg, null);
        controller = new NotBaiduAccountConvert2BaiduViewController(manager);
        controller.setOnConvert2BaiduActionListener(new NotBaiduAccountConvert2BaiduViewController.OnConvert2BaiduActionListener() {
            @Override
            public boolean onGetVerifyCode(final String account) {
                final boolean isSMS = AccountNameMask.isPhoneNumber(account);
                return AccountActions.sendRebindUsernameCode(context, account, loginUser.getAccessToken(), new ICallback<Void>() {
                    @Override
                    public void onCallback(int resultCode, String resultDesc, Void data) {
                        controller.handleSendCodeCallback(resultCode, resultDesc, isSMS, account);
                    }
                });
            }

            @Override
            public boolean onConvert(String account, String password, String verifyCode) {
                boolean sent = AccountActions.sendAccountLinkWithToken(context, account, verifyCode, password,
                        loginUser.getAccessToken(), new ICallback<Object>() {
                    @Override
                    public void onCallback(int resultCode, String resultDesc, Object data) {
                        controller.loadStatusHide();
                        if (resultCode == 0) {
                            manager.setFinishActivityCallbackResult(0, loginMsg, null);
                        } else {
                            ToastUtils.show(context, resultDesc);
                        }
                    }
                });
                if (sent) {
                    controller.loadStatusShow(null);
                }
                return sent;
            }
        });
        manager.showNextWithoutStack(controller, null);
    }

    /** 服务器是否仍开放该类帐号（1 多酷，2 91）的登录；关闭时需转为百度帐号 */
    private static boolean isLoginOpen(Context context, int uidType) {
        switch (uidType) {
            case 1:
                return CodecUtils.isBridetraLoginEnabled(context);
            case 2:
                return CodecUtils.is91LoginEnabled(context);
            default:
                return true;
        }
    }
}
