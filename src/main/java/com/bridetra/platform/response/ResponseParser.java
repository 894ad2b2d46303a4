/*
 * Turns JSON response bodies from the server into typed BaseResponse subclasses. Each method that
 * parses JSON first reads the shared errorcode and errormsg keys, and fills type-specific fields
 * only when errorcode is 0. The splash, ad, hot game, notice and session paths also report the
 * result to StatisticReporter, with any failure swallowed so reporting cannot stop the parse. Some
 * paths write server settings outside the returned object: SharedPrefs keys for splash and ad, and
 * static UrlConstants fields for session, so those effects happen even if the caller ignores the
 * result. JSON errors leave through rethrowUnchecked instead of being declared.
 */
package com.bridetra.platform.response;

import com.bridetra.platform.BridetraSdk;
import com.bridetra.platform.bean.ActionNoticeItem;
import com.bridetra.platform.bean.AdResponse;
import com.bridetra.platform.bean.BackADInfo;
import com.bridetra.platform.bean.LogoItem;
import com.bridetra.platform.bean.NoticeItem;
import com.bridetra.platform.bean.SplashResponse;
import com.bridetra.platform.model.BaseResponse;
import com.bridetra.platform.model.ErrorResponse;
import com.bridetra.platform.model.RawResponse;
import com.bridetra.platform.model.SessionResponse;
import com.bridetra.platform.model.UpdateResponse;
import com.bridetra.platform.model.UploadConfigResponse;
import com.bridetra.platform.statistic.StatisticReporter;
import com.bridetra.platform.ui.response.HotGameResponse;
import com.bridetra.platform.ui.response.NoticeResponse;
import com.bridetra.platform.util.SharedPrefs;
import com.bridetra.platform.util.UrlConstants;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/*
 * 用来解析各种返回结果的实现类
 * */
public final class ResponseParser
{

    /**
     * Builds an ErrorResponse holding only errorcode and errormsg. Both keys are required: a body
     * missing either, or one that is not valid JSON, ends in a JSONException thrown through
     * rethrowUnchecked.
     */
    public BaseResponse parseBaseResponse(String response)
    {
        try
        {
            ErrorResponse reponse = new ErrorResponse();
            JSONObject json = new JSONObject(response);

            int errorcode = json.getInt("errorcode");
            String errorMsg = json.getString("errormsg");

            reponse.setErrorCode(errorcode);
            reponse.setErrorString(errorMsg);

            return reponse;
        }
        catch (JSONException e)
        {
            // rethrowUnchecked is typed to return RuntimeException so this throw statement
            // satisfies the compiler's need for a return or throw. At run time the helper throws
            // first, so the original JSONException is what escapes.
            throw rethrowUnchecked(e);
        }
    }

