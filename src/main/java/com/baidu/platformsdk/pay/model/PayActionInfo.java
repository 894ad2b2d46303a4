/*
 * Collects up to three action strings and an extra JSON object. Two instances can be merged field
 * by field, and toString serializes the result as a JSON array of action entries.
 */
package com.baidu.platformsdk.pay.model;

import android.text.TextUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PayActionInfo {
	
	private String firstAction;
	private String secondAction;
	private String tertiaryAction;
	private JSONObject extraJson;
	
	
	/**
	 * Each factory sets one field and leaves the rest null; combine them with merge.
	 */
	public static PayActionInfo ofFirstAction(String firstAction) {
		PayActionInfo i = new PayActionInfo();
		i.firstAction = firstAction;
		return i;
	}
	public static PayActionInfo ofSecondAction(String secondAction) {
		PayActionInfo i = new PayActionInfo();
		i.secondAction = secondAction;
		return i;
	}
	
	public static PayActionInfo ofTertiaryAction(String tertiaryAction){
		PayActionInfo i = new PayActionInfo();
		i.tertiaryAction = tertiaryAction;
		return i;
	}
	
	public static PayActionInfo ofJson(JSONObject json) {
		PayActionInfo i = new PayActionInfo();
		i.extraJson = json;
		return i;
	}
	
	/**
	 * Mutates and returns this so calls can chain. Only non-empty strings and a non-null JSON
	 * object overwrite, so an empty value never clears a set one. A null argument leaves this
	 * unchanged.
	 */
	public PayActionInfo merge(PayActionInfo otherAction){
		if (otherAction != null) {
			if (!TextUtils.isEmpty(otherAction.firstAction))
				this.firstAction = otherAction.firstAction;
			if (!TextUtils.isEmpty(otherAction.secondAction))
				this.secondAction = otherAction.secondAction;
			if (!TextUtils.isEmpty(otherAction.tertiaryAction))
				this.tertiaryAction = otherAction.tertiaryAction;
			if (otherAction.extraJson != null)
				this.extraJson = otherAction.extraJson;
		}
		return this;
	}
	
	@Override
	public String toString() {
		// Entries appear in the order first, second, tertiary, then extraJson appended as-is.
		// Example: ofFirstAction("a").merge(ofSecondAction("b")) gives
		// [{"ActionType":"1","ActionInfo":"a"},{"ActionType":"2","ActionInfo":"b"}].
		JSONArray actionArr = new JSONArray();
		if (!TextUtils.isEmpty(firstAction)) {
			JSONObject firstJson = new JSONObject();
			try {
				firstJson.put("ActionType", "1");
				firstJson.put("ActionInfo", firstAction);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			actionArr.put(firstJson);
		}
		if (!TextUtils.isEmpty(secondAction)) {
			JSONObject secondJson = new JSONObject();
			try {
				secondJson.put("ActionType", "2");
				secondJson.put("ActionInfo", secondAction);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			actionArr.put(secondJson);
		}
		
		if (!TextUtils.isEmpty(tertiaryAction)) {
			JSONObject tertiaryJson = new JSONObject();
			try {
				// The tertiary entry carries the same ActionType "2" as the second entry.
				tertiaryJson.put("ActionType", "2");
				tertiaryJson.put("ActionInfo", tertiaryAction);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			actionArr.put(tertiaryJson);
		}
		
		if (extraJson != null) {
			actionArr.put(extraJson);
		}
		
		// With nothing set, the result is an empty string, not "[]".
		return (actionArr.length() > 0) ? actionArr.toString() : "";
	}
	
}
