/*
 * Maps integer error codes to display messages from JSON tables keyed by the code as a string.
 * getErrorText tries the table downloaded from the server, then the default table, then a generic
 * request error string, so it always returns a pair holding the requested code. checkUpdate
 * compares a server-given version with the stored one and, when they differ, fetches a new table
 * and records the version only after the table was saved. Saving and loading the downloaded table
 * go through static synchronized methods, which share the class lock.
 */
package com.baidu.platformsdk.protocol;

import android.content.Context;
import android.text.TextUtils;

import com.baidu.platformsdk.ICallback;
import com.baidu.platformsdk.account.ConfigLoader;
import com.baidu.platformsdk.resource.ResourceUtils;
import com.baidu.platformsdk.utils.CodecUtils;

import org.json.JSONObject;

/**
 * 通用错误码描述 loader
 */
class CommonErrorLoader extends ConfigLoader {

	private static final String errorFileName = "bdp_error";

	/**
	 * Code 1001 looks up key "1001"; a missing or empty entry falls back to the "Default" key, and
	 * null comes back when neither exists.
	 */
	private static String lookupMessage(JSONObject jo, int errorCode) {
		String content = jo.optString(String.valueOf(errorCode));

		if(TextUtils.isEmpty(content)) {
			content = jo.optString("Default", null);
		}
		return content;
	}

	@Override
	protected int getLocalVersion(Context ctx) {
		int result = 0;
		String s = CodecUtils.getErrorVersion(ctx);

		try {
			result = Integer.parseInt(s);
		} catch (Exception e) {
		}
		return result;
	}

	@Override
	protected void saveVersion(Context ctx, String version) {
		CodecUtils.setErrorVersion(ctx, version);
	}

	/********************************************************************************************
	 * Exposed methods
	 ********************************************************************************************/

	public Pair2<Integer, String> getErrorText(Context ctx, int errorCode) {
		Pair2<Integer, String> error;

		// An empty message in the downloaded table counts as absent, so the default table is
		// consulted next.
		error = loadUpdatedError(ctx, errorCode);

		if (error == null) {
			error = loadDefaultError(ctx, errorCode);

			if (error == null) {
				// Last resort keeps the caller's code and uses the bdp_request_net_error string
				// resource.
				error = new Pair2<Integer, String>(errorCode,
						ctx.getString(ResourceUtils.getStringId(ctx, "bdp_request_net_error")));
			}
		}
		return error;
	}

	private static Pair2<Integer, String> loadUpdatedError(Context ctx, int errorCode) {
		Pair2<Integer, String> error = null;
		JSONObject jo = loadUpdateJSON(ctx);

		if (jo != null) {
			String message = lookupMessage(jo, errorCode);

			if (!TextUtils.isEmpty(message)) {
				error = new Pair2<Integer, String>(errorCode, message);
			}
		}
		return error;
	}

	private static Pair2<Integer, String> loadDefaultError(Context ctx, int errorCode) {
		Pair2<Integer, String> error = null;
		JSONObject jo = loadDefaultJSON(ctx);

		if (jo != null) {
			String message = lookupMessage(jo, errorCode);

			if (!TextUtils.isEmpty(message)) {
				error = new Pair2<Integer, String>(errorCode, message);
			}
		}
		return error;
	}

	void checkUpdate(final Context ctx, String version) {
		sync(new UpdateRunnable(ctx, version));
	}

	private class UpdateRunnable implements Runnable {

		private String version;
		private Context context;

		UpdateRunnable(Context ctx, String version) {
			this.version = version;
			this.context = ctx;
		}

		@Override
		public void run() {
			// Compares as strings against the parsed local number: a local 5 becomes "5", so a
			// server "6" triggers a fetch while "5" does not.
			if (!version.equals(String.valueOf(getLocalVersion(context)))) {
				requestUpdate();
			}
		}

		private void requestUpdate() {
			ErrorDescProtocol p = ErrorDescProtocol.create(context);
			RequestExecutor mExe = RequestExecutor.create();

			mExe.performRequest(p, new ICallback<JSONObject>() {
				@Override
				public void onCallback(int resultCode, String resultDesc, JSONObject extraData) {
					// The version is stored only after a successful response and a successful
					// write, so a failed download keeps the old version and a later check retries.
					if (resultCode == 0 && extraData != null) {
						if (saveUpdateJSON(context, extraData)) {
							saveVersion(context, version);
						}
					}
				}
			});
		}
	}

	/********************************************************************************************
	 * File I/O methods
	 ********************************************************************************************/

	private static synchronized boolean saveUpdateJSON(Context ctx, JSONObject jo) {
		// Static synchronized, so writes here and reads in loadUpdateJSON are serialized on the
		// class object.
		return saveUpdateJSONFile(ctx, jo, errorFileName);
	}

	private static synchronized JSONObject loadUpdateJSON(Context ctx) {
		return loadUpdateJSONFile(ctx, errorFileName);
	}

	private static JSONObject loadDefaultJSON(Context ctx) {
		return loadDefaultJSONFile(ctx, errorFileName, false);
	}
}
