/*
 * Helpers for JSON configuration held either as a raw resource, optionally decrypted with
 * PresetAesCodec, or as a private app file that can be rewritten. Both loaders go through
 * loadJSONFile, which reads the whole stream and parses it, returning null instead of throwing on
 * any failure. The version hooks are protected and empty here. sync runs background work on one
 * shared single-thread executor.
 */
package com.baidu.platformsdk.account;

import android.content.Context;

import com.baidu.platformsdk.resource.ResourceUtils;
import com.baidu.platformsdk.protocol.crypto.PresetAesCodec;
import com.baidu.platformsdk.utils.ExecutorFactory;

import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.concurrent.ExecutorService;

import org.json.JSONException;
import org.json.JSONObject;

public class ConfigLoader {

    private static final String sCharset = "utf-8";

    /**
     * One worker thread shared by all callers, so tasks passed to sync run one at a time in the
     * order they were submitted.
     */
    private static ExecutorService sSingleThreadPool = ExecutorFactory.createSingleThreadExecutor();

    protected ConfigLoader() {

    }

    // 本地保存的配置版本，0 表示没有
    protected int getLocalVersion(Context context) {
        return 0;
    }

    protected void saveVersion(Context context, String version) {
    }

    protected static void sync(Runnable runnable) {
        sSingleThreadPool.submit(runnable);
    }

    private static JSONObject loadJSONFile(Context context, InputStream in, boolean decrypt) {
        JSONObject ret = null;
        try {
            ByteArrayOutputStream byteOut = new ByteArrayOutputStream();
            // Reads in 128-byte chunks until read returns -1. Empty input gives an empty string,
            // which JSONObject rejects, so the result is null.
            byte[] buff = new byte[128];
            int rc = 0;
            while ((rc = in.read(buff)) != -1) {
                byteOut.write(buff, 0, rc);
            }
            in.close();

            String sData;
            if (decrypt) {
                // 解密
                sData = PresetAesCodec.decryptToString(byteOut.toByteArray());
            } else {
                sData = new String(byteOut.toByteArray(), sCharset);
            }
            ret = new JSONObject(sData);
        } catch (FileNotFoundException e) {
        } catch (IOException e) {
        } catch (JSONException e) {
        } catch (Exception e) {
        }
        // Null whenever reading, decrypting or parsing throws, so callers must check for null.
        return ret;
    }

    protected static JSONObject loadDefaultJSONFile(Context context, String fileName,
                                                    boolean decrypt) {
        InputStream in = context.getResources().openRawResource(
                                ResourceUtils.getRawId(context, fileName));
        return loadJSONFile(context, in, decrypt);
    }

    protected static JSONObject loadUpdateJSONFile(Context context, String fileName) {
        JSONObject ret = null;
        try {
            // A missing file is an expected case and yields null. Update files are always parsed
            // without decryption.
            InputStream in = context.openFileInput(fileName);
            ret = loadJSONFile(context, in, false);
        } catch (FileNotFoundException e) {
        } catch (Exception e) {
        }
        return ret;
    }

    protected static boolean saveUpdateJSONFile(Context context, JSONObject data, String fileName) {
        boolean isSucc = false;
        try {
            // MODE_PRIVATE replaces any existing file. The method returns true only if both the
            // write and the close complete.
            FileOutputStream out = context.openFileOutput(fileName, Context.MODE_PRIVATE);
            out.write(data.toString().getBytes(sCharset));
            out.close();
            isSucc = true;
        } catch (UnsupportedEncodingException e) {
        } catch (IOException e) {
        } catch (Exception e) {
        }
        return isSucc;
    }

}
