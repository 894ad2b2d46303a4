/*
 * Resolves single values from the server's basic configuration, and the announcement list, for the
 * account screens. Each key lookup runs a LoadConfigItemAction through ActionExecutor. The action
 * reads the server's config version from ProtocolContext and queues a LoadRunnable. That runnable
 * answers from the cached "bdp_basic" JSON when the stored version matches the server's; otherwise
 * it fetches a ServerConfig and caches it together with the new version. Announcements first look
 * up their refresh interval the same way, then either reuse the cached "bdp_announcement" file or
 * fetch it again, recording the fetch time. Every result arrives through an ICallback: status 0 on
 * success, -2 for a missing or malformed value.
 */
package com.baidu.platformsdk.account;

import android.content.Context;
import android.text.TextUtils;
import android.text.format.DateUtils;

import com.baidu.platformsdk.ICallback;
import com.baidu.platformsdk.action.AccountActions;
import com.baidu.platformsdk.action.ActionExecutor;
import com.baidu.platformsdk.action.BaseAction;
import com.baidu.platformsdk.pay.coder.AnnouncementItem;
import com.baidu.platformsdk.pay.coder.AnnouncementList;
import com.baidu.platformsdk.pay.coder.PaymentInfoRequest;
import com.baidu.platformsdk.protocol.ConfigProtocol;
import com.baidu.platformsdk.protocol.ProtocolContext;
import com.baidu.platformsdk.protocol.RequestExecutor;
import com.baidu.platformsdk.protocol.ServerClock;
import com.baidu.platformsdk.protocol.ServerConfig;
import com.baidu.platformsdk.utils.CodecUtils;

import java.util.List;

import org.json.JSONObject;

public class BasicConfigLoader extends ConfigLoader {

    /**
     * 基本配置信息文件
     */
    private static final String BASIC_CONFIG_FILE = "bdp_basic";
    
    /**
     * 首页公告配置信息文件
     */
    private static final String ANNCOUNCEMENT_FILE = "bdp_announcement";

    /**
     * Parses the stored version string as an int. A null, empty or non-numeric value falls into
     * the catch and yields 0. LoadRunnable compares String.valueOf of this number with the server
     * string, so a stored "007" reads back as "7".
     */
    protected int readUpdateConfigVersion(Context context) {
        String ver = CodecUtils.getConfigVersion(context);
        int version = 0;
        try {
            version = Integer.parseInt(ver);
        } catch (Exception e) {
        }
        return version;
    }

    /**
     * Stores the raw string that readUpdateConfigVersion parses back. "0" is written when the
     * cached file is missing, so the next server version that is not "0" forces a fetch.
     */
    protected void setUpdateConfigVersion(Context context, String ver) {
        CodecUtils.setConfigVersion(context, ver);
    }

    /**
     * 获取密码找回的地址
     */
    public void getRetrievePayPasswordUrl(Context context, int accountType,
                                          ICallback<String> callback) {
        // Only account types 0 and 2 have a pay-password key. Any other value, such as 1, leaves
        // itemKey null and throws before an action is queued.
        String itemKey = null;
        switch (accountType) {
            case 0:
                itemKey = "GetPassword_PayBaidu";
                break;
            case 2:
                itemKey = "GetPassword_Pay91";
                break;
        }
        if (TextUtils.isEmpty(itemKey)) {
            throw new IllegalArgumentException(String.format("AccountType %d invalid", accountType));
        }
        // The URL arrives later through callback. This method returns before the lookup completes.
        LoadConfigItemAction action = new LoadConfigItemAction(context, itemKey, callback);
        ActionExecutor executor = new ActionExecutor(context, action);
        executor.execute();
    }

    /**
     * 获取百度游戏客服电话
     */
    public void getBaiduServicePhone(Context context, ICallback<String> callback) {
        LoadConfigItemAction action = new LoadConfigItemAction(context, "BaiduServicePhone", callback);
        ActionExecutor executor = new ActionExecutor(context, action);
        executor.execute();
    }

    /**
     * 获取用户中心所需css的更新地址
     */
    public void getBaiduUserCssUrl(Context context, ICallback<String> callback) {
        LoadConfigItemAction action = new LoadConfigItemAction(context, "BaiduUserCssUrl", callback);
        ActionExecutor executor = new ActionExecutor(context, action);
        executor.execute();
    }