    /**
     * Returns a SplashResponse whose logo list is filled only on success. It may also update the
     * splash_flag preference as a side effect.
     */
    public BaseResponse parseSplashResponse(String response)
    {
        try
        {
            SplashResponse reponse = new SplashResponse();
            List<LogoItem> logoItemList = new ArrayList<LogoItem>();
            JSONObject json = new JSONObject(response);

            int errorcode = json.getInt("errorcode");
            String errorMsg = json.getString("errormsg");

            reponse.setErrorCode(errorcode);
            reponse.setErrorString(errorMsg);

            // 统计SDK请求返回
            try
            {
                // Reported before the errorcode check, so failed responses are counted too. The
                // empty catch keeps an exception in reporting from aborting the parse.
                StatisticReporter.getInstance().postDownstream(
                        String.valueOf(43), String.valueOf(errorcode),
                        errorMsg);
            }
            catch (Exception e)
            {
            }
            if (errorcode == 0)
            {

                // isNull is true both for a missing key and for JSON null, so splash_flag keeps
                // its previous stored value unless the server sends a real value.
                if (!json.isNull("isclosed"))
                {
                    int isclosed = json.getInt("isclosed");
                    SharedPrefs.getInstance(BridetraSdk.getInstance().getContext()).putInt("splash_flag",
                            isclosed);
                }

                // Unlike the single optional fields, logolist is required on success. getJSONArray
                // throws when it is absent, so a success body without it becomes an exception, not
                // an empty list.
                JSONArray logolistjson = json.getJSONArray("logolist");
                for (int i = 0; i < logolistjson.length(); i++)
                {
                    // Each element must be an object. For a string or number element the cast
                    // throws ClassCastException, which is not a JSONException and so is not caught
                    // below.
                    JSONObject logoJson = (JSONObject) logolistjson.get(i);
                    LogoItem logoItem = new LogoItem();
                    // optString gives an empty string for a missing key and optInt gives 0, so an
                    // entry holding only imgurl is still added, with blank dates and level 0.
                    logoItem.setSdate(logoJson.optString("sdate"));
                    logoItem.setEdate(logoJson.optString("edate"));
                    logoItem.setUrl(logoJson.optString("imgurl"));
                    logoItem.setDes(logoJson.optString("des"));
                    logoItem.setClick_url(logoJson.optString("click_url"));
                    logoItem.setLevel(logoJson.optInt("level"));
                    logoItemList.add(logoItem);
                }

                reponse.setLogoList(logoItemList);
            }
            return reponse;
        }
        catch (JSONException e)
        {
            throw rethrowUnchecked(e);
        }
    }

    /**
     * Reports under its own event code, then copies the ad fields only on success. An absent ad
     * field comes back as an empty string, not null.
     */
    public BaseResponse parseAdResponse(String response)
    {
        try
        {
            final AdResponse reponse = new AdResponse();
            JSONObject json = new JSONObject(response);

            int errorcode = json.getInt("errorcode");
            String errorMsg = json.getString("errormsg");

            reponse.setErrorCode(errorcode);
            reponse.setErrorString(errorMsg);

            // 统计SDK请求返回
            try
            {
                StatisticReporter.getInstance().postDownstream(
                        String.valueOf(44), String.valueOf(errorcode),
                        errorMsg);
            }
            catch (Exception e)
            {
            }
            if (errorcode == 0)
            {
                reponse.setAdid(json.optString("adid"));
                reponse.setAdtype(json.optString("adtype"));
                reponse.setImgurl(json.optString("imgurl"));
                reponse.setActionurl(json.optString("actionurl"));
                reponse.setDescription(json.optString("description"));
                // has, unlike the isNull checks used elsewhere, is true for a key holding JSON
                // null. getInt then throws, so visibility must be either absent or numeric.
                if (json.has("visibility"))
                {
                    int visibility = json.getInt("visibility");
                    SharedPrefs.getInstance(BridetraSdk.getInstance().getContext()).putInt("ad_visibility",
                            visibility);
                }
            }
            return reponse;
        }
        catch (JSONException e)
        {
            throw rethrowUnchecked(e);
        }
    }

