/*
 * Builds an AES-encrypted request to the pay URL whose body carries only the access token, and
 * parses the reply into a ChannelOrderInfo. On a zero return code the reply must hold a numeric
 * ActionType. An optional ActionInfo string and an optional ActivityList array are then read into
 * the same result object. That object is placed in the second slot of the error pair only when
 * parsing succeeds, and a non-zero return code is passed through as success with no result set.
 */
package com.baidu.platformsdk.pay.coder;

import android.content.Context;
import android.text.TextUtils;

import com.baidu.platformsdk.pay.model.PayActionInfo;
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

public class ActivityListRequest extends ProtocolRequest<ChannelOrderInfo> {

    /**
     * Set only by create and written as the AccessToken body field; if it is null, JSONObject.put
     * drops the key instead of sending null.
     */
    private String accessToken;

    /**
     * private constructor, instances come from the factory method
     *
     * @param appContext  context
     * @param requestName request name
     * @param mContext    protocol context
     */
    private ActivityListRequest(Context appContext, String requestName, ProtocolContext mContext) {
        super(appContext, requestName, mContext);
    }

    /**
     * The constructor is private, so this is the only way to get an instance; it fixes the request
     * name to SdkConfig.payUrl, AES encryption and the act value before storing the token.
     */
    public static ActivityListRequest create(Context appContext, String accessToken) {


        ActivityListRequest request = new ActivityListRequest(
                appContext, SdkConfig.payUrl, ProtocolContext.getInstance());
        request.setEncryptType(ENCRYPT_AES);

        final short CODE_SDK_PUSH_MESSAGE = 0x0134;
        request.setAct(CODE_SDK_PUSH_MESSAGE);

        request.accessToken = accessToken;
        return request;
    }

    @Override
    protected boolean handleResponse(ProtocolContext mContext,
                                     int retCode,
                                     Pair2<String, ChannelOrderInfo> errMsg,
                                     JSONObject jobj) {
        boolean ret = true;
        // Any non-zero return code skips parsing and still returns true, leaving errMsg.second
        // unset.
        if (retCode == 0) {
            ChannelOrderInfo channelOrderInfo = new ChannelOrderInfo();
            final String TAG_ACTION_TYPE = "ActionType";
            String actionType = JsonUtils.getString(jobj, TAG_ACTION_TYPE);
            if (TextUtils.isEmpty(actionType)) {
                errMsg.first = formatAbsentError(TAG_ACTION_TYPE);
                ret = false;
            } else {
                try {
                    int type = Integer.parseInt(actionType);
                    // Only 0 to 4 are kept; any other integer is stored as 0, so "7" becomes 0
                    // while "3" stays 3.
                    switch (type) {
                        case 0:
                        case 1:
                        case 2:
                        case 3:
                        case 4:
                            channelOrderInfo.setActionType(type);
                            break;
                        default:
                            channelOrderInfo.setActionType(0);
                            break;
                    }
                } catch (Exception e) {
                    errMsg.first = formatFormatError(TAG_ACTION_TYPE);
                    return false;
                }
                final String TAG_ACTION_INFO = "ActionInfo";
                String actionInfo = JsonUtils.getString(jobj, TAG_ACTION_INFO);
                // ActionInfo is optional; when it is empty the channel info is never set.
                if (!TextUtils.isEmpty(actionInfo)) {
                    channelOrderInfo.setChannelInfo(PayActionInfo.ofFirstAction(actionInfo));
                }
                final String TAG_ACTIVITY_LIST = "ActivityList";
                JSONObject activityInfo = null;
                JSONArray jsonArray = jobj.optJSONArray(TAG_ACTIVITY_LIST);
                List<AnnouncementItem> list = new ArrayList<>(2);
                // A missing ActivityList still leaves an empty list, so the result always gets a
                // non-null item list.
                if (jsonArray != null) {
                    for (int i = 0; i < jsonArray.length(); i++) {
                        activityInfo = jsonArray.optJSONObject(i);
                        // Array entries that are not JSON objects are skipped without any error.
                        if (activityInfo != null) {
                            final String TAG_ACTIVITY_NAME = "ActivityName";
                            String content = JsonUtils.getString(activityInfo, TAG_ACTIVITY_NAME);
                            // One entry without a name fails the whole response and discards any
                            // items already collected.
                            if (TextUtils.isEmpty(content)) {
                                errMsg.first = formatFormatError(TAG_ACTIVITY_NAME);
                                return false;
                            }
                            final String TAG_ACTIVITY_URL = "ActivityUrl";
                            // The URL is not checked and may be empty or null.
                            String url = JsonUtils.getString(activityInfo, TAG_ACTIVITY_URL);
                            AnnouncementItem item = new AnnouncementItem();
                            item.setContent(content);
                            item.setUrl(url);
                            list.add(item);
                        }
                    }
                }

                channelOrderInfo.setItems(list);
                errMsg.second = channelOrderInfo;
            }

        }
        return ret;
    }

    @Override
    protected JSONObject buildRequestBody(ProtocolContext mContext) throws JSONException {
        JSONObject jobj = new JSONObject();
        jobj.put("AccessToken", accessToken);
        return jobj;
    }

    @Override
    protected String fetchRequestName() {
        String name = SdkConfig.payUrl;
        if (!TextUtils.isEmpty(name)) {
            return name;
        }

        return super.fetchRequestName();
    }
}
