/*
 * Holds the parsed activity items and the activity action info from an activity-list reply.
 */
package com.baidu.platformsdk.pay.coder;

import android.text.TextUtils;

import com.baidu.platformsdk.pay.model.PayActionInfo;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class ActivityListResult {

	private List<ActivityItem> activities;
	private PayActionInfo activityInfo;

	public ActivityListResult() {
		super();
	}

	public List<ActivityItem> getActivities() {
		return activities;
	}

	public void setActivities(List<ActivityItem> activities) {
		this.activities = activities;
	}

	/**
	 * 获取有效公告
	 */
	public List<ActivityItem> getValidActivities() {
		// Returns null for a null or empty list; otherwise it returns a new list without the items
		// whose content is null or empty, and that list can itself be empty.
		if (activities == null || activities.isEmpty()) {
			return null;
		}

		//公告内容为空的公告无效
		List<ActivityItem> newActivities = new ArrayList<ActivityItem>();

		for (ActivityItem item: activities) {
			if (!TextUtils.isEmpty(item.getContent())) {
				newActivities.add(item);
			}
		}

		return newActivities;
	}

	public PayActionInfo getActivityInfo() {
		return activityInfo;
	}

	/**
	 * Replaces activityInfo with whatever PayActionInfo.ofJson builds from the given object.
	 */
	public void parseActivityInfo(JSONObject activityInfoJson) {
		activityInfo = PayActionInfo.ofJson(activityInfoJson);
	}
}