    /**
     * Fills a HotGameResponse whose ad list depends on adv_type. Type "1" reads the banner array
     * and type "2" reads the recommend array, and both are stored through the same setAdList.
     */
    public BaseResponse parseHotGameResponse(String response)
    {
        try
        {
            final HotGameResponse reponse = new HotGameResponse();
            JSONObject json = new JSONObject(response);

            int errorcode = json.getInt("errorcode");
            String errorMsg = json.getString("errormsg");

            reponse.setErrorCode(errorcode);
            reponse.setErrorString(errorMsg);

            // 统计SDK请求返回
            try
            {
                StatisticReporter.getInstance().postDownstream(
                        String.valueOf(601), String.valueOf(errorcode),
                        errorMsg);
            }
            catch (Exception e)
            {
            }
            if (errorcode == 0)
            {
                // optString makes adv_type an empty string when it is absent, so the equals calls
                // below never see null. An empty or unknown type, like "0", leaves the ad list
                // unset.
                String adv_type = json.optString("adv_type");
                reponse.setAdvType(adv_type);
                reponse.setHotGameUrl(json.optString("hotgame_url"));

                if (!adv_type.equals("0"))
                {
                    if (adv_type.equals("1"))
                    {
                        JSONArray bannerArray = json.optJSONArray("banner");
                        List<BackADInfo> backADInfoList = new ArrayList<BackADInfo>();
                        for (int i = 0; i < bannerArray.length(); i++)
                        {
                            // Banner entries fill only the action URL, image URL and id. Name,
                            // size, package and detail URL stay unset for this type.
                            JSONObject bannerJson = (JSONObject) bannerArray.get(i);
                            BackADInfo backADInfo = new BackADInfo();
                            backADInfo.setActionUrl(bannerJson.optString("actionurl"));
                            backADInfo.setImageUrl(bannerJson.optString("imgurl"));
                            backADInfo.setId(bannerJson.optString("adid"));
                            backADInfoList.add(backADInfo);
                        }

                        reponse.setAdList(backADInfoList);
                    }
                    else if (adv_type.equals("2"))
                    {
                        // Recommend entries reuse BackADInfo under different keys: downloadUrl
                        // becomes the action URL, gameIcon the image and gameId the id, so
                        // consumers read both types through the same getters. For example, an
                        // entry {gameId:7, gameIcon:"i.png"} yields id "7" and image "i.png".
                        JSONArray recommendArray = json.optJSONArray("recommend");
                        List<BackADInfo> backADInfoList = new ArrayList<BackADInfo>();
                        for (int i = 0; i < recommendArray.length(); i++)
                        {
                            JSONObject recommendJson = (JSONObject) recommendArray.get(i);
                            BackADInfo backADInfo = new BackADInfo();
                            backADInfo.setActionUrl(recommendJson.optString("downloadUrl"));
                            backADInfo.setImageUrl(recommendJson.optString("gameIcon"));
                            backADInfo.setId(recommendJson.optString("gameId"));
                            backADInfo.setName(recommendJson.optString("name"));
                            backADInfo.setDownloadSize(recommendJson.optString("downloadSize"));
                            backADInfo.setPackageName(recommendJson.optString("packageName"));
                            backADInfo.setDetailUrl(recommendJson.optString("detailurl"));
                            backADInfoList.add(backADInfo);
                        }

                        reponse.setAdList(backADInfoList);
                    }
                }
            }
            return reponse;
        }
        catch (JSONException e)
        {
            throw rethrowUnchecked(e);
        }
    }

