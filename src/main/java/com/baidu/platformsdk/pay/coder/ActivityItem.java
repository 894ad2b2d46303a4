/*
 * Announcement item that also carries the activity id read from an activity-list reply.
 */
package com.baidu.platformsdk.pay.coder;

public class ActivityItem extends AnnouncementItem {

	private String activityId;

	public String getActivityId() {
		return activityId;
	}

	public void setActivityId(String activityId) {
		this.activityId = activityId;
	}
}