    /**
     * 获取公告
     */
    public void getAnnouncementList(final Context context, final ICallback<List<AnnouncementItem>> callback) {
        // Receives the refresh interval in milliseconds. A null interval, from a failed lookup, or
        // a value of zero or less means the cached file alone is used.
        ICallback<Long> innerCallback = new ICallback<Long>() {

            @Override
            public void onCallback(int statusCode, String msg, Long interval) {
                if (interval != null && interval > 0) {
                    long last = CodecUtils.getAnnounceTime(context);

                    // A stored time of 0 means never fetched, or the cache was reset. Example: a
                    // 30-minute interval is 1,800,000 ms. A fetch at T is reused at T+1,000,000
                    // and refetched from T+1,800,000 on.
                    if (last == 0 || (ServerClock.getCurrentTime() - last) >= interval) {
                        requestServerAnnouncement(context, callback);
                    } else {
                        applyUpdateAnnouncement(context, callback);
                    }
                } else {
                    applyUpdateAnnouncement(context, callback);
                }
            }
        };

        getAnnounceTimeInterval(context, innerCallback);
    }

    /**
     * Answers from the cached announcement file. A missing or unparseable file yields status -2
     * and a null list.
     */
    private static void applyUpdateAnnouncement(Context context, ICallback<List<AnnouncementItem>> callback) {
        AnnouncementList list = null;

        JSONObject json = loadUpdateJSONFile(context, ANNCOUNCEMENT_FILE);
        if (json != null) {
            list = AnnouncementList.fromJson(json);
        }

        // 缓存文件丢失的情况下，强制下次进行更新
        if (json == null || list == null) {
            // This reset also fires when the file exists but AnnouncementList.fromJson returns
            // null. The next call with a positive interval then goes to the server.
            CodecUtils.setAnnounceTime(context, 0L);
        }

        if (list != null) {
            long currentTime = ServerClock.getCurrentTime();
            // Only announcements active at the server-clock time are passed on, not the whole
            // cached list.
            callback.onCallback(0, "", list.getActiveAnnouncements(currentTime));
        } else {
            callback.onCallback(-2,
                    ANNCOUNCEMENT_FILE + ": format error", null);
        }
    }

    /**
     * A reply counts only with status 0, a non-null body and a parseable list. Every other outcome
     * falls through to the cached file, which can itself report -2.
     */
    private static void requestServerAnnouncement(final Context context, final ICallback<List<AnnouncementItem>> callback) {
        PaymentInfoRequest request = PaymentInfoRequest.create(context);
        RequestExecutor.create().performRequest(request, new ICallback<JSONObject>() {

            @Override
            public void onCallback(int statusCode, String msg, JSONObject jsonObject) {
                if (statusCode == 0 && jsonObject != null) {
                    AnnouncementList list = AnnouncementList.fromJson(jsonObject);
                    if (list != null) {
                        // 保存公告内容
                        if (ConfigLoader.saveUpdateJSONFile(context, jsonObject, ANNCOUNCEMENT_FILE)) {
                            // The fetch time is recorded only when the file was written. After a
                            // failed write the next call fetches again, yet this call still
                            // returns the fresh list.
                            CodecUtils.setAnnounceTime(context, ServerClock.getCurrentTime());
                        }
                        long currentTime = ServerClock.getCurrentTime();
                        callback.onCallback(0, "", list.getActiveAnnouncements(currentTime));
                        return;
                    }
                }

                applyUpdateAnnouncement(context, callback);
            }
        });
    }

    /**
     * 获取用户密码找回的url
     */
    public void getRetrieveAccountPasswordUrl(Context context, int accountType, ICallback<String> callback) {
        // Account types 0, 1 and 2 each map to a key. Any other type throws before an action is
        // created.
        String itemKey = null;
        switch (accountType) {
            case 0:
                itemKey = "GetPassword_UserBaidu";
                break;
            case 1:
                itemKey = "GetPassword_UserBridetra";
                break;
            case 2:
                itemKey = "GetPassword_User91";
                break;
        }
        if (TextUtils.isEmpty(itemKey)) {
            throw new IllegalArgumentException(String.format("AccountType %d invalid", accountType));
        }

        LoadConfigItemAction action = new LoadConfigItemAction(context, itemKey, callback);
        ActionExecutor executor = new ActionExecutor(context, action);
        executor.execute();

    }

    /**
     * 获取百度手机助手下载地址
     */
    public void getBaiduPhoneAssistant_SiteUrl(Context context, ICallback<String> callback) {
        LoadConfigItemAction action = new LoadConfigItemAction(context, "BaiduPhoneAssistant_SiteUrl", callback);
        ActionExecutor executor = new ActionExecutor(context, action);
        executor.execute();
    }

