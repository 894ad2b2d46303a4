/*
 * Builds a list of activity entries from the "ActivityList" array of a JSON configuration object.
 * Entries without an ActivityId are skipped, and the IsExpire string becomes a boolean. Any
 * exception is printed, and the list keeps the entries added before it was thrown.
 */
package com.baidu.platformsdk.pay.cashier.activity.config;

import android.text.TextUtils;

import com.baidu.platformsdk.utils.JsonUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 活动列表配置
 *
 */
public class ActivityConfig {
    //活动列表
    private List<ActivityItem> activities;

    /**
     * Null until parseActivities finds an ActivityList array; an empty array gives an empty list.
     */
    public List<ActivityItem> getActivities() {
        return activities;
    }

    public void parseActivities(JSONObject jsonConfig) {
        if (jsonConfig == null || JSONObject.NULL.equals(jsonConfig)) {
            return;
        }
        try {
            JSONArray activityArray = JsonUtils.getJSONArray(jsonConfig, "ActivityList");
            if (activityArray != null) {
                // Each call that finds an array replaces the earlier list instead of appending to
                // it.
                activities = new ArrayList<ActivityItem>();
                ActivityItem item;
                int length = activityArray.length();
                for (int i = 0; i < length; i++) {
                    JSONObject json = activityArray.optJSONObject(i);
                    String activityId = JsonUtils.getString(json, "ActivityId");
                    if (TextUtils.isEmpty(activityId)) {
                        continue;
                    }
                    String isExpire = JsonUtils.getString(json, "IsExpire");
                    // A missing or empty IsExpire counts as "0", meaning not expired; any other
                    // value, such as "1", marks the item expired.
                    if (TextUtils.isEmpty(isExpire)) {
                        isExpire = "0";
                    }
                    String beginTime = JsonUtils.getString(json, "BeginTime");
                    String endTime = JsonUtils.getString(json, "EndTime");
                    item = new ActivityItem();
                    item.setActivityId(activityId);
                    if (isExpire.equals("0")) {
                        item.setExpired(false);
                    } else {
                        item.setExpired(true);
                    }
                    item.setBeginTime(beginTime);
                    item.setEndTime(endTime);
                    String activityInfo = JsonUtils.getString(json, "ActivityInfo");
                    item.setActivityInfo(activityInfo);
                    activities.add(item);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }
}
