/*
 * Fetches the activity list for an access token and turns the reply into an ActivityListResult.
 * createActivityList sets AES encryption and the action code, and buildRequestBody sends only the
 * token. handleResponse keeps each ActivityList entry that is an object with a non-empty
 * ActivityId, then parses ActivityInfo into the same result.
 */
package com.baidu.platformsdk.pay.coder;

import android.content.Context;
import android.text.TextUtils;

import com.baidu.platformsdk.protocol.Pair2;
import com.baidu.platformsdk.protocol.ProtocolContext;
import com.baidu.platformsdk.protocol.ProtocolRequest;
import com.baidu.platformsdk.protocol.SdkConfig;
import com.baidu.platformsdk.utils.JsonUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ActivityListProtocol extends
        ProtocolRequest<ActivityListResult> {

    /**
     * The only value sent in the request body; set by the factory.
     */
    private String accessToken;

    private ActivityListProtocol(Context context, String requestName,
            ProtocolContext protocolContext) {
        super(context, requestName, protocolContext);
    }

    /**
     * The only way to get an instance, since the constructor is private; the token is kept for
     * buildRequestBody.
     */
    public static ActivityListProtocol createActivityList(Context context, String accessToken) {
		ActivityListProtocol protocol;
		protocol = new ActivityListProtocol(context,
				SdkConfig.payUrl, ProtocolContext.getInstance());
		protocol.setEncryptType(ENCRYPT_AES);
        protocol.setAct((short) 0x0176);
        protocol.accessToken = accessToken;
		return protocol;
	}

    /**
     * Nothing in this reply is required: it returns true for every input, and on a non-zero server
     * code it leaves residual untouched.
     */
    @Override
    protected boolean handleResponse(ProtocolContext protocolContext, int serverCode,
            Pair2<String, ActivityListResult> residual, JSONObject bodyObj) {
        if (serverCode == 0) { //成功
            ActivityListResult activityListResult = new ActivityListResult();

            JSONArray activityListJsonArr = JsonUtils.getJSONArray(bodyObj,
                    "ActivityList");
            // If ActivityList is absent, the result's list stays null; a present but empty array
            // gives an empty list.
            if (activityListJsonArr != null) {
                List<ActivityItem> activities = new ArrayList<ActivityItem>();

                JSONObject item = null;

                for (int i = 0; i < activityListJsonArr.length(); i++) {

                    item = activityListJsonArr.optJSONObject(i);
                    // Entries that are not objects or lack ActivityId are skipped rather than
                    // failing the reply; ActivityMsg and ActivityUrl are copied without checks.
                    if (item != null) {

                        String activityId = JsonUtils.getString(item,
                                "ActivityId");
                        if (!TextUtils.isEmpty(activityId)) {
                            String activityDes = JsonUtils.getString(item,
                                    "ActivityMsg");
                            String activityUrl = JsonUtils.getString(item,
                                    "ActivityUrl");

                            ActivityItem activityItem = new ActivityItem();
                            activityItem.setActivityId(activityId);
                            activityItem.setContent(activityDes);
                            activityItem.setUrl(activityUrl);
                            activities.add(activityItem);
                        }
                    }

                }

                activityListResult.setActivities(activities);
            }
            // ActivityInfo is parsed whether or not the key is present; what an absent object
            // yields is left to PayActionInfo.ofJson.
            JSONObject activityInfoJson = JsonUtils.getJSONObject(bodyObj,
                    "ActivityInfo");
            activityListResult.parseActivityInfo(activityInfoJson);
            residual.second = activityListResult;
        }
        return true;
    }

    @Override
    protected JSONObject buildRequestBody(ProtocolContext protocolContext) throws JSONException {
        JSONObject jsonObj = new JSONObject();
        jsonObj.put("AccessToken", accessToken);
		return jsonObj;
    }

    @Override
    protected String fetchRequestName() {
        // Uses SdkConfig.payUrl unless it is empty, otherwise the base class's name.
        return TextUtils.isEmpty(SdkConfig.payUrl) ? super.fetchRequestName() : SdkConfig.payUrl;
    }

}
