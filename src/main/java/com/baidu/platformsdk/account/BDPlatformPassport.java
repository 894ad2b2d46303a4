/*
 * Holds one saved login: the account names, the auto-login token, the refresh time, a guest flag
 * and a BDUSS with a priority. A passport is built from a LoginUser by newInstance(LoginUser,
 * long), or from stored JSON by newInstance(JSONObject), and is written back by toJSONObject. Both
 * JSON methods use the same short keys and accept only uid types 0, 1, 2 and 4, returning null for
 * others. The BDUSS priority is Long.MIN_VALUE when there is none, Long.MAX_VALUE when it comes
 * straight from a LoginUser, and refreshMillis when it is reloaded from JSON.
 */
package com.baidu.platformsdk.account;

import android.text.TextUtils;

import com.baidu.platformsdk.account.coder.AutoLoginToken;
import com.baidu.platformsdk.account.coder.LoginUser;
import com.baidu.platformsdk.utils.AccountNameMask;

import org.json.JSONObject;

/**
 * 数据组织 该类保存了账号登录情况，通过 {@link #toJSONObject(BDPlatformPassport)} {@link #newInstance(JSONObject)}进行序列化
 */
public class BDPlatformPassport {

    /**
     * These short key names are shared by newInstance(JSONObject) and toJSONObject, so renaming
     * one stops stored passports from reading back.
     */
    private static final String MILLIS = "sign_millis";

    private static final String UID = "uid";

    private static final String AUTOLOGIN_SIGN = "sign";

    /**
     * toJSONObject always writes this as false, and newInstance(JSONObject) does not read it.
     */
    private static final String THIRD_PARTY = "t_p";

    private static final String ACCOUNT_NAME = "name";

    private static final String GUEST = "g";

    private static final String BDUSS = "bs";

    private static final String UID_TYPE = "type";

    private static final String LOCAL_ACCOUNT_NAME = "lname";

    private AutoLoginToken autoLoginToken;

    private String accountName;

    private String localAccountName;
    
    private long refreshMillis;

    private String baiduBDUSS;

    /**
     * Ranks the held BDUSS; Long.MIN_VALUE means none is held.
     */
    private long bdussPriority;

    private boolean isGuest;
    
    /**
     * Starts at Long.MIN_VALUE so a passport without a BDUSS ranks lowest.
     */
    public BDPlatformPassport() {
        bdussPriority = Long.MIN_VALUE;
    }

    public AutoLoginToken getAutoLoginToken() {
        return autoLoginToken;
    }

    public String getBaiduBDUSS() {
        return baiduBDUSS;
    }

    public void setBaiduBDUSS(String bduss, long priority) {
        this.baiduBDUSS = bduss;
        this.bdussPriority = priority;
    }

    public long getBdussPriority() {
        return bdussPriority;
    }

    public boolean accountNameExist() {
        return !TextUtils.isEmpty(accountName);
    }

    /**
     * Needs a non-null token with a non-empty sign.
     */
    public boolean autoLoginSignExist() {
        if (autoLoginToken != null && !TextUtils.isEmpty(autoLoginToken.getAutoLoginSign())) {
            return true;
        }
        return false;
    }

    public void setAutoLoginToken(AutoLoginToken token) {
        this.autoLoginToken = token;
    }

    public boolean isEqualUser(BDPlatformPassport user) {
        // Throws NullPointerException if this passport's token or the argument is null.
        return autoLoginToken.isSameAccount(user.getAutoLoginToken());
    }

    public String getAccountName() {
        return accountName;
    }

    public void setAccountName(String accountName) {
        this.accountName = accountName;
    }

    public long getRefreshMillis() {
        return refreshMillis;
    }

    public void setRefreshMillis(long refreshMillis) {
        this.refreshMillis = refreshMillis;
    }

    public boolean isGuest() {
        return isGuest;
    }

    public void setGuest(boolean isGuest) {
        this.isGuest = isGuest;
    }
    
    /**
     * Prefers localAccountName, then accountName, and otherwise returns "", so the result is never
     * null.
     */
    public String getAccurateAccountName() {
        String result = "";
        if (!TextUtils.isEmpty(localAccountName)) {
            result = localAccountName;
        } else if (!TextUtils.isEmpty(accountName)) {
            result = accountName;
        }
        return result;
    }

