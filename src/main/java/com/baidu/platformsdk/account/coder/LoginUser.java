/*
 * Holds the state of a signed-in user, namely ids, tokens, flags and names, and converts it to the
 * public BDPlatformUser. isSameAccount and toPlatformUser both go through the AutoLoginToken, so
 * that token must be set before either is called. getBestDisplayName picks one of three name
 * fields and masks it when AccountNameMask requires it. writeToParcel and CREATOR mirror each
 * other field by field, with booleans sent as 1 or 0.
 */
package com.baidu.platformsdk.account.coder;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.baidu.platformsdk.BDPlatformUser;
import com.baidu.platformsdk.utils.AccountNameMask;

public class LoginUser implements Parcelable {
	private String cpUid;
	private String accountName;
	private String displayName;
	/**
	 * The four flags start false, so a user rebuilt without them counts as a non-guest,
	 * non-third-party user with no email or phone.
	 */
	private boolean bind91Email = false;
	private boolean hasPhoneNum = false;
	private boolean isGuest = false;
	private boolean isThirdParty = false;
	private String accessToken;
	private AutoLoginToken autoLoginToken;
	private String baiduAccessToken;
	private String localAccountName;
	private String baiduOauthUid;
	private String baiduBDUSS;
	private String ueda;

	public String getBaiduBduss() {
		return baiduBDUSS;
	}

	public void setBaiduBduss(String baiduBDUSS) {
		this.baiduBDUSS = baiduBDUSS;
	}

	public String getBaiduOauthUid() {
		return baiduOauthUid;
	}

	public void setBaiduOauthUid(String baiduOauthUid) {
		this.baiduOauthUid = baiduOauthUid;
	}

	public boolean isBind91Email() {
		return bind91Email;
	}

	public void setBind91Email(boolean bind91Email) {
		this.bind91Email = bind91Email;
	}

	public String getCpUid() {
		return cpUid;
	}

	public void setCpUid(String cpUid) {
		this.cpUid = cpUid;
	}

	public String getAccountName() {
		return accountName;
	}

	public void setAccountName(String accountName) {
		this.accountName = accountName;
	}
	
	public String getDisplayName() {
		return displayName;
	}

	public void setDisplayName(String displayName) {
		this.displayName = displayName;
	}
	
	public boolean hasPhoneNum() {
		return hasPhoneNum;
	}

	public void setHasPhoneNum(boolean hasPhoneNum) {
		this.hasPhoneNum = hasPhoneNum;
	}

	public String getAccessToken() {
		return accessToken;
	}

	public void setAccessToken(String accessToken) {
		this.accessToken = accessToken;
	}
	
	public AutoLoginToken getAutoLoginToken() {
		return autoLoginToken;
	}

	public void setAutoLoginToken(AutoLoginToken autoLoginToken) {
		this.autoLoginToken = autoLoginToken;
	}

	public String getBaiduAccessToken() {
		return baiduAccessToken;
	}

	public void setBaiduAccessToken(String baiduAccessToken) {
		this.baiduAccessToken = baiduAccessToken;
	}

	public String getUeda(){return ueda;}

	public void setUeda(String ueda){this.ueda = ueda;}

	public boolean isGuest() {
		return isGuest;
	}

	public boolean isNotGuest() {
		return !isGuest;
	}

	public void setGuest(boolean isGuest) {
		this.isGuest = isGuest;
	}
	
	public boolean isThirdParty() {
		return isThirdParty;
	}

	public void setThirdParty(boolean isThirdParty) {
		this.isThirdParty = isThirdParty;
	}

	public String getLocalAccountName() {
		return localAccountName;
	}

	public void setLocalAccountName(String localAccountName) {
		this.localAccountName = localAccountName;
	}

	/**
	 * Returns false for a null argument; otherwise delegates to the tokens, which compare uid and
	 * type. This user's token must be non-null.
	 */
	public boolean isSameAccount(LoginUser perhapsUser) {
		return perhapsUser == null ?
				false : autoLoginToken.isSameAccount(perhapsUser.getAutoLoginToken());
	}

