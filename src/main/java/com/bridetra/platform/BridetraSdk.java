package com.bridetra.platform;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.baidu.platformsdk.ICallback;
import com.bridetra.platform.b.ContainerLauncher;
import com.bridetra.platform.bean.ActionNoticeItem;
import com.bridetra.platform.c.DbManager;
import com.bridetra.platform.download.manager.DownloadManager2;
import com.bridetra.platform.download.mode.DownloadTask;
import com.bridetra.platform.download.utils.ContextHolder;
import com.bridetra.platform.download.utils.DownloadScheduler;
import com.bridetra.platform.download.utils.DownloadStatus;
import com.bridetra.platform.download.utils.DownloadStore;
import com.bridetra.platform.floatview.FloatView;
import com.bridetra.platform.model.BaseResponse;
import com.bridetra.platform.model.SessionResponse;
import com.bridetra.platform.model.UpdateResponse;
import com.bridetra.platform.network.ConnectionInfo;
import com.bridetra.platform.response.RequestHolder;
import com.bridetra.platform.ui.dialog.DialogManager;
import com.bridetra.platform.ui.response.HotGameResponse;
import com.bridetra.platform.ui.response.NoticeResponse;
import com.bridetra.platform.update.StatusCallback;
import com.bridetra.platform.util.SharedPrefs;
import com.bridetra.platform.util.StorageUtils;
import com.bridetra.platform.util.UrlConstants;

import java.io.File;

/**
 * 运营层入口：由 BDGameSDK 初始化，保存应用信息，并把上报、公告、退出框、悬浮窗、更新、下载接到服务端。
 */
public final class BridetraSdk {
    private static BridetraSdk instance;

    private final Context context;
    private final String appId;
    private final String appKey;
    private final boolean landscape;
    private final ContainerLauncher launcher = new ContainerLauncher();
    private String operateUrl;
    private FloatView floatView;

    private BridetraSdk(Context context, String appId, String appKey, boolean landscape) {
        this.context = context.getApplicationContext();
        this.appId = appId;
        this.appKey = appKey;
        this.landscape = landscape;
    }

    /**
     * 初始化；同时接着下载库里未完成的任务
     */
    public static synchronized BridetraSdk init(Context context, String appId, String appKey, boolean landscape) {
        instance = new BridetraSdk(context, appId, appKey, landscape);
        ContextHolder.setContext(context);
        StorageUtils.cacheDir = context.getCacheDir().getPath();
        DownloadManager2.getInstance().refreshStatuses();
        return instance;
    }

    public static BridetraSdk getInstance() {
        return instance;
    }

    public Context getContext() {
        return context;
    }

    public boolean isLandscape() {
        return landscape;
    }

    public ContainerLauncher getActivityLauncher() {
        return launcher;
    }

    public String getAppId() {
        return appId;
    }

    public String getAppKey() {
        return appKey;
    }

    /** 登录上报返回的运营页面地址（悬浮窗打开它） */
    public String getOperateUrl() {
        return operateUrl;
    }

    @SuppressWarnings("unchecked")
    private static <T extends BaseResponse> ICallback<BaseResponse> cast(final ICallback<T> callback) {
        return new ICallback<BaseResponse>() {
            @Override
            public void onCallback(int resultCode, String resultDesc, BaseResponse data) {
                if (callback != null) {
                    callback.onCallback(resultCode, resultDesc, (T) data);
                }
            }
        };
    }

    // ---------- 上报 ----------

    /**
     * 登录状态上报 (600)：保存会话、运营页面地址，随后取热门游戏 (601)
     */
    public void reportLogin(String userId, String loginType, String accessToken, final ICallback<SessionResponse> callback) {
        String request = RequestHolder.getBuilder().buildLoginRequest(userId, loginType, accessToken, landscape ? 0 : 1);
        RequestSender.send(request, cast(new ICallback<SessionResponse>() {
            @Override
            public void onCallback(int resultCode, String resultDesc, SessionResponse data) {
                if (resultCode == 0) {
                    SharedPrefs.getInstance(context).putString("91sessionId", data.getSessionId());
                    SharedPrefs.getInstance(context).putString("dkuserid", data.getDkUserId());
                    operateUrl = data.getOperateUrl();
                    queryStatus(null);
                }
                if (callback != null) {
                    callback.onCallback(resultCode, resultDesc, data);
                }
            }
        }));
    }

