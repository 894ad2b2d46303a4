/*
 * Drives the screens that move a user of one of two account types onto a Baidu account. The tip
 * screen only leads to the login page. The upgrade screen either hands back a bduss from a login
 * or asks for a one-key upgrade. A one-key upgrade fast-registers through the SAPI account service
 * when no bduss is held, then takes the bduss of the new session. Each path that obtains a bduss
 * ends in bindBaiduAccount, whose callback either reports login success or shows a done screen
 * first. The bduss and userUpgradeViewController fields are shared by these callbacks, so
 * tip91UserToUpgrade or tipDKUserToUpgrade must run before an upgrade or bind can use the
 * controller.
 */
package com.baidu.platformsdk.account;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.baidu.platformsdk.ICallback;
import com.baidu.platformsdk.account.coder.LoginContext;
import com.baidu.platformsdk.action.ActionTask;
import com.baidu.platformsdk.action.AccountActions;
import com.baidu.platformsdk.analytics.TagRecorder;
import com.baidu.platformsdk.analytics.TagCodes;
import com.baidu.platformsdk.resource.ResourceUtils;
import com.baidu.platformsdk.controller.ViewController;
import com.baidu.platformsdk.controller.ViewControllerManager;
import com.baidu.platformsdk.utils.LogUtils;
import com.baidu.platformsdk.utils.DeviceUtils;
import com.baidu.platformsdk.utils.ToastUtils;
import com.baidu.sapi2.SapiAccount;
import com.baidu.sapi2.SapiAccountManager;
import com.baidu.sapi2.callback.SapiCallback;
import com.baidu.sapi2.result.FastRegResult;

public class UserUpgradeFlow {
    /**
     * The user type codes only decide which AccountActions login call bindBaiduAccount makes: 1
     * picks startLoginWithContext and any other value picks startLoginByContext.
     */
    private static final int USER_TYPE_91 = 1;
    private static final int USER_TYPE_DK = 2;

    private ViewControllerManager manager;

    /**
     * Stays null until a login or a fast registration sets it; once it is set, oneKeyUpgrade binds
     * directly instead of registering again.
     */
    private String bduss;

    private LoginContext loginContext;

    private UserUpgradeViewController userUpgradeViewController;

    public UserUpgradeFlow(ViewControllerManager manager, LoginContext loginContext) {
        this.manager = manager;
        this.loginContext = loginContext;

        bduss = null;
    }

    /**
     * Takes the guide title and content from the login context, or empty strings when there is no
     * context or guide. The OK button opens the login page with the Baidu tab focused, and the tip
     * replaces the current screen instead of being stacked.
     */
    public void tipBaiduLogin() {
        String upgradeTip = "";
        String continueLoginTip = "";
        if (loginContext != null && loginContext.getGuide() != null) {
            upgradeTip = loginContext.getGuide().getTitle();
            continueLoginTip = loginContext.getGuide().getContent();
        }

        TipBaiduLoginViewController tipBaiduLoginViewController =
                new TipBaiduLoginViewController(manager, upgradeTip, continueLoginTip);
        tipBaiduLoginViewController.setOnOkClickListener(new TipBaiduLoginViewController.OnOkClickListener() {
            @Override
            public void onClick() {
                jumpToLoginPage(true);
            }
        });

        manager.showNextWithoutStack(tipBaiduLoginViewController, null);
    }

    /**
     * Records the tag, then builds the upgrade screen whose two actions both bind or upgrade as
     * user type 1. The screen is pushed with showNext, unlike the tips, which use
     * showNextWithoutStack.
     */
    public void tip91UserToUpgrade() {
        TagRecorder.onTag(manager.getActivity(), TagCodes.getTag(12));

        userUpgradeViewController = new UserUpgradeViewController(manager);
        userUpgradeViewController.setOnUserUpgradeActionListener(new UserUpgradeViewController.OnUserUpgradeActionListener() {
            @Override
            public void onLoggedIn(String loggedInBduss) {
                bduss = loggedInBduss;
                bindBaiduAccount(USER_TYPE_91);
            }

            @Override
            public void onFastUpgrade() {
                oneKeyUpgrade(USER_TYPE_91);
            }
        });

        manager.showNext(userUpgradeViewController, null);
    }