    /**
     * Splits notices into two lists, error notices and action notices. Each entry is checked field
     * by field, and an entry missing a required field is skipped instead of failing the whole
     * parse.
     */
    public BaseResponse parseNoticeResponse(String response)
    {
        try
        {
            final NoticeResponse reponse = new NoticeResponse();
            JSONObject json = new JSONObject(response);

            int errorcode = json.getInt("errorcode");
            String errorMsg = json.getString("errormsg");

            reponse.setErrorCode(errorcode);
            reponse.setErrorString(errorMsg);

            // 统计SDK请求返回
            try
            {
                StatisticReporter.getInstance().postDownstream(
                        String.valueOf(110), String.valueOf(errorcode),
                        errorMsg);
            }
            catch (Exception e)
            {
            }
            if (errorcode == 0)
            {
                // errornotice and actionnotice are both required on success. getJSONArray throws
                // if either is missing, even when the other is present.
                JSONArray erroritems = json.getJSONArray("errornotice");
                List<NoticeItem> erroritemlist = new ArrayList<NoticeItem>();
                // The length check only skips the loop. An empty array still leads to an empty,
                // non-null list being set on the response.
                if (erroritems.length() > 0)
                {
                    for (int i = 0; i < erroritems.length(); i++)
                    {
                        NoticeItem erroritem = new NoticeItem();
                        JSONObject erroritemjson = (JSONObject) erroritems.get(i);

                        // An error notice is kept only if title, content and time are all
                        // non-empty. The first blank field hits continue and drops the whole
                        // entry, so {title:"A", content:"B"} with no time is left out.
                        String title = erroritemjson.optString("title");
                        if (!"".equals(title) && null != title)
                        {
                            erroritem.setTitle(title);
                        }
                        else
                            continue;

                        String content = erroritemjson.optString("content");
                        if (!"".equals(content) && null != content)
                        {
                            erroritem.setContent(erroritemjson.optString("content"));
                        }
                        else
                            continue;

                        String time = erroritemjson.optString("time");
                        if (!"".equals(time) && null != time)
                        {
                            erroritem.setTime(erroritemjson.optString("time"));
                        }
                        else
                            continue;

                        erroritemlist.add(erroritem);
                    }
                }
                reponse.setErrorNotices(erroritemlist);

                JSONArray actionitems = json.getJSONArray("actionnotice");
                List<ActionNoticeItem> actionnoticeitemlist = new ArrayList<ActionNoticeItem>();
                if (actionitems.length() > 0)
                {
                    for (int j = 0; j < actionitems.length(); j++)
                    {
                        ActionNoticeItem actionNoticeItem = new ActionNoticeItem();
                        JSONObject actionnoticeitemjson = (JSONObject) actionitems.get(j);

                        // A blank actiontype drops the entry before anything is stored on it.
                        String actiontype = actionnoticeitemjson.optString("actiontype");
                        if ("".equals(actiontype) || null == actiontype) continue;
                        actionNoticeItem.setActionType(actiontype);

                        // Type "1" needs a non-empty title, content and time, and the time must
                        // contain '#'. For example, a time of "10:00" without '#' drops the entry.
                        // link is optional and may stay empty.
                        if (actiontype.equals("1"))
                        {
                            String title = actionnoticeitemjson.optString("title");
                            if ("".equals(title) || null == title) continue;
                            actionNoticeItem.setTitle(title);
                            String content = actionnoticeitemjson.optString("content");
                            if ("".equals(content) || null == content) continue;
                            actionNoticeItem.setContent(content);
                            String time = actionnoticeitemjson.optString("time");
                            if ("".equals(time) || null == time) continue;
                            if (time.indexOf("#") < 0) continue;
                            actionNoticeItem.setTime(time);
                            actionNoticeItem.setLink(actionnoticeitemjson.optString("link"));
                        }
                        else if (actiontype.equals("2"))
                        {
                            // Type "2" needs only a non-empty actionnoticeurl. Title, content,
                            // time and link stay unset for these entries.
                            String actionnoticeurl = actionnoticeitemjson
                                    .optString("actionnoticeurl");
                            if ("".equals(actionnoticeurl) || null == actionnoticeurl)
                                continue;
                            actionNoticeItem.setActionNoticeUrl(actionnoticeurl);
                        }
                        else
                            continue;
                        // Reached only after the type checks pass, so every stored entry has
                        // actiontype "1" or "2" and its required fields.
                        actionnoticeitemlist.add(actionNoticeItem);
                    }
                }
                reponse.setActionNotices(actionnoticeitemlist);
            }

            return reponse;
        }
        catch (JSONException e)
        {
            throw rethrowUnchecked(e);
        }
    }