    /**
     * 状态 (601)：退出框的广告 / 推荐游戏和热门游戏地址
     */
    public void queryStatus(final ICallback<HotGameResponse> callback) {
        RequestSender.send(RequestHolder.getBuilder().buildStatusRequest(), cast(new ICallback<HotGameResponse>() {
            @Override
            public void onCallback(int resultCode, String resultDesc, HotGameResponse data) {
                if (resultCode == 0) {
                    UrlConstants.hotGameUrl = data.getHotGameUrl();
                }
                if (callback != null) {
                    callback.onCallback(resultCode, resultDesc, data);
                }
            }
        }));
    }

    /**
     * 统计上报 (104)
     */
    public void reportStatistics(String statisticsId, String tagId, String contentJson, ICallback<BaseResponse> callback) {
        RequestSender.send(RequestHolder.getBuilder().buildTagContentRequest(statisticsId, tagId, contentJson), callback);
    }

    /**
     * 上传配置 (604)
     */
    public void queryUploadConfig(ICallback<BaseResponse> callback) {
        RequestSender.send(RequestHolder.getBuilder().buildConfigRequest(), callback);
    }

    /**
     * 上传任务状态 (605)
     */
    public void reportUploadState(String taskId, String logUrl, int state, ICallback<BaseResponse> callback) {
        RequestSender.send(RequestHolder.getBuilder().buildUploadStateRequest(taskId, logUrl, state), callback);
    }

    // ---------- 公告 ----------

    /**
     * 公告 (110)：有公告时显示公告框；有行为公告时记下第一条并显示（文字或 H5）
     */
    public void checkNotice(final Activity activity, final ICallback<NoticeResponse> callback) {
        RequestSender.send(RequestHolder.getBuilder().buildNoticeRequest(), cast(new ICallback<NoticeResponse>() {
            @Override
            public void onCallback(int resultCode, String resultDesc, NoticeResponse data) {
                if (resultCode == 0) {
                    if (data.getErrorNotices() != null && !data.getErrorNotices().isEmpty()) {
                        DialogManager.getInstance().showNoticeDialog(activity, data.getErrorNotices(), 0);
                    }
                    if (data.getActionNotices() != null && !data.getActionNotices().isEmpty()) {
                        saveActionNotice(data.getActionNotices().get(0));
                        DialogManager.getInstance().showActionDialog(activity, null);
                    }
                }
                if (callback != null) {
                    callback.onCallback(resultCode, resultDesc, data);
                }
            }
        }));
    }

    private void saveActionNotice(ActionNoticeItem item) {
        SharedPrefs prefs = SharedPrefs.getInstance(context);
        prefs.putString("dk_actionanno_actiontype", item.getActionType());
        prefs.putString("dk_actionanno_title", item.getTitle());
        prefs.putString("dk_actionanno_content", item.getContent());
        prefs.putString("dk_actionanno_time", item.getTime());
        prefs.putString("dk_actionanno_link", item.getLink());
        prefs.putString("dk_actionanno_actionnoticeurl", item.getActionNoticeUrl());
    }

    // ---------- 退出 ----------

    /**
     * 退出框：先取 601，有 banner (1) 或推荐游戏 (2) 时显示广告退出框，否则显示普通退出框（有热门游戏地址时带入口）。
     * 玩家点“退出”时上报退出状态，再回调游戏。
     */
    public void showExitDialog(final Activity activity, final ExitCallback callback) {
        final ExitCallback exit = new ExitCallback() {
            @Override
            public void exitGame() {
                DialogManager.getInstance().exitSdk();
                callback.exitGame();
            }
        };
        queryStatus(new ICallback<HotGameResponse>() {
            @Override
            public void onCallback(int resultCode, String resultDesc, HotGameResponse data) {
                if (resultCode == 0 && data.getAdList() != null && !data.getAdList().isEmpty()
                        && ("1".equals(data.getAdvType()) || "2".equals(data.getAdvType()))) {
                    DialogManager.getInstance().showBackDialog(activity, data.getAdList(),
                            Integer.parseInt(data.getAdvType()), exit);
                } else {
                    DialogManager.getInstance().showExitDialog(activity, exit,
                            !TextUtils.isEmpty(UrlConstants.hotGameUrl));
                }
            }
        });
    }

