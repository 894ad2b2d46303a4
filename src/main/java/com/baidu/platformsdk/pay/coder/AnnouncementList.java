/*
 * Parses an announcement list from a JSON response and answers which announcements are active at a
 * given moment. The constructor is private, so fromJson is the only way to get an instance.
 * fromJson validates every entry and converts its begin and end strings to epoch milliseconds.
 * getActiveAnnouncements then filters the stored list by that window and returns lightweight
 * AnnouncementItem copies.
 */
package com.baidu.platformsdk.pay.coder;

import android.annotation.SuppressLint;
import android.text.TextUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 公告列表
 *
 */
public class AnnouncementList {

    private List<Announcement> announcements;

    private AnnouncementList() {
    }

    /**
     * Returns null when the AnnounceList array is absent, when an element is not a JSON object, or
     * when any entry lacks a non-empty AnnounceId, Content, BeginTime or EndTime. One bad entry
     * discards the whole list. LinkUrl is optional and is stored as optString returns it. An empty
     * array yields an instance with an empty list.
     */
    public static AnnouncementList fromJson(JSONObject json) {
        JSONArray array = json.optJSONArray("AnnounceList");
        if (array == null) {
            return null;
        }

        List<Announcement> list = new ArrayList<Announcement>();
        try {
            JSONObject announceJson;
            String beginTimestr;
            String endTimestr;
            for (int i = 0; i < array.length(); ++i) {
                announceJson = array.getJSONObject(i);
                // 公告ID
                String id = announceJson.optString("AnnounceId");
                if (TextUtils.isEmpty(id)) {
                    return null;
                }

                // 公告内容
                String content = announceJson.optString("Content");
                if (TextUtils.isEmpty(content)) {
                    return null;
                }

                // 公告详情页地址
                String url = announceJson.optString("LinkUrl");

                // 公告开始时间
                beginTimestr = announceJson.optString("BeginTime");
                if (TextUtils.isEmpty(beginTimestr)) {
                    return null;
                }

                // 公告结束时间
                endTimestr = announceJson.optString("EndTime");
                if (TextUtils.isEmpty(endTimestr)) {
                    return null;
                }

                Announcement announcement = new Announcement();
                announcement.setId(id);
                announcement.setContent(content);
                announcement.setUrl(url);
                // An unparsable time does not reject the entry, because parseDateTime turns it
                // into 0.
                announcement.setBeginTime(parseDateTime(beginTimestr));
                announcement.setEndTime(parseDateTime(endTimestr));
                list.add(announcement);
            }
        } catch (JSONException e) {
            return null;
        }

        AnnouncementList announcementList = new AnnouncementList();
        announcementList.setAnnouncements(list);
        return announcementList;
    }

    /**
     * Parses with the pattern yyyy-MM-dd HH:mm:ss in the device's default time zone. On a
     * ParseException it prints the stack trace and returns 0. A new formatter is made on each call
     * because SimpleDateFormat is not thread-safe.
     */
    @SuppressLint("SimpleDateFormat")
    private static long parseDateTime(String datetime) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        long time = 0;
        try {
            Date date = sdf.parse(datetime);
            time = date.getTime();
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return time;
    }

    /**
     * 获取在指定时间有效的公告列表
     *
     * @param time 时间(ms)
     * @return
     */
    public List<AnnouncementItem> getActiveAnnouncements(long time) {
        // Both bounds are inclusive, so an announcement whose begin or end time equals the given
        // time is included. An end time of 0 from a failed parse excludes the entry for any
        // positive time. The method returns an empty list, never null, when nothing matches or no
        // list was set.
        List<AnnouncementItem> list = new ArrayList<AnnouncementItem>(2);
        if (this.announcements != null) {
            for (int i = 0; i < this.announcements.size(); ++i) {
                Announcement announcement = this.announcements.get(i);
                if (announcement.getBeginTime() <= time &&
                        announcement.getEndTime() >= time) {
                    AnnouncementItem item = new AnnouncementItem();
                    item.setContent(announcement.getContent());
                    item.setUrl(announcement.getUrl());
                    list.add(item);
                }
            }
        }
        return list;
    }

    private void setAnnouncements(List<Announcement> announcements) {
        this.announcements = announcements;
    }
}