    /**
     * 获取快速注册密码输入窗口的url
     */
    public void getBaiduPassportReigster_Url(Context context, ICallback<String> callback) {
        LoadConfigItemAction action = new LoadConfigItemAction(context, "BaiduPassportReigster_Url", callback);
        ActionExecutor executor = new ActionExecutor(context, action);
        executor.execute();
    }

    /**
     * Any platform type other than 0 reports false at once, with no request. For type 0, the
     * "Task_IsOpen" value "1" means true and any other non-empty value means false. An empty value
     * arrives as status -2 from the action.
     */
    public void getTaskIsOpen(Context context, final ICallback<Boolean> callback) {
        int type = AccountActions.resolvePlatformType(context);
        if (type != 0) {
            if (callback != null) {
                callback.onCallback(0, null, Boolean.FALSE);
            }
        } else {
            ICallback<String> innerCallback = new ICallback<String>() {
                @Override
                public void onCallback(int statusCode, String msg, String data) {
                    if (callback != null) {
                        if (statusCode != 0) {
                            callback.onCallback(statusCode, msg, null);
                        } else {
                            if ("1".equals(data)) {
                                callback.onCallback(0, null, Boolean.TRUE);
                            } else {
                                callback.onCallback(0, null, Boolean.FALSE);
                            }
                        }
                    }
                }
            };

            LoadConfigItemAction loadConfigAction = new LoadConfigItemAction(context, "Task_IsOpen", innerCallback);
            ActionExecutor executor = new ActionExecutor(context, loadConfigAction);
            executor.execute();
        }

    }

    /**
     * Looks up "AnnounceTimeInterval", a string in minutes, and converts it to milliseconds. For
     * example, "5" becomes 300,000. The lookup's status is ignored: a null value, an empty one or
     * a non-number gives -2 with a null interval.
     */
    private void getAnnounceTimeInterval(Context context, final ICallback<Long> callback) {

        ICallback<String> innerCallback = new ICallback<String>() {

            // 处理公告时间间隔（单位：分钟）
            private void applyInterval(String minuteStr, ICallback<Long> callback) {
                if (!TextUtils.isEmpty(minuteStr)) {
                    try {
                        long interval = Long.parseLong(minuteStr) * DateUtils.MINUTE_IN_MILLIS;
                        callback.onCallback(0, "", interval);
                        return;
                    } catch (Exception ex) {
                    }
                }

                callback.onCallback(-2,
                        "AnnounceTimeInterval: format error", null);
            }

            @Override
            public void onCallback(int statusCode, String msg, String data) {
                // With no callback, nothing is parsed or delivered.
                if (callback != null) {
                    applyInterval(data, callback);
                }
            }
        };

        LoadConfigItemAction action = new LoadConfigItemAction(context, "AnnounceTimeInterval", innerCallback);
        ActionExecutor executor = new ActionExecutor(context, action);
        executor.execute();
    }

    /**
     * The cache-or-fetch decision runs inside a LoadRunnable passed to the inherited sync method.
     */
    private void loadBasicConfig(Context context, String serverVersion,
                                 ICallback<ServerConfig> callback) {
        sync(new LoadRunnable(context, serverVersion, callback));
    }

    private static boolean saveUpdateBasicConfigFile(Context context, JSONObject json) {
        return saveUpdateJSONFile(context, json, BASIC_CONFIG_FILE);
    }

    private static JSONObject loadUpdateBasicConfigFile(Context context) {
        return loadUpdateJSONFile(context, BASIC_CONFIG_FILE);
    }

    /**
     * Carries one lookup's context, the server version it must match and the callback. Together
     * these decide whether the cached file may answer.
     */
    private class LoadRunnable implements Runnable {
        private Context context;
        private String serverVersion;
        private ICallback<ServerConfig> callback;

        LoadRunnable(Context context, String serverVersion,
                     ICallback<ServerConfig> callback) {
            this.serverVersion = serverVersion;
            this.context = context;
            this.callback = callback;
        }