    // ---------- 悬浮窗 ----------

    public FloatView showFloatView(Activity activity) {
        hideFloatView();
        floatView = new FloatView(activity);
        floatView.show();
        return floatView;
    }

    public void hideFloatView() {
        if (floatView != null) {
            floatView.hide();
            floatView = null;
        }
    }

    // ---------- 更新 ----------

    /**
     * 更新检查 (112)。无网络：类型 3（重试）；有更新时按库里的下载记录：未下完 1（继续），
     * 已下完未安装 2（安装），没有记录且不是 WiFi 4（提示流量）、WiFi 下直接下载。
     */
    public void checkUpdate(final Activity activity, final String pluginVersion, final StatusCallback callback) {
        if ("none".equals(ConnectionInfo.getInstance().getConnectType())) {
            showUpdate(activity, 3, null, pluginVersion, null, callback);
            return;
        }
        RequestSender.send(RequestHolder.getBuilder().buildPluginVersionRequest(pluginVersion),
                cast(new ICallback<UpdateResponse>() {
                    @Override
                    public void onCallback(int resultCode, String resultDesc, UpdateResponse data) {
                        if (resultCode == -1) {
                            showUpdate(activity, 3, null, pluginVersion, null, callback);
                            return;
                        }
                        if (resultCode != 0 || data.getUpdate() != 1 || TextUtils.isEmpty(data.getUpdateUrl())) {
                            return;
                        }
                        DownloadTask task = DownloadStore.getInstance(context).findByUrl(data.getUpdateUrl());
                        if (task != null && DownloadStatus.State.SUCCESS.name().equals(task.getStateCode())) {
                            showUpdate(activity, 2, null, pluginVersion, data, callback);
                        } else if (task != null) {
                            showUpdate(activity, 1, null, pluginVersion, data, callback);
                        } else if (!StorageUtils.isWifiConnected(context)) {
                            showUpdate(activity, 4, data.getUpdateDes(), pluginVersion, data, callback);
                        } else {
                            downloadUpdate(data);
                        }
                    }
                }));
    }

    private void showUpdate(final Activity activity, int type, String hint, final String pluginVersion,
                            final UpdateResponse data, final StatusCallback callback) {
        DialogManager.getInstance().showUpdateDialog(activity, type, hint, new StatusCallback() {
            @Override
            public void callBack(boolean nextTimeClicked, boolean closeClicked, int updateType) {
                if (!nextTimeClicked && !closeClicked) {
                    if (updateType == 3) {
                        checkUpdate(activity, pluginVersion, callback);
                    } else if (updateType == 2) {
                        DownloadTask task = DownloadStore.getInstance(context).findByUrl(data.getUpdateUrl());
                        DownloadScheduler.install(context, new File(task.getSavePath()));
                    } else {
                        downloadUpdate(data);
                    }
                }
                if (callback != null) {
                    callback.callBack(nextTimeClicked, closeClicked, updateType);
                }
            }
        });
    }

    private void downloadUpdate(UpdateResponse data) {
        DownloadTask task = DownloadStore.getInstance(context).add(context.getPackageName(), "update", appId,
                data.getPluginVersion(), data.getUpdateUrl(), null);
        resume(task);
    }

    // ---------- 下载 ----------

    /**
     * 下载游戏：已安装时直接打开，否则记入下载库并开始下载
     */
    public void downLoad(String pkg, String gameName, String gameId, String versionName, String url, String icon) {
        PackageManager pm = context.getPackageManager();
        Intent launch = TextUtils.isEmpty(pkg) ? null : pm.getLaunchIntentForPackage(pkg);
        if (launch != null) {
            launch.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(launch);
            return;
        }
        DownloadTask task = DownloadStore.getInstance(context).add(pkg, gameName, gameId, versionName, url, icon);
        resume(task);
    }

    private void resume(DownloadTask task) {
        DbManager.getDao().setPaused(String.valueOf(task.getDownloadId()), false);
        DownloadScheduler.getInstance().start();
    }
}
