/*
 * Saves and reads the activity configuration as a JSON file named by CONFIG_FILE, through the file
 * helpers of its ConfigLoader base. Each public load method wraps its work in a Runnable handed to
 * the inherited sync method. The local load reads the saved JSON, parses it into an ActivityConfig
 * and passes it to the callback with result code 0, or passes a null config when no file could be
 * loaded. requestConfig sends a request built from the current access token and saves the response
 * only when the result code is 0 and the body is non-null.
 */
package com.baidu.platformsdk.pay.cashier.activity.config;

import android.content.Context;

import com.baidu.platformsdk.ICallback;
import com.baidu.platformsdk.account.BDPlatformPassportContext;
import com.baidu.platformsdk.account.ConfigLoader;
import com.baidu.platformsdk.pay.coder.AccessTokenRequest;
import com.baidu.platformsdk.protocol.RequestExecutor;

import org.json.JSONObject;

/**
 * 服务器活动配置加载器
 *
 */
public class ActivityConfigLoader extends ConfigLoader {
    private static final String CONFIG_FILE = "bdp_activity_config";

    public void loadFromServer(Context context) {
        sync(new LoadServerRunnable(context));
    }

    public void loadFromLocal(Context context, ICallback<ActivityConfig> callback) {
        sync(new LoadLocalRunnable(context, callback));
    }

    private void parseConfig(JSONObject jsonConf, Context context, ICallback<ActivityConfig> callback) {
        ActivityConfig config = new ActivityConfig();
        config.parseActivities(jsonConf);
        // Result code 0 is sent even when the JSON held no ActivityList, in which case the
        // config's list is null.
        callback.onCallback(0, null, config);
    }

    private boolean saveConfig(Context context, JSONObject jsonObject) {
        return saveUpdateJSONFile(context, jsonObject, CONFIG_FILE);
    }

    private JSONObject loadConfig(Context context) {
        return loadUpdateJSONFile(context, CONFIG_FILE);
    }

    private class LoadServerRunnable implements Runnable {
        private Context context;

        LoadServerRunnable(Context context) {
            this.context = context;
        }

        @Override
        public void run() {
        }

        private void requestConfig() {
            String accessToken = BDPlatformPassportContext.getInstance().getAccessToken();
            AccessTokenRequest request = AccessTokenRequest.newInstance(context, accessToken);
            RequestExecutor.create().performRequest(request, new ICallback<JSONObject>() {

                @Override
                public void onCallback(int resultCode, String resultDesc, JSONObject t) {
                    // A failed or empty response leaves the previously saved file as it is.
                    if (resultCode == 0 && t != null) {
                        saveConfig(context, t);
                    }
                }
            });
        }
    }

    private class LoadLocalRunnable implements Runnable {
        private ICallback<ActivityConfig> callback;
        private Context context;

        LoadLocalRunnable(Context context, ICallback<ActivityConfig> callback) {
            this.callback = callback;
            this.context = context;
        }

        @Override
        public void run() {
            JSONObject jsonConf = loadConfig(context);
            if (jsonConf == null) {
                // A missing file is reported as success with a null config, so callers have to
                // check the config for null rather than rely on the code.
                callback.onCallback(0, null, null);
            } else {
                parseConfig(jsonConf, context, callback);
            }
        }
    }
}