        @Override
        public void run() {
            // Example: server "12" against a stored 12 matches, so the cache is tried. Against a
            // stored unparseable value, read as 0, the strings "12" and "0" differ and a fetch
            // follows.
            int localVersion = readUpdateConfigVersion(context);
            boolean bForceUpdate = serverVersion.equals(String.valueOf(localVersion)) == false;
            if (bForceUpdate) {
                requestServerBasicConfig();
            } else {
                // fallback stays true only when the cached file could not be loaded. A matching
                // version with a missing file still ends in a server request.
                boolean fallback = true;
                if (bForceUpdate == false) {
                    if (tryApplyBasicConfig()) {
                        fallback = false;
                    }
                }

                if (fallback) {
                    requestServerBasicConfig();
                }
            }
        }

        private boolean tryApplyBasicConfig() {
            return tryApplyUpdateBasicConfig();
        }

        private void requestServerBasicConfig() {
            ConfigProtocol configRequest = ConfigProtocol.create(context);
            RequestExecutor.create().performRequest(configRequest, new ICallback<ServerConfig>() {

                @Override
                public void onCallback(int statusCode, String msg, ServerConfig config) {
                    if (statusCode == 0 && config != null) {
                        // The version advances only when the file was saved. After a failed write
                        // the old version stays, and the next lookup fetches again. The callback
                        // gets the fresh config either way.
                        if (saveUpdateBasicConfigFile(context, config.getJson())) {
                            setUpdateConfigVersion(context, serverVersion);
                        }
                        if (callback != null) {
                            callback.onCallback(0, "", config);
                        }
                    } else {
                        // Failures pass the server's status and message on with a null config.
                        // LoadConfigItemAction maps a null config with status 0 to
                        // Integer.MIN_VALUE.
                        if (callback != null) {
                            callback.onCallback(statusCode, msg, null);
                        }
                    }
                }
            }); // end RequestExecutor.create().performRequest()
        }

        /**
         * A missing cache file resets the stored version to "0" and returns false, so run()
         * requests from the server. A present file answers the callback at once.
         */
        private boolean tryApplyUpdateBasicConfig() {
            boolean bSuccess = false;
            JSONObject json = loadUpdateBasicConfigFile(context);
            if (json == null) {
                setUpdateConfigVersion(context, "0");
            } else {
                if (callback != null) {
                    callback.onCallback(0, "", new ServerConfig(json));
                }
                bSuccess = true;
            }
            return bSuccess;
        }
    }    // end class LoadRunnable

    /**
     * Fetches one key from the basic configuration under ActionExecutor. onPreActionFail reports a
     * failed precondition with a null value; execute performs the lookup.
     */
    private class LoadConfigItemAction extends BaseAction {

        private String configItemKey;
        private ICallback<String> callback;

        public LoadConfigItemAction(Context context, String configItemKey, ICallback<String> callback) {
            super(context);
            this.configItemKey = configItemKey;
            this.callback = callback;
        }

        @Override
        public void cancel() {
        }

        @Override
        protected void onPreActionFail(Context context, int statusCode, String errorMsg) {
            if (callback != null) {
                callback.onCallback(statusCode, errorMsg, null);
            }
        }

        @Override
        protected void onPreActionSuccess(Context context) {
        }

        @Override
        protected void execute(Context context) {
            ProtocolContext pc = ProtocolContext.getInstance();
            String serverVer = pc.getBasicConfigVersion();
            // Without a server version there is nothing to compare the cache against, so -2 is
            // reported and neither the cache nor the server is touched.
            if (TextUtils.isEmpty(serverVer)) {
                if (callback != null) {
                    callback.onCallback(-2,
                            "BasicConfigVer : format error", null);
                }
            } else {
                loadBasicConfig(context, serverVer, new ICallback<ServerConfig>() {

                    @Override
                    public void onCallback(int statusCode, String msg, ServerConfig data) {
                        onLoadBasicConfig(statusCode, msg, data);
                    }
                });
            }
        }

        /**
         * A null config with status 0 is turned into Integer.MIN_VALUE, so a caller never sees
         * success without a value. A present config missing the key, or holding it empty, gives -2
         * with the key named in the message.
         */
        private void onLoadBasicConfig(int statusCode, String msg, ServerConfig data) {
            if (callback != null) {
                if (data == null) {
                    if (statusCode == 0) {
                        statusCode = Integer.MIN_VALUE;
                    }
                    callback.onCallback(statusCode, msg, null);
                } else {
                    String value = data.getString(configItemKey);
                    if (TextUtils.isEmpty(value)) {
                        callback.onCallback(-2,
                                configItemKey + ": format error", null);
                        return;
                    }
                    callback.onCallback(0, "", value);
                }
            }
        }

    }

}