    /**
     * Fills a SessionResponse on success and also changes two process-wide settings in
     * UrlConstants.
     */
    public BaseResponse parseSessionResponse(String response)
    {
        try
        {
            SessionResponse reponse = new SessionResponse();
            JSONObject json = new JSONObject(response);

            int errorcode = json.getInt("errorcode");
            String errorMsg = json.getString("errormsg");

            reponse.setErrorCode(errorcode);
            reponse.setErrorString(errorMsg);

            // 统计SDK请求返回
            try
            {
                StatisticReporter.getInstance().postDownstream(
                        String.valueOf(600),
                        String.valueOf(errorcode), errorMsg);
            }
            catch (Exception e)
            {
            }
            if (errorcode == 0)
            {
                // Each field below is copied only when it is present and non-null. An absent key
                // therefore keeps the SessionResponse default instead of being overwritten with an
                // empty string or 0.
                if (!json.isNull("sessionid"))
                {
                    reponse.setSessionId(json.getString("sessionid"));
                }
                if (!json.isNull("dkuserid"))
                {
                    reponse.setDkUserId(json.optString("dkuserid"));
                }
                if (!json.isNull("operateUrl"))
                {
                    reponse.setOperateUrl(json.optString("operateUrl"));
                }
                if (!json.isNull("reddot_flag"))
                {
                    reponse.setRedDotFlag(json.optInt("reddot_flag"));
                }
                if (!json.isNull("screen_landscape_flag"))
                {
                    // Written to a static field of UrlConstants rather than to the response. This
                    // changes state shared by other code, and the field keeps its old value when
                    // the key is missing.
                    UrlConstants.screenLandscapeFlag = json.optInt("screen_landscape_flag");
                }
                if (!json.isNull("download_flag"))
                {
                    // Any value other than 1 sets downloadInSdk to false. That includes 0 and a
                    // non-numeric value, which optInt turns into 0. Only a missing or null key
                    // leaves the flag untouched.
                    if (json.optInt("download_flag") == 1)
                    {
                        UrlConstants.downloadInSdk = true;
                    }
                    else
                    {
                        UrlConstants.downloadInSdk = false;
                    }
                }
                if (!json.isNull("reddot_number"))
                {
                    // Counts and flags read through optInt become 0 when the value is not numeric,
                    // since the isNull check only rules out missing and null.
                    reponse.setRedDotNumber(json.optInt("reddot_number"));
                }

                if (!json.isNull("package_name"))
                {
                    reponse.setPackageName(json.optString("package_name"));
                }
                if (!json.isNull("pop_action"))
                {
                    reponse.setPopAction(json.optString("pop_action"));
                }
                if (!json.isNull("pop_url"))
                {
                    reponse.setPopUrl(json.optString("pop_url"));
                }
                if (!json.isNull("download_url"))
                {
                    reponse.setDownloadUrl(json.optString("download_url"));
                }

                if (!json.isNull("pop_type"))
                {
                    reponse.setPopType(json.optString("pop_type"));
                }
                if (!json.isNull("pop_message"))
                {
                    reponse.setPopMessage(json.optString("pop_message"));
                }
                if (!json.isNull("pop_message_btn"))
                {
                    reponse.setPopMessageButton(json.optString("pop_message_btn"));
                }

                if (!json.isNull("pop_delay_time"))
                {
                    // pop_delay_time is stored as an int, so a fractional JSON number is cut down
                    // to its whole part by optInt.
                    reponse.setPopDelayTime(json.optInt("pop_delay_time"));
                }

                if (!json.isNull("download_appname"))
                {
                    reponse.setDownloadAppName(json.optString("download_appname"));
                }
                if (!json.isNull("download_game_id"))
                {
                    reponse.setDownloadGameId(json.optString("download_game_id"));
                }
                if (!json.isNull("download_size"))
                {
                    reponse.setDownloadSize(json.optString("download_size"));
                }

                if (!json.isNull("download_game_icon_url"))
                {
                    reponse.setDownloadGameIconUrl(json.optString("download_game_icon_url"));
                }

            }

            return reponse;
        }
        catch (JSONException e)
        {
            throw rethrowUnchecked(e);
        }
    }

    /**
     * Wraps the body without parsing it. A non-null body is stored as the error string with
     * errorcode 0, so callers read the raw text through the error-string getter. For null input
     * this method sets no fields on the response.
     */
    public BaseResponse parseRawResponse(String response)
    {

        RawResponse reponse = new RawResponse();
        int errorcode = 0;

        if (response != null)
        {
            reponse.setErrorCode(0);
            reponse.setErrorString(response);
        }
        else
        {
            errorcode = -1;
        }

        return reponse;
    }

