/*
 * Parses a JSON array string into the PayChannelId values of its object elements, skipping
 * elements whose id is empty. An empty string leaves the list null, and so does a string that is
 * not a JSON array, since the JSONArray constructor throws before the list is created and the
 * exception is swallowed.
 */
package com.baidu.platformsdk.pay.cashier.activity.config;

import android.text.TextUtils;

import com.baidu.platformsdk.utils.JsonUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 支付渠道ID列表
 *
 */
public class PayChannelIdList {
    /**
     * Null unless parsing reached a valid array; it may be empty when no element carries a
     * PayChannelId.
     */
    private List<String> channelIds;

    public List<String> getChannelIds() {
        return channelIds;
    }

    public void setChannelIds(List<String> channelIds) {
        this.channelIds = channelIds;
    }

    public PayChannelIdList(String jsonStringOfChannelIds) {
        parseChannelIds(jsonStringOfChannelIds);
    }

    private void parseChannelIds(String jsonStringOfChannelIds) {
        if (TextUtils.isEmpty(jsonStringOfChannelIds)) {
            return;
        }
        try {
            JSONArray channelJsonArry = new JSONArray(jsonStringOfChannelIds);
            if (JSONObject.NULL.equals(channelJsonArry)) {
                return;
            }

            channelIds = new ArrayList<String>();

            int channelNum = channelJsonArry.length();
            for (int index = 0; index < channelNum; index++) {

                JSONObject obj = channelJsonArry.optJSONObject(index);
                String channelId = JsonUtils.getString(obj, "PayChannelId");
                if (!TextUtils.isEmpty(channelId)) {
                    channelIds.add(channelId);
                }
            }

        } catch (JSONException e) {

        }
    }
}