    /**
     * 返回脱敏后的，兼容大部分情况的账户信息
     * @return
     */
    public String getObfuscatedAccountName() {
        String accountName = getAccurateAccountName();
        // Masks the name only when needsMask says so; other names are returned unchanged.
        if (AccountNameMask.needsMask(accountName)) {
            accountName = AccountNameMask.mask(accountName);
        }
        return accountName;
    }
    
    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        // Throws NullPointerException when autoLoginToken is null.
        sb.append("Passport {account:").append(accountName).append(", ").append(autoLoginToken.toString()).append(", at:").append(refreshMillis)
                .append("}");
        return sb.toString();
    }

    public static BDPlatformPassport newInstance(LoginUser user, long refreshMillis) {
        BDPlatformPassport passport = new BDPlatformPassport();
        passport.setAccountName(user.getAccountName());
        passport.setRefreshMillis(refreshMillis);
        passport.setAutoLoginToken(user.getAutoLoginToken());
        passport.setGuest(user.isGuest());
        passport.setLocalAccountName(user.getLocalAccountName());
        // The BDUSS is taken only for uid type 0. For other types it stays null with the
        // constructor's Long.MIN_VALUE priority.
        if (user.getAutoLoginToken().getAutoLoginUidType() == 0) {
            //bduss 本身
            String baiduBduss = user.getBaiduBduss();
            if (!TextUtils.isEmpty(baiduBduss)) {
                passport.setBaiduBDUSS(baiduBduss, Long.MAX_VALUE);
            } else {
                passport.setBaiduBDUSS(null, Long.MIN_VALUE);
            }
        }
        return passport;
    }

    public String getLocalAccountName() {
        return localAccountName;
    }

    public void setLocalAccountName(String localAccountName) {
        this.localAccountName = localAccountName;
    }

    /**
     * Missing fields default as follows: name to "", millis to 0, guest to false and lname to
     * null. A non-empty BDUSS takes refreshMillis as its priority, for example 1000 gives priority
     * 1000.
     */
    public static BDPlatformPassport newInstance(JSONObject jsonObject) {
        BDPlatformPassport passport = new BDPlatformPassport();
        passport.setAccountName(jsonObject.optString(ACCOUNT_NAME, ""));
        passport.setRefreshMillis(jsonObject.optLong(MILLIS));
        passport.setGuest(jsonObject.optBoolean(GUEST, false));
        passport.setLocalAccountName(jsonObject.optString(LOCAL_ACCOUNT_NAME, null));
        String baiduBduss = jsonObject.optString(BDUSS, "");
        if (TextUtils.isEmpty(baiduBduss)) {
            passport.setBaiduBDUSS(baiduBduss, Long.MIN_VALUE);
        } else {
            passport.setBaiduBDUSS(baiduBduss, passport.getRefreshMillis());
        }
        // The token is attached before the type check, but a rejected type returns null and the
        // passport is discarded.
        AutoLoginToken token = new AutoLoginToken();
        passport.setAutoLoginToken(token);
        token.setAutoLoginSign(jsonObject.optString(AUTOLOGIN_SIGN));
        token.setAutoLoginUid(jsonObject.optString(UID));
        int type = jsonObject.optInt(UID_TYPE, -1);
        // A missing type, or one outside 0, 1, 2 and 4 (for example 3), makes the whole load
        // return null.
        if (type == -1) {
            return null;
        }
        switch (type) {
        case 0:
            token.setAutoLoginUidType(0);
            break;
        case 1:
            token.setAutoLoginUidType(1);
            break;
        case 2:
            token.setAutoLoginUidType(2);
            break;
        case 4:
            token.setAutoLoginUidType(4);
            break;
        default:
            return null;
        }
        return passport;
    }

    /**
     * Null strings are written as "". A null argument or null token causes a NullPointerException,
     * which the catch turns into a null return.
     */
    public static JSONObject toJSONObject(BDPlatformPassport userinfo) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put(ACCOUNT_NAME, TextUtils.isEmpty(userinfo.accountName) ? "" : userinfo.accountName);
            jsonObject.put(MILLIS, userinfo.refreshMillis);
            jsonObject.put(UID, userinfo.autoLoginToken.getAutoLoginUid());
            jsonObject.put(AUTOLOGIN_SIGN,
                    TextUtils.isEmpty(userinfo.autoLoginToken.getAutoLoginSign()) ? "" : userinfo.autoLoginToken.getAutoLoginSign());
            jsonObject.put(THIRD_PARTY, false);
            jsonObject.put(GUEST, userinfo.isGuest);
            jsonObject.put(LOCAL_ACCOUNT_NAME, TextUtils.isEmpty(userinfo.localAccountName) ? ""  : userinfo.localAccountName);
            jsonObject.put(BDUSS, TextUtils.isEmpty(userinfo.baiduBDUSS) ? "" : userinfo.baiduBDUSS);
            int type = 0;
            // This switch only validates the type: an unlisted type returns null before UID_TYPE
            // is written.
            switch (userinfo.getAutoLoginToken().getAutoLoginUidType()) {
            case 0:
                type = 0;
                break;
            case 1:
                type = 1;
                break;
            case 2:
                type = 2;
                break;
            case 4:
                type = 4;
                break;
            default:
                return null;
            }
            jsonObject.put(UID_TYPE, type);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        return jsonObject;
    }

}