    /**
     * Parses update information with no statistic report. On success it copies each update field
     * that is present and non-null, leaving the rest at their defaults.
     */
    public BaseResponse parseUpdateResponse(String response)
    {
        try
        {
            UpdateResponse reponse = new UpdateResponse();
            JSONObject json = new JSONObject(response);

            int errorcode = json.getInt("errorcode");
            String errorMsg = json.getString("errormsg");

            reponse.setErrorCode(errorcode);
            reponse.setErrorString(errorMsg);

            if (errorcode == 0)
            {
                if (!json.isNull("open"))
                {
                    reponse.setOpen(json.optInt("open"));
                }
                if (!json.isNull("update"))
                {
                    reponse.setUpdate(json.optInt("update"));
                }
                if (!json.isNull("update_url"))
                {
                    reponse.setUpdateUrl(json.optString("update_url"));
                }
                if (!json.isNull("update_des"))
                {
                    reponse.setUpdateDes(json.optString("update_des"));
                }
                if (!json.isNull("isdiff"))
                {
                    reponse.setIsDiff(json.optInt("isdiff"));
                }
                if (!json.isNull("diff_url"))
                {
                    reponse.setDiffUrl(json.optString("diff_url"));
                }
                if (!json.isNull("plu_version"))
                {
                    // Stored as a string, so a numeric plu_version is kept as its text form
                    // through optString.
                    reponse.setPluginVersion(json.optString("plu_version"));
                }
                // 强更标记
                if (!json.isNull("force"))
                {
                    reponse.setForce(json.optInt("force"));
                }
                // 安装位置标记
                if (!json.isNull("install_place"))
                {
                    reponse.setInstallPlace(json.optInt("install_place"));
                }
            }
            return reponse;
        }
        catch (JSONException e)
        {
            throw rethrowUnchecked(e);
        }
    }

    /**
     * On success copies the flag, task id, app id, secret pair and bucket, each only when present
     * and non-null. Nothing here is reported to StatisticReporter.
     */
    public BaseResponse parseUploadConfig(String response)
    {
        try
        {
            UploadConfigResponse reponse = new UploadConfigResponse();
            JSONObject json = new JSONObject(response);
            int errorcode = json.getInt("errorcode");
            String errorMsg = json.getString("errormsg");

            reponse.setErrorCode(errorcode);
            reponse.setErrorString(errorMsg);

            if (errorcode == 0)
            {
                if (!json.isNull("flag"))
                {
                    reponse.setFlag(json.optInt("flag"));
                }
                if (!json.isNull("taskId"))
                {
                    reponse.setTaskId(json.optString("taskId"));
                }
                if (!json.isNull("appid"))
                {
                    reponse.setAppId(json.optString("appid"));
                }
                if (!json.isNull("secretId"))
                {
                    reponse.setSecretId(json.optString("secretId"));
                }
                if (!json.isNull("secretKey"))
                {
                    reponse.setSecretKey(json.optString("secretKey"));
                }
                if (!json.isNull("bucket"))
                {
                    reponse.setBucket(json.optString("bucket"));
                }
            }
            return reponse;
        }
        catch (JSONException e)
        {
            throw rethrowUnchecked(e);
        }
    }

    /**
     * Reads only errorcode and errormsg but returns them in an UploadConfigResponse. Its other
     * fields are not set by this method.
     */
    public BaseResponse parseErrorOnly(String response)
    {
        try
        {
            UploadConfigResponse reponse = new UploadConfigResponse();
            JSONObject json = new JSONObject(response);
            int errorcode = json.getInt("errorcode");
            String errorMsg = json.getString("errormsg");
            reponse.setErrorCode(errorcode);
            reponse.setErrorString(errorMsg);
            return reponse;
        }
        catch (JSONException e)
        {
            throw rethrowUnchecked(e);
        }
    }

    // JSONException 不在方法签名中声明，这里原样抛出
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable thrown) throws T
    {
        // The cast to T is unchecked and erased, so it performs no check at run time. At call
        // sites T is inferred as RuntimeException, which lets a checked exception leave those
        // methods without a throws clause.
        throw (T) thrown;
    }
}