    /**
     * Same flow as tip91UserToUpgrade except that both actions pass user type 2, which routes
     * binding through startLoginByContext.
     */
    public void tipDKUserToUpgrade() {
        TagRecorder.onTag(manager.getActivity(), TagCodes.getTag(12));

        userUpgradeViewController = new UserUpgradeViewController(manager);
        userUpgradeViewController.setOnUserUpgradeActionListener(new UserUpgradeViewController.OnUserUpgradeActionListener() {
            @Override
            public void onLoggedIn(String loggedInBduss) {
                bduss = loggedInBduss;
                bindBaiduAccount(USER_TYPE_DK);
            }

            @Override
            public void onFastUpgrade() {
                oneKeyUpgrade(USER_TYPE_DK);
            }
        });

        manager.showNext(userUpgradeViewController, null);
    }

    /**
     * Shown only when the bind result carries a guide; its OK button completes the flow with the
     * login success result.
     */
    private void tipUpgradeSuccess(String securityTip, String goodTip) {
        TipUpgradeDoneViewController tipUpgradeDoneViewController =
                new TipUpgradeDoneViewController(manager, securityTip, goodTip);
        tipUpgradeDoneViewController.setOnOkClickListener(new TipUpgradeDoneViewController.OnOkClickListener() {
            @Override
            public void onClick() {
                notifyLoginSuccess();
            }
        });
        manager.showNextWithoutStack(tipUpgradeDoneViewController, null);
    }

    /**
     * Platform type 1 opens the DK login, type 2 opens the 91 login, and any other value opens the
     * Baidu login, which never gets a tab index. When needFocusToFirstTab is false the bundle
     * passed on is empty.
     */
    private void jumpToLoginPage(boolean needFocusToFirstTab) {
        ViewController viewController = null;

        Bundle bundle = new Bundle();

        switch (AccountActions.currentPlatformType(manager.getActivity())) {
            case 1:
                viewController = new LoginDKViewController(manager);
                if (needFocusToFirstTab) {
                    bundle.putInt("bundle_key_index", LoginDKViewController.INDEX_BAIDU);
                }
                break;
            case 2:
                viewController = new Login91ViewController(manager);
                if (needFocusToFirstTab) {
                    bundle.putInt("bundle_key_index", Login91ViewController.INDEX_BAIDU);
                }
                break;
            default:
                viewController = new LoginBaiduViewNewControllerFt(manager);
                break;
        }

        manager.showNextWithoutStack(viewController, bundle);
    }

    /**
     * Chooses one of three cases. With no bduss and registration supported, it fast-registers
     * behind a loading status. With a bduss already held, it binds at once. Otherwise it only
     * shows a toast that SMS cannot be sent.
     */
    private void oneKeyUpgrade(final int userType) {
        TagRecorder.onTag(manager.getActivity(), TagCodes.getTag(13));

        if (TextUtils.isEmpty(this.bduss) && DeviceUtils.isRegisterSupported(manager.getActivity())) {
            userUpgradeViewController.loadStatusShow(ResourceUtils.getStringId(manager.getActivity(), "bdp_dialog_loading_upgrading"));
            // If the pre-action step fails, the loading status shown above must be hidden here,
            // because fastReg and its onFinish never run.
            ActionTask actionTask = new ActionTask(manager.getActivity()){
                @Override
                protected void onPreActionFail(Context caller, int code, String error) {
                    ToastUtils.show(caller, error);
                    userUpgradeViewController.loadStatusHide();
                }

                @Override
                protected void execute(Context caller) {
                    fastReg(userType);
                }
            };
            AccountActions.startRequest(manager.getActivity(), actionTask);
        } else if (!TextUtils.isEmpty(this.bduss)) {
            bindBaiduAccount(userType);
            LogUtils.infoForClass(this.getClass(), "bduss is not null.");
        } else {
            LogUtils.infoForClass(this.getClass(), "can't send sms.");
            int errorMsg = ResourceUtils.getStringId(manager.getActivity(), "bdp_account_upgrade_fast_can_not_send_sms");
            ToastUtils.show(manager.getActivity(), errorMsg);
        }
    }