	public BDPlatformUser toPlatformUser(final Context context) {
		BDPlatformUser platformUser = new BDPlatformUser();
		// Requires autoLoginToken to be set, because the uid and type both come from it.
		platformUser.setUid(autoLoginToken.getAutoLoginUid());
		// Starts as Unknown, and the ifs below each test a single value. A type outside 0, 1, 2
		// and 4, such as 3, stays Unknown.
		BDPlatformUser.UserType userType = BDPlatformUser.UserType.Unknown;
		int type = autoLoginToken.getAutoLoginUidType();
		// 0通行证，1独代，2-91，4授权
		if (type == 0) {
			userType = BDPlatformUser.UserType.Baidu;
		}
		if (type == 1) {
			userType = BDPlatformUser.UserType.Bridetra;
		}
		if (type == 2) {
			userType = BDPlatformUser.UserType._91;
		}
		if (type == 4) {
			userType = BDPlatformUser.UserType.Auth;
		}
		platformUser.setUserType(userType);
		platformUser.setBaiduOAuthAccessToken(baiduAccessToken);
		platformUser.setGuest(isGuest);
		platformUser.setDisplayName(getBestDisplayName());
		platformUser.setThirdPartyUser(isThirdParty);
		platformUser.setBaiduOAuthUid(baiduOauthUid);
		// BDUSS and account name are passed on only for type 0; for other types the platform user
		// never receives them.
		if (type == 0) {
			platformUser.setBaiduBDUSS(baiduBDUSS);
			platformUser.setBaiduAccountName(accountName);
		}
		
		return platformUser;
	}
	
	/**
	 * Priority order is local account name, then display name, then account name, with the empty
	 * string if all three are empty. For example, an empty local name with display name "abc"
	 * yields "abc", which is then masked if needsMask says so.
	 */
	public String getBestDisplayName() {
		String bestDisplayName = "";

		if (!TextUtils.isEmpty(getLocalAccountName())){
			bestDisplayName = getLocalAccountName();
		} else if (!TextUtils.isEmpty(getDisplayName())) {
			bestDisplayName = getDisplayName();
		} else if (!TextUtils.isEmpty(getAccountName())) {
			bestDisplayName = getAccountName();
		}
		// The mask check runs on whichever value was chosen, including the empty fallback.
		if (AccountNameMask.needsMask(bestDisplayName)) {
			bestDisplayName = AccountNameMask.mask(bestDisplayName);
		}
		
		return bestDisplayName;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// The write order must match createFromParcel exactly; a new field has to be appended at
		// the same position on both sides.
		dest.writeString(cpUid);
		dest.writeString(accountName);
		dest.writeString(displayName);
		dest.writeString(accessToken);
		dest.writeString(baiduAccessToken);
		// Booleans are sent as 1 or 0, and the reader treats only 1 as true.
		dest.writeInt(bind91Email ? 1 : 0);
		dest.writeInt(hasPhoneNum ? 1 : 0);
		dest.writeInt(isGuest ? 1 : 0);
		dest.writeInt(isThirdParty ? 1 : 0);
		dest.writeString(localAccountName);
		dest.writeParcelable(autoLoginToken, flags);
		dest.writeString(baiduOauthUid);
		dest.writeString(baiduBDUSS);
		dest.writeString(ueda);
	}
	
	public static final Parcelable.Creator<LoginUser> CREATOR = new Parcelable.Creator<LoginUser>() {

		@Override
		public LoginUser createFromParcel(Parcel source) {
			LoginUser user = new LoginUser();
			user.setCpUid(source.readString());
			user.setAccountName(source.readString());
			user.setDisplayName(source.readString());
			user.setAccessToken(source.readString());
			user.setBaiduAccessToken(source.readString());
			user.setBind91Email(source.readInt() == 1);
			user.setHasPhoneNum(source.readInt() == 1);
			user.setGuest(source.readInt() == 1);
			user.setThirdParty(source.readInt() == 1);
			user.setLocalAccountName(source.readString());
			// AutoLoginToken's class loader is passed so the Parcel can locate that class's
			// CREATOR.
			user.setAutoLoginToken((AutoLoginToken)source.readParcelable(
					AutoLoginToken.class.getClassLoader()));
			user.setBaiduOauthUid(source.readString());
			user.setBaiduBduss(source.readString());
			user.setUeda(source.readString());
			return user;
		}

		@Override
		public LoginUser[] newArray(int size) {
			return new LoginUser[size];
		}
		
	};
}
