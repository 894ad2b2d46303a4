/*
 * Eagerly created singleton that registers a listener with BDGameSDK and copies the fields of a
 * CLOUD_LOGIN action into the static fields of CloudGameSession. init must run before a login
 * action can populate those fields.
 */
package com.baidu.platformsdk.account.cloudGame;

import android.content.Context;

import com.baidu.operationsdk.BDGameActionListener;
import com.baidu.operationsdk.BDGameSDK;
import com.baidu.operationsdk.commonlib.OperationAction;
import com.baidu.platformsdk.utils.LogUtils;

import java.util.Map;

public class CloudGameManager {
    /**
     * Created when the class loads, so getInstance never returns null.
     */
    private static CloudGameManager instance = new CloudGameManager();

    public static CloudGameManager getInstance(){
        return instance;
    }

    public void init(Context context){
        LogUtils.debug("BaiduPlatformSDK", "init cloud game");
        BDGameSDK operationSDK = BDGameSDK.getInstance(context);
        operationSDK.listenerClient(new BDGameActionListener() {
            @Override
            public void processAction(OperationAction action, Map<String, String> map) {

                // Only CLOUD_LOGIN changes state; every other action reaches default and is
                // ignored.
                switch(action){
                    case CLOUD_LOGIN:
                        // map.get returns null for an absent key, so a login action missing a key
                        // overwrites the earlier value with null.
                        CloudGameSession.uid = map.get("uid");
                        CloudGameSession.ip = map.get("ip");
                        CloudGameSession.appId = map.get("appid");
                        CloudGameSession.accessToken = map.get("accesstoken");
                        LogUtils.debug("BaiduPlatformSDK","cloud game accesstoken received");
                    default:
                        break;
                }
            }

        });
    }
}