    private void fastReg(final int userType) {
        SapiAccountManager.getInstance().getAccountService().fastReg(new SapiCallback<FastRegResult>() {
            @Override
            public void onStart() {

            }

            @Override
            public void onFinish() {
                // Hides the loading status after both success and failure, so the upgrade screen
                // is not left blocked.
                userUpgradeViewController.loadStatusHide();
            }

            @Override
            public void onSuccess(FastRegResult result) {
                LogUtils.debug("BaiduPlatformSDK", "pass fastReg success");

                TagRecorder.onTag(manager.getActivity(), TagCodes.getTag(99));

                // The bduss is read from the session that fast registration leaves behind, not
                // from the result object.
                SapiAccount sapiAccount = SapiAccountManager.getInstance().getSession();
                if (sapiAccount != null) {
                    bduss = sapiAccount.bduss;
                    bindBaiduAccount(userType);
                } else {
                    int errorMsg = ResourceUtils.getStringId(manager.getActivity(), "bdp_error_fail_register");
                    ToastUtils.show(manager.getActivity(), errorMsg);
                }
            }

            @Override
            public void onFailure(FastRegResult result) {
                LogUtils.debug("BaiduPlatformSDK", "pass fastReg fail");
                // The failure result may be null, in which case only the tag is recorded.
                if (result != null) {
                    ToastUtils.show(manager.getActivity(), result.getResultMsg());
                }

                TagRecorder.onTag(manager.getActivity(), TagCodes.getTag(45));
            }
        });
    }

    private void bindBaiduAccount(int userType) {
        ICallback callback = new ICallback<Object>() {
            @Override
            public void onCallback(int resultCode, String resultDesc, Object extraData) {
                // Success needs code 0 and a LoginContext as extra data. The guide in that
                // returned context, not in the original one, decides between finishing at once and
                // showing the done screen.
                if (resultCode == 0 && extraData instanceof LoginContext) {
                    LoginContext context = (LoginContext) extraData;
                    TagRecorder.onTag(manager.getActivity(), TagCodes.getTag(14));

                    if (context.getGuide() == null) {
                        notifyLoginSuccess();
                    } else {
                        tipUpgradeSuccess(context.getGuide().getTitle(), context.getGuide().getContent());
                    }
                } else {
                    // Failure codes of 1000 or more also record a tag before the description is
                    // shown; lower nonzero codes only show the toast.
                    if (resultCode >= 1000) {
                        TagRecorder.onTag(manager.getActivity(), TagCodes.getTag(15));
                    }
                    ToastUtils.show(manager.getActivity(), resultDesc);
                }
                // Runs for both success and failure, covering the direct bind path where the
                // loading status was never shown as well as the fast registration path.
                userUpgradeViewController.loadStatusHide();
            }
        };

        if (userType == USER_TYPE_91) {
            AccountActions.startLoginWithContext(manager.getActivity(), loginContext, bduss, callback);
        } else {
            AccountActions.startLoginByContext(manager.getActivity(), loginContext, bduss, callback);
        }
    }

    /**
     * Hands the activity a finish result with code 0, the login message string and no extra data.
     */
    private void notifyLoginSuccess() {
        final Context context = manager.getActivity();
        manager.setFinishActivityCallbackResult(
                0, context.getString(ResourceUtils.getStringId(context, "bdp_passport_login")), null);
    }
}
