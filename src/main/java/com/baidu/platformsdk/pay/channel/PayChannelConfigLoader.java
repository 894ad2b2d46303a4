/*
 * Keeps the payment-channel list as a locally stored JSON file and refreshes it from the server
 * through a PaymentChannelRequest. Both public entry points wrap their work in a Runnable and hand
 * it to the inherited sync. Loading reads the stored file, parses it with PayChannelParser and
 * delivers the list. If no file is stored, loading resets the stored version to "0", fetches the
 * config remotely, saves it and then delivers it. Updating fetches and saves the config, and
 * records the given version only after the save succeeds, so the version and the file stay paired.
 */
package com.baidu.platformsdk.pay.channel;

import android.content.Context;

import com.baidu.platformsdk.ICallback;
import com.baidu.platformsdk.account.ConfigLoader;
import com.baidu.platformsdk.pay.coder.PaymentChannelRequest;
import com.baidu.platformsdk.protocol.RequestExecutor;
import com.baidu.platformsdk.protocol.SdkConfig;
import com.baidu.platformsdk.utils.CodecUtils;

import java.util.List;

import org.json.JSONObject;

public class PayChannelConfigLoader extends ConfigLoader {
    private static final String DEFAULT_FILE_NAME = "bdp_pay";
    private static final String CLOUD_FILE_NAME = "bdp_pay_cloud";

    // Falls back to 0 when the stored version is missing or not a number.
    protected int getCachedVersion(Context context) {
        String storedVersion = CodecUtils.getPayConfigVersion(context);
        int version = 0;
        try {
            version = Integer.parseInt(storedVersion);
        } catch (Exception e) {
        }
        return version;
    }

    /**
     * Stores the string as given without parsing it, so a non-numeric value reads back as 0
     * through getCachedVersion.
     */
    protected void saveCachedVersion(Context context, String val) {
        CodecUtils.savePayConfigVersion(context, val);
    }

    public void updateConfig(Context context, String version) {
        sync(new UpdateRunnable(context, version));
    }

    public void loadConfig(Context context, ICallback<List<PayChannelInfo>> callback) {
        sync(new LoadRunnable(context, callback));
    }

    private static boolean saveConfigJson(Context context, JSONObject json) {
        // The file name is chosen on every call, so cloud game mode and normal mode read and write
        // separate files and never see each other's config.
        return SdkConfig.cloudGameMode ? saveUpdateJSONFile(context, json, CLOUD_FILE_NAME) : saveUpdateJSONFile(context, json, DEFAULT_FILE_NAME);
    }

    private static JSONObject loadConfigJson(Context context) {
        return SdkConfig.cloudGameMode ? loadUpdateJSONFile(context, CLOUD_FILE_NAME) : loadUpdateJSONFile(context, DEFAULT_FILE_NAME);
    }

    /**
     * The version is captured at construction and written only after the fetched config has been
     * saved.
     */
    private class UpdateRunnable implements Runnable {
        private Context context;
        private String version;

        UpdateRunnable(Context context, String version) {
            this.version = version;
            this.context = context;
        }

        @Override
        public void run() {
            requestUpdate();
        }

        private void requestUpdate() {
            final PaymentChannelRequest request = PaymentChannelRequest.create(context);
            RequestExecutor.create().performRequest(request, new ICallback<JSONObject>() {
                @Override
                public void onCallback(int resultCode, String resultDesc, JSONObject object) {
                    // A nonzero result code or a null body is dropped silently, because update has
                    // no callback to report to.
                    if (resultCode == 0) {
                        if (null != object) {
                            // A failed write skips the version update, so the stored version never
                            // claims a config that was not saved.
                            if (saveConfigJson(context, object)) {
                                saveCachedVersion(context, version);
                            }
                        }
                    }
                }
            });
        }
    }

    private class LoadRunnable implements Runnable {
        private Context context;
        private ICallback<List<PayChannelInfo>> callback;

        LoadRunnable(Context context, ICallback<List<PayChannelInfo>> callback) {
            this.callback = callback;
            this.context = context;
        }

        @Override
        public void run() {
            JSONObject json = loadConfigJson(context);
            if (json == null) {
                // Resetting to "0" makes getCachedVersion report 0 while no file exists, even if
                // an older version string is still stored.
                saveCachedVersion(context, "0");
                requestRemoteConfig();
            } else {
                parseAndDeliver(json);
            }
        }

        private void requestRemoteConfig() {
            final PaymentChannelRequest request = PaymentChannelRequest.create(context);
            RequestExecutor.create().performRequest(request, new ICallback<JSONObject>() {
                @Override
                public void onCallback(int resultCode, String resultDesc, JSONObject extraData) {
                    // The save result is ignored here, so the caller still gets the list when the
                    // write fails.
                    if (0 == resultCode && null != extraData) {
                        saveConfigJson(context, extraData);
                        parseAndDeliver(extraData);
                    } else {
                        // Integer.MIN_VALUE with a null list is the only failure signal the load
                        // callback receives.
                        callback.onCallback(Integer.MIN_VALUE, null, null);
                    }
                }
            });
        }

        /**
         * Always reports code 0, whatever list the parser returns; the stored and fetched paths
         * both end here.
         */
        private void parseAndDeliver(JSONObject json) {
            PayChannelParser parser = new PayChannelParser();
            List<PayChannelInfo> list = parser.parseChannels(context, json);
            callback.onCallback(0, null, list);
        }
    }
}
