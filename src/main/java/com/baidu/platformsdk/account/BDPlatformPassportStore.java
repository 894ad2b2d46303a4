/*
 * Keeps a small, encrypted list of saved login passports per account uid type, in app-private
 * files. Callers use it to find, add, invalidate or delete the passport for a token or account
 * name. Each public operation follows the same path: map the uid type to a file name, load the
 * internal (and external) list, change it in memory, then save a list back only when it changed.
 * Auto-login and manual-login lookups load several files, sort the passports by recency, and merge
 * blank fields from the matching external entry before choosing the result. The uid preference set
 * by init decides which files those lookups read.
 */
package com.baidu.platformsdk.account;

import android.content.Context;
import android.text.TextUtils;

import com.baidu.platformsdk.account.coder.AutoLoginToken;
import com.baidu.platformsdk.account.coder.LoginUser;
import com.baidu.platformsdk.protocol.crypto.PresetAesCodec;
import com.baidu.platformsdk.utils.CodecUtils;
import com.baidu.platformsdk.utils.StorageUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Every operation that reads and then writes a file is synchronized on the instance, so two
 * load-modify-save sequences cannot interleave and lose each other's changes.
 */
final class BDPlatformPassportStore {

	/**
	 * Caps the number of passports per file, but only when updatePassportCausedByNewPassport
	 * appends a new user. It also sets the initial list capacity; lists that gather several files
	 * use three times this value.
	 */
	private static final int MAX_PASSPORT_COUNT = 5;

	private static final String EXTERNAL_DIR = "com.baidu.plaformsdk";
	/**
	 * The four file names map from the account uid type, in order 0, 2, 1 and 4. Each switch below
	 * repeats that mapping, and any other type gives a null name, so nothing is read or written.
	 */
	private static final String BAIDU_ACCOUNT_FILE_NAME = "bdp_bd";
	private static final String BY91_ACCOUNT_FILE_NAME = "bdp_91";
	private static final String BRIDETRA_ACCOUNT_FILE_NAME = "bdp_dk";
	private static final String AUTH_ACCOUNT_FILE_NAME = "bdp_auth";

	/**
	 * Stays 0 until init runs, and 0 selects the branch that reads all four files in
	 * loadAutoLoginPassport and existPassport.
	 */
	private int uidPreferType;

	/**
	 * Stores only the uid preference; the context is not used here.
	 */
	void init(Context context, int uidPrefer) {
		uidPreferType = uidPrefer;
	}
	
	boolean isAutoLogin(Context context){
		return CodecUtils.isAutoLoginEnabled(context);
	}

	/**
	 * Returns the saved passport whose token names the same account as the given one, checking
	 * internal storage before external, or null when the uid type maps to no file or nothing
	 * matches.
	 */
	synchronized BDPlatformPassport getPassport(Context context, AutoLoginToken autoLoginToken) {
		List<BDPlatformPassport> internalPassportList = new ArrayList<BDPlatformPassport>(MAX_PASSPORT_COUNT);
		List<BDPlatformPassport> externalPassportList = new ArrayList<BDPlatformPassport>(MAX_PASSPORT_COUNT);

		String fileName = null;
		int uidType = autoLoginToken.getAutoLoginUidType();

		if (uidType == 0){
			fileName = BAIDU_ACCOUNT_FILE_NAME;
		}
		else if (uidType == 2){
			fileName = BY91_ACCOUNT_FILE_NAME;
		}
		else if (uidType == 1) {
			fileName = BRIDETRA_ACCOUNT_FILE_NAME;
		}
		else if (uidType == 4) {
			fileName = AUTH_ACCOUNT_FILE_NAME;
		}
		
		if (!TextUtils.isEmpty(fileName)) {
			loadInternalPassport(context, internalPassportList, fileName);
			// Scans from the end because updatePassportCausedByNewPassport appends the newest
			// entry, so the most recently added match is found first.
			for (int i = internalPassportList.size() - 1; i >= 0; --i) {
				BDPlatformPassport passport = internalPassportList.get(i);
				if (passport.getAutoLoginToken().isSameAccount(autoLoginToken)) {
					return passport;
				}
			}

			loadExternalPassport(context, externalPassportList, fileName);
			for (int i = externalPassportList.size() - 1; i >= 0; --i) {
				BDPlatformPassport passport = externalPassportList.get(i);
				if (passport.getAutoLoginToken().isSameAccount(autoLoginToken)) {
					return passport;
				}
			}
		}

		return null;
	}

	/**
	 * Removes every entry for the token's account from the file for its uid type; each storage is
	 * rewritten only if something was removed.
	 */
	synchronized void deletePassport(Context context, AutoLoginToken autoLoginToken) {
		List<BDPlatformPassport> internalPassportList = new ArrayList<BDPlatformPassport>(MAX_PASSPORT_COUNT);
		List<BDPlatformPassport> externalPassportList = new ArrayList<BDPlatformPassport>(MAX_PASSPORT_COUNT);

		String fileName = null;
		int uidType = autoLoginToken.getAutoLoginUidType();

		if (uidType == 0){
			fileName = BAIDU_ACCOUNT_FILE_NAME;
		}
		else if (uidType == 2){
			fileName = BY91_ACCOUNT_FILE_NAME;
		}
		else if (uidType == 1) {
			fileName = BRIDETRA_ACCOUNT_FILE_NAME;
		}
		else if (uidType == 4) {
			fileName = AUTH_ACCOUNT_FILE_NAME;
		}

		if (!TextUtils.isEmpty(fileName)) {
			loadInternalPassport(context, internalPassportList, fileName);
			if (deletePassport(internalPassportList, autoLoginToken)) {
				saveInternalPassport(context, internalPassportList, fileName);
			}
			
			loadExternalPassport(context, externalPassportList, fileName);
			if (deletePassport(externalPassportList, autoLoginToken)) {
				saveExternalPassport(context, externalPassportList, fileName);
			}
		}
	}

	/**
	 * Walks backward so that remove(i) never shifts an element that has not been checked yet. It
	 * removes all duplicates of the account, not only the first one, and reports whether the list
	 * changed.
	 */
	private boolean deletePassport(List<BDPlatformPassport> passportList, AutoLoginToken autoLoginToken) {
		boolean changed = false;

		for (int i = passportList.size() - 1; i >= 0; --i) {
			BDPlatformPassport passport = passportList.get(i);
			if (passport.getAutoLoginToken().isSameAccount(autoLoginToken)) {
				passportList.remove(i);
				changed = true;
			}
		}

		return changed;
	}

	/**
	 * Same as the token variant, but it matches on either stored name; uid types other than 0, 1,
	 * 2 and 4 are ignored.
	 */
	synchronized void deletePassport(Context context, int uidType, String accountName) {
		List<BDPlatformPassport> internalPassportList = new ArrayList<BDPlatformPassport>(MAX_PASSPORT_COUNT);
		List<BDPlatformPassport> externalPassportList = new ArrayList<BDPlatformPassport>(MAX_PASSPORT_COUNT);

		String fileName = null;

		if (uidType == 0){
			fileName = BAIDU_ACCOUNT_FILE_NAME;
		}
		else if (uidType == 2){
			fileName = BY91_ACCOUNT_FILE_NAME;
		}
		else if (uidType == 1) {
			fileName = BRIDETRA_ACCOUNT_FILE_NAME;
		}
		else if (uidType == 4) {
			fileName = AUTH_ACCOUNT_FILE_NAME;
		}

		if (!TextUtils.isEmpty(fileName)) {
			loadInternalPassport(context, internalPassportList, fileName);
			if (deletePassport(internalPassportList, accountName)) {
				saveInternalPassport(context, internalPassportList, fileName);
			}
			
			loadExternalPassport(context, externalPassportList, fileName);
			if (deletePassport(externalPassportList, accountName)) {
				saveExternalPassport(context, externalPassportList, fileName);
			}
		}
	}

	private boolean deletePassport(List<BDPlatformPassport> passportList, String accountName) {
		boolean changed = false;

		for (int i = passportList.size() - 1; i >= 0; --i) {
			BDPlatformPassport passport = passportList.get(i);
			// accountName must be non-null because equals is called on it. An entry is removed
			// when either its account name or its local account name equals it.
			if (accountName.equals(passport.getAccountName()) ||
					accountName.equals(passport.getLocalAccountName())) {
				passportList.remove(i);
				changed = true;
			}
		}

		return changed;
	}
	
	/**
	 * 加载自动登录时的passport
	 */
	synchronized BDPlatformPassport loadAutoLoginPassport(Context context){
		// When CodecUtils reports auto-login disabled, no file is read and null is returned.
		if(!isAutoLogin(context)){
			return null;
		}
		
		List<BDPlatformPassport> internalPassportList = new ArrayList<BDPlatformPassport>(MAX_PASSPORT_COUNT * 3);
		List<BDPlatformPassport> externalPassportList = new ArrayList<BDPlatformPassport>(MAX_PASSPORT_COUNT * 3);

		// Preference 0 reads all four files, 2 reads the bd and 91 files, 1 reads bd, dk and auth,
		// and 4 reads bd and auth. Any other value reads nothing, which gives null. All files of
		// one storage go into a single list, so the newest passport across them wins.
		if (uidPreferType == 0) {
			loadInternalPassport(context, internalPassportList, BAIDU_ACCOUNT_FILE_NAME);
			loadInternalPassport(context, internalPassportList, BY91_ACCOUNT_FILE_NAME);
			loadInternalPassport(context, internalPassportList, BRIDETRA_ACCOUNT_FILE_NAME);
			loadInternalPassport(context, internalPassportList, AUTH_ACCOUNT_FILE_NAME);
			loadExternalPassport(context, externalPassportList, BAIDU_ACCOUNT_FILE_NAME);
			loadExternalPassport(context, externalPassportList, BY91_ACCOUNT_FILE_NAME);
			loadExternalPassport(context, externalPassportList, BRIDETRA_ACCOUNT_FILE_NAME);
			loadExternalPassport(context, externalPassportList, AUTH_ACCOUNT_FILE_NAME);
		}
		else if (uidPreferType == 2) {
			loadInternalPassport(context, internalPassportList, BAIDU_ACCOUNT_FILE_NAME);
			loadInternalPassport(context, internalPassportList, BY91_ACCOUNT_FILE_NAME);
			loadExternalPassport(context, externalPassportList, BAIDU_ACCOUNT_FILE_NAME);
			loadExternalPassport(context, externalPassportList, BY91_ACCOUNT_FILE_NAME);
		}
		else if (uidPreferType == 1) {
			loadInternalPassport(context, internalPassportList, BAIDU_ACCOUNT_FILE_NAME);
			loadInternalPassport(context, internalPassportList, BRIDETRA_ACCOUNT_FILE_NAME);
			loadInternalPassport(context, internalPassportList, AUTH_ACCOUNT_FILE_NAME);
			loadExternalPassport(context, externalPassportList, BAIDU_ACCOUNT_FILE_NAME);
			loadExternalPassport(context, externalPassportList, BRIDETRA_ACCOUNT_FILE_NAME);
			loadExternalPassport(context, externalPassportList, AUTH_ACCOUNT_FILE_NAME);
		}
		if (uidPreferType == 4) {
			loadInternalPassport(context, internalPassportList, BAIDU_ACCOUNT_FILE_NAME);
			loadInternalPassport(context, internalPassportList, AUTH_ACCOUNT_FILE_NAME);
			loadExternalPassport(context, externalPassportList, BAIDU_ACCOUNT_FILE_NAME);
			loadExternalPassport(context, externalPassportList, AUTH_ACCOUNT_FILE_NAME);
		}
		// The merged passport is returned in memory only; any fields copied during the merge are
		// not saved back.
		return filterAutoLoginPassport(internalPassportList, externalPassportList);
	}

	/**
	 * 从登录的百度帐号文件中查询游客帐号
	 */
	synchronized BDPlatformPassport loadGuestAutoLoginPassport(Context context) {
		List<BDPlatformPassport> internalPassportList = new ArrayList<BDPlatformPassport>(MAX_PASSPORT_COUNT * 3);
		// Reads only the bd file and returns the first entry in file order that is a guest and
		// still has an auto-login sign; it ignores the uid preference and the isAutoLogin setting.
		loadInternalPassport(context, internalPassportList, BAIDU_ACCOUNT_FILE_NAME);
		for (int i = 0; i < internalPassportList.size(); i++) {
			BDPlatformPassport passport = internalPassportList.get(i);
			if (passport.autoLoginSignExist() && passport.isGuest()) {
				return passport;
			}
		}
		return null;
	}

	// whichStorage: 1 = 内部存储, 2 = 外部存储
	synchronized boolean existPassport(Context context, int whichStorage) {
		List<BDPlatformPassport> internalPassportList = new ArrayList<BDPlatformPassport>(MAX_PASSPORT_COUNT * 3);
		List<BDPlatformPassport> externalPassportList = new ArrayList<BDPlatformPassport>(MAX_PASSPORT_COUNT * 3);

		// whichStorage is a bit mask: bit 1 checks internal, bit 2 checks external, and 3 checks
		// both. Short-circuit evaluation stops at the first file that yields an entry. An unknown
		// preference returns false.
		if (uidPreferType == 0) {
			if ((whichStorage & 1) != 0 &&
					(existInternalPassport(context, internalPassportList, BAIDU_ACCOUNT_FILE_NAME) ||
							existInternalPassport(context, internalPassportList, BY91_ACCOUNT_FILE_NAME) ||
							existInternalPassport(context, internalPassportList, BRIDETRA_ACCOUNT_FILE_NAME) || 
							existInternalPassport(context, internalPassportList, AUTH_ACCOUNT_FILE_NAME))) {
				return true;
			}
			if ((whichStorage & 2) != 0 &&
					(existExternalPassport(context, externalPassportList, BAIDU_ACCOUNT_FILE_NAME) ||
							existExternalPassport(context, externalPassportList, BY91_ACCOUNT_FILE_NAME) ||
							existExternalPassport(context, externalPassportList, BRIDETRA_ACCOUNT_FILE_NAME) || 
							existExternalPassport(context, internalPassportList, AUTH_ACCOUNT_FILE_NAME))) {
				return true;
			}
		}
		else if (uidPreferType == 2) {
			if ((whichStorage & 1) != 0 &&
					(existInternalPassport(context, internalPassportList, BAIDU_ACCOUNT_FILE_NAME) ||
							existInternalPassport(context, internalPassportList, BY91_ACCOUNT_FILE_NAME))) {
				return true;
			}
			if ((whichStorage & 2) != 0 &&
					(existExternalPassport(context, externalPassportList, BAIDU_ACCOUNT_FILE_NAME) ||
							existExternalPassport(context, externalPassportList, BY91_ACCOUNT_FILE_NAME))) {
				return true;
			}
		}
		else if (uidPreferType == 1) {
			if ((whichStorage & 1) != 0 &&
					(existInternalPassport(context, internalPassportList, BAIDU_ACCOUNT_FILE_NAME) ||
							existInternalPassport(context, internalPassportList, BRIDETRA_ACCOUNT_FILE_NAME) ||
							existInternalPassport(context, internalPassportList, AUTH_ACCOUNT_FILE_NAME))) {
				return true;
			}
			if ((whichStorage & 2) != 0 &&
					(existExternalPassport(context, externalPassportList, BAIDU_ACCOUNT_FILE_NAME) ||
							existExternalPassport(context, externalPassportList, BRIDETRA_ACCOUNT_FILE_NAME) ||
							existExternalPassport(context, internalPassportList, AUTH_ACCOUNT_FILE_NAME))) {
				return true;
			}
		}
		else if (uidPreferType == 4) {
			if ((whichStorage & 1) != 0 &&
					(existInternalPassport(context, internalPassportList, BAIDU_ACCOUNT_FILE_NAME) ||
							existInternalPassport(context, internalPassportList, AUTH_ACCOUNT_FILE_NAME))) {
				return true;
			}
			if ((whichStorage & 2) != 0 &&
					(existExternalPassport(context, externalPassportList, BAIDU_ACCOUNT_FILE_NAME) ||
							existExternalPassport(context, externalPassportList, AUTH_ACCOUNT_FILE_NAME))) {
				return true;
			}
		}

		return false;
	}

	/**
	 * Appends to the list it is given, so within one existPassport call a later check also counts
	 * entries loaded by earlier checks; the result still only says whether anything was found.
	 */
	private boolean existInternalPassport(Context context, List<BDPlatformPassport> passportList, String fileName) {
		loadInternalPassport(context, passportList, fileName);
		return passportList.size() > 0;
	}

	private boolean existExternalPassport(Context context, List<BDPlatformPassport> passportList, String fileName) {
		loadExternalPassport(context, passportList, fileName);
		return passportList.size() > 0;
	}
	
	/**
	 * 高优先：存在自动登录标记。 低优先：不存在。 同级时刷新时间越近，优先级越高。
	 */
	private static void prioritySortByAutoLoginSign(List<BDPlatformPassport> passportList) {
		// Collections.sort is stable, so passports that tie on sign and time keep their load
		// order, which means files loaded earlier win ties.
		Collections.sort(passportList, new Comparator<BDPlatformPassport>() {
			@Override
			public int compare(BDPlatformPassport lhs, BDPlatformPassport rhs) {
				// Entries with a sign sort before entries without one; inside each group a larger
				// refresh time sorts first. Example: (sign, 100), (none, 300), (sign, 200) sorts
				// to (sign, 200), (sign, 100), (none, 300).
				if (lhs.autoLoginSignExist() && !rhs.autoLoginSignExist()) {
					return -1;
				}
				else if (!lhs.autoLoginSignExist() && rhs.autoLoginSignExist()) {
					return 1;
				}
				else {
					long lhsMillis = lhs.getRefreshMillis();
					long rhsMillis = rhs.getRefreshMillis();

					if (lhsMillis > rhsMillis) {
						return -1;
					}
					else if (lhsMillis < rhsMillis) {
						return 1;
					}
					else {
						return 0;
					}
				}
			}
		});
	}
	
	/**
	 * 通过刷新的时间来排序，时间越近，优先级越高.
	 */
	private static void prioritySortByRefreshMillis(List<BDPlatformPassport> passportList) {
		// Descending by refresh time; for example 100, 300, 200 becomes 300, 200, 100.
		Collections.sort(passportList, new Comparator<BDPlatformPassport>() {
			@Override
			public int compare(BDPlatformPassport lhs, BDPlatformPassport rhs) {
				long lhsMillis = lhs.getRefreshMillis();
				long rhsMillis = rhs.getRefreshMillis();

				if (lhsMillis > rhsMillis) {
					return -1;
				}
				else if (lhsMillis < rhsMillis) {
					return 1;
				}
				else {
					return 0;
				}
			}
		});
	}

	/**
	 * 查询自动登录帐号.
	 * 1. 内部列表为空时，返回外部列表中带自动登录且是最新的帐号；
	 * 2. 否则取内部列表中最近刷新的帐号，与外部列表中的同一用户合并信息，选刷新时间较新的那个，带自动登录时返回.
	 */
	private BDPlatformPassport filterAutoLoginPassport(List<BDPlatformPassport> internalPassportList, List<BDPlatformPassport> externalPassportList) {
		// With no internal entry, the external list is sorted signed-first. The loop then returns
		// its first element if that element has a sign, and otherwise finds none, because all
		// signed entries come first.
		if (internalPassportList.size() <= 0) {
			prioritySortByAutoLoginSign(externalPassportList);
			for (int i = 0; i < externalPassportList.size(); i++) {
				BDPlatformPassport passport = externalPassportList.get(i);
				if (passport.autoLoginSignExist()) {
					return passport;
				}
			}
		}
		else {
			// Only the single most recent internal passport is considered. For example, internal
			// times 300 (no sign) and 200 (signed) give null, because the 300 entry is chosen and
			// then fails the sign check at the end.
			prioritySortByRefreshMillis(internalPassportList);

			// 登录列表中最近刷新时间的保存的帐号
			BDPlatformPassport sourcePassport = internalPassportList.get(0);
			// The source's refresh time is read before any merge, so the comparison below uses the
			// unmerged value.
			long time = sourcePassport.getRefreshMillis();
			
			BDPlatformPassport targetPassport = null;
			// Takes only the first external entry that isEqualUser accepts.
			for (int i = 0; i < externalPassportList.size(); i++) {
				BDPlatformPassport tempPassport = externalPassportList.get(i);
				if (sourcePassport.isEqualUser(tempPassport)) {
					targetPassport = tempPassport;
					break;
				}
			}
			
			if (targetPassport == null) {
				targetPassport = sourcePassport;
			}
			else {
				// On a tie or when the internal entry is newer, the internal passport is kept and
				// only its blank local name and BDUSS are filled from the external one. Otherwise
				// the external passport wins and takes the internal blanks. The BDUSS always
				// travels with its own priority.
				if (time >= targetPassport.getRefreshMillis()) {
					if (TextUtils.isEmpty(sourcePassport.getLocalAccountName()) && !TextUtils.isEmpty(targetPassport.getLocalAccountName())) {
						sourcePassport.setLocalAccountName(targetPassport.getLocalAccountName());
					}

					if (TextUtils.isEmpty(sourcePassport.getBaiduBDUSS()) && !TextUtils.isEmpty(targetPassport.getBaiduBDUSS())) {
						sourcePassport.setBaiduBDUSS(targetPassport.getBaiduBDUSS(), targetPassport.getBdussPriority());
					}
					targetPassport = sourcePassport;
				}
				else {
					if (!TextUtils.isEmpty(sourcePassport.getLocalAccountName()) && TextUtils.isEmpty(targetPassport.getLocalAccountName())) {
						targetPassport.setLocalAccountName(sourcePassport.getLocalAccountName());
					}
					if (!TextUtils.isEmpty(sourcePassport.getBaiduBDUSS()) && TextUtils.isEmpty(targetPassport.getBaiduBDUSS())) {
						targetPassport.setBaiduBDUSS(sourcePassport.getBaiduBDUSS(), sourcePassport.getBdussPriority());
					}
				}
			}
			
			// The sign is checked on the chosen passport after merging, so an older external
			// copy's sign is never used when the internal one wins.
			if (targetPassport.autoLoginSignExist()) {
				return targetPassport;
			}
		}
		
		return null;
	}
	
	/**
	 * 高优先：有用户名。 低优先：无用户名。 同级时刷新时间越近，优先级越高。
	 */
	private void prioritySortByAccountName(List<BDPlatformPassport> passportList) {
		Collections.sort(passportList, new Comparator<BDPlatformPassport>() {
			@Override
			public int compare(BDPlatformPassport lhs, BDPlatformPassport rhs) {
				if (lhs.accountNameExist() && !rhs.accountNameExist()) {
					return -1;
				}
				else if (!lhs.accountNameExist() && rhs.accountNameExist()) {
					return 1;
				}
				else {
					long lhsMillis = lhs.getRefreshMillis();
					long rhsMillis = rhs.getRefreshMillis();

					if (lhsMillis > rhsMillis) {
						return -1;
					}
					else if (lhsMillis < rhsMillis) {
						return 1;
					}
					else {
						return 0;
					}
				}
			}
		});
	}
	
	/**
	 * Builds the list shown for manual login: named, non-guest internal passports, each refreshed
	 * from its external twin. The returned list holds the same objects as the sorted internal
	 * list, mutated in place, in named-first then newest-first order.
	 */
	private List<BDPlatformPassport> filterManualLoginPassport(List<BDPlatformPassport> internalPassportList, List<BDPlatformPassport> externalPassportList) {
		List<BDPlatformPassport> passportList = new ArrayList<BDPlatformPassport>(internalPassportList.size());
 
		// This sort puts every passport with an account name ahead of those without one, which the
		// break below depends on.
		prioritySortByAccountName(internalPassportList);

		for (int i = 0; i < internalPassportList.size(); i++) {
			BDPlatformPassport internalPassport = internalPassportList.get(i);

			// After sorting, the first passport without a name means all that follow lack one too,
			// so the loop can stop.
			if (!internalPassport.accountNameExist()) {
				break;
			}

			if (internalPassport.isGuest()) {
				continue;
			}
			
			passportList.add(internalPassport);
			
			long refreshMillis = internalPassport.getRefreshMillis();
			for (int j = 0; j < externalPassportList.size(); j++) {
				BDPlatformPassport externalPassport = externalPassportList.get(j);

				if (internalPassport.isEqualUser(externalPassport)) {
					// When the external copy is newer, its token and BDUSS replace the internal
					// ones. The blank-field fills below then run in either case, so a missing
					// local name is still copied when the internal copy is newer.
					if (refreshMillis < externalPassport.getRefreshMillis()) {
						internalPassport.setAutoLoginToken(externalPassport.getAutoLoginToken());
						internalPassport.setBaiduBDUSS(externalPassport.getBaiduBDUSS(), externalPassport.getBdussPriority());
					}
					
					if (TextUtils.isEmpty(internalPassport.getLocalAccountName()) && !TextUtils.isEmpty(externalPassport.getLocalAccountName())) {
						internalPassport.setLocalAccountName(externalPassport.getLocalAccountName());
					}

					if (TextUtils.isEmpty(internalPassport.getBaiduBDUSS()) && !TextUtils.isEmpty(externalPassport.getBaiduBDUSS())) {
						internalPassport.setBaiduBDUSS(externalPassport.getBaiduBDUSS(), externalPassport.getBdussPriority());
					}
					break;
				}
			}
		}

		return passportList;
	}
	
	/**
	 * 获取手动登录过的帐号
	 */
	synchronized List<BDPlatformPassport> loadManualLoginPassport(Context context, int uidType) {
		// Unlike the other operations this mapping has no uid type 4, so that type (and any
		// unknown type) gives an empty list.
		List<BDPlatformPassport> internalPassportList = new ArrayList<BDPlatformPassport>(MAX_PASSPORT_COUNT);
		List<BDPlatformPassport> externalPassportList = new ArrayList<BDPlatformPassport>(MAX_PASSPORT_COUNT);
		
		String fileName = null;
		if (uidType == 0){
			fileName = BAIDU_ACCOUNT_FILE_NAME;
		}
		else if (uidType == 2){
			fileName = BY91_ACCOUNT_FILE_NAME;
		}
		else if (uidType == 1) {
			fileName = BRIDETRA_ACCOUNT_FILE_NAME;
		}
		
		if (!TextUtils.isEmpty(fileName)) {
			loadInternalPassport(context, internalPassportList, fileName);
			loadExternalPassport(context, externalPassportList, fileName);
		}
		
		return filterManualLoginPassport(internalPassportList, externalPassportList);
	}
	
	/**
	 * Records a login for a first-party user: the user is inserted into the file for its uid type,
	 * and any local name and BDUSS remembered there are copied back onto newUser. Returns true
	 * whenever the uid type maps to a file, even if the save failed, since save errors are only
	 * printed; third-party users return false and touch nothing.
	 */
	synchronized boolean syncNewLoginUser(Context context, LoginUser newUser, long updateMillis) {
		if (newUser.isThirdParty()) {
			return false;
		}
		int uidType = newUser.getAutoLoginToken().getAutoLoginUidType();

		boolean synchronizedLocalAccountName = false;

		List<BDPlatformPassport> internalPassportList = new ArrayList<BDPlatformPassport>(MAX_PASSPORT_COUNT);
		List<BDPlatformPassport> externalPassportList = new ArrayList<BDPlatformPassport>(MAX_PASSPORT_COUNT);

		// The passport is built before the lists are updated; updatePassportCausedByNewPassport
		// may then fill its local name and BDUSS from the replaced entry, and the sync calls copy
		// those values onto newUser.
		BDPlatformPassport newPassport = BDPlatformPassport.newInstance(newUser, updateMillis);

		String fileName = null;
		
		if (uidType == 0){
			fileName = BAIDU_ACCOUNT_FILE_NAME;
		}
		else if (uidType == 2){
			fileName = BY91_ACCOUNT_FILE_NAME;
		}
		else if (uidType == 1) {
			fileName = BRIDETRA_ACCOUNT_FILE_NAME;
		}
		else if (uidType == 4) {
			fileName = AUTH_ACCOUNT_FILE_NAME;
		}
		
		if (!TextUtils.isEmpty(fileName)) {
			loadInternalPassport(context, internalPassportList, fileName);
			updatePassportCausedByNewPassport(internalPassportList, newPassport);
			// The internal file is rewritten on every call, even when the list content is
			// unchanged.
			saveInternalPassport(context, internalPassportList, fileName);
			
			synchronizedLocalAccountName = syncLocalAccoutName(newPassport, newUser);
			syncBaiduBDUSS(newPassport, newUser);
			
			// Guest logins are written only to internal storage; non-guests are also merged into
			// the external list and saved there.
			if (newUser.isNotGuest()) {
				loadExternalPassport(context, externalPassportList, fileName);
				updatePassportCausedByNewPassport(externalPassportList, newPassport);
				saveExternalPassport(context, externalPassportList, fileName);

				// The local name is copied onto the user at most once; the second try only runs if
				// the first found nothing to copy.
				if (!synchronizedLocalAccountName) {
					syncLocalAccoutName(newPassport, newUser);
				}
				syncBaiduBDUSS(newPassport, newUser);
			}

			return true;
		}

		return false;
	}
	
	/**
	 * Fills the user's local account name only when the user has none and the passport has one,
	 * and returns whether it did.
	 */
	private static boolean syncLocalAccoutName(BDPlatformPassport newPassport, LoginUser newUser) {
		String localAccountName = newPassport.getLocalAccountName();
		if (TextUtils.isEmpty(newUser.getLocalAccountName())) {
			if (!TextUtils.isEmpty(localAccountName)) {
				newUser.setLocalAccountName(localAccountName);
				return true;
			}
		}
		return false;
	}
	
	/**
	 * Unlike the local name, a non-empty BDUSS on the passport always overwrites the user's value.
	 */
	private static boolean syncBaiduBDUSS(BDPlatformPassport newPassport, LoginUser newUser) {
		String bduss = newPassport.getBaiduBDUSS();
		if (!TextUtils.isEmpty(bduss)) {
			newUser.setBaiduBduss(bduss);
			return true;
		}
		return false;
	}
	
	/**
	 * Inserts newPassport into one stored list. An existing entry for the same user is replaced,
	 * and the new entry is moved to the end. If there is no such entry and the list is at the cap,
	 * the least recently refreshed entry is evicted. Otherwise the new entry is simply appended.
	 */
	private void updatePassportCausedByNewPassport(List<BDPlatformPassport> passportList, BDPlatformPassport newPassport) {
		int replaceIndex = -1;

		int minRefreshMillisIndex = -1;
		long minRefreshMillis = Long.MAX_VALUE;
		// The loop breaks on the first equal user, so the minimum tracked so far is partial, but
		// it is only used when no equal user exists and the scan is complete.
		for (int i = 0; i < passportList.size(); ++i) {
			BDPlatformPassport passport = passportList.get(i);
			if (passport.isEqualUser(newPassport)) {
				replaceIndex = i;
				break;
			}
			
			// 找到更新时间最久的那个
			long refreshMillis = passport.getRefreshMillis();
			// Strict less-than keeps the earliest index among equal minimum times; if every
			// refresh time were Long.MAX_VALUE, the index would stay -1.
			if (refreshMillis < minRefreshMillis) {
				minRefreshMillisIndex = i;
				minRefreshMillis = refreshMillis;
			}
		}

		if (replaceIndex != -1) {
			BDPlatformPassport oldPassport = passportList.remove(replaceIndex);
			// Appending puts the replacement at the end, where the backward scans in getPassport
			// meet it first.
			passportList.add(newPassport);
			
			String localAccountName = newPassport.getLocalAccountName();
			String oldLocalAccountName = oldPassport.getLocalAccountName();
			
			if (TextUtils.isEmpty(localAccountName) && !TextUtils.isEmpty(oldLocalAccountName)) {
				newPassport.setLocalAccountName(oldLocalAccountName);
			}
			
			// user是百度帐号
			if (newPassport.getAutoLoginToken().getAutoLoginUidType() == 0) {
				// 旧bduss优先级更高时保留旧bduss，不被覆盖
				String oldBaiduBDUSS = oldPassport.getBaiduBDUSS();
				// For uid type 0, an older BDUSS with a strictly higher priority survives. For
				// example, old priority 5 and new priority 3 keep the old token, while equal
				// priorities take the new one.
				if (newPassport.getBdussPriority() < oldPassport.getBdussPriority() && !TextUtils.isEmpty(oldBaiduBDUSS)) {
					newPassport.setBaiduBDUSS(oldBaiduBDUSS, oldPassport.getBdussPriority());
				}
			}
		}
		else if (minRefreshMillisIndex != -1){
			// Example: five entries with times 10, 40, 20, 50 and 30; index 0 (time 10) is removed
			// and the new passport is appended, keeping the count at five. With four entries, it
			// is just appended.
			if (passportList.size() >= MAX_PASSPORT_COUNT) {
				passportList.remove(minRefreshMillisIndex);
				passportList.add(newPassport);
			}
			else {
				passportList.add(newPassport);
			}
		}
		else {
			// Reached with an empty list, or when no entry had a time below Long.MAX_VALUE.
			passportList.add(newPassport);
		}
	}
	
	/**
	 * Marks only the first entry for the token's account: its refresh time is updated and its
	 * auto-login sign is cleared. Returns whether a save is needed.
	 */
	private boolean updatePassportCausedByAutoLoginSignInvalid(List<BDPlatformPassport> passportList, AutoLoginToken token, long refreshMillis) {
		for (int i = 0; i < passportList.size(); ++i) {
			BDPlatformPassport passport = passportList.get(i);
			if (passport.getAutoLoginToken().isSameAccount(token)) {
				passport.setRefreshMillis(refreshMillis);
				// The refresh time is updated together with the cleared sign, so the entry still
				// sorts as recent while no longer carrying a usable sign.
				passport.getAutoLoginToken().setAutoLoginSign("");
				return true;
			}
		}
		
		return false;
	}
	
	
	/**
	 * Applies the sign invalidation to each storage of the token's uid-type file and rewrites only
	 * the storage that actually held the account.
	 */
	synchronized void syncAutoLoginTokenInvalid(Context context, AutoLoginToken autoLoginToken, long refreshMillis) {
		List<BDPlatformPassport> internalPassportList = new ArrayList<BDPlatformPassport>(MAX_PASSPORT_COUNT);
		List<BDPlatformPassport> externalPassportList = new ArrayList<BDPlatformPassport>(MAX_PASSPORT_COUNT);
		
		String fileName = null;
		int uidType = autoLoginToken.getAutoLoginUidType();

		if (uidType == 0){
			fileName = BAIDU_ACCOUNT_FILE_NAME;
		}
		else if (uidType == 2){
			fileName = BY91_ACCOUNT_FILE_NAME;
		}
		else if (uidType == 1) {
			fileName = BRIDETRA_ACCOUNT_FILE_NAME;
		}
		else if (uidType == 4) {
			fileName = AUTH_ACCOUNT_FILE_NAME;
		}

		if (!TextUtils.isEmpty(fileName)) {
			loadInternalPassport(context, internalPassportList, fileName);
			if (updatePassportCausedByAutoLoginSignInvalid(internalPassportList, autoLoginToken, refreshMillis)) {
				saveInternalPassport(context, internalPassportList, fileName);
			}

			loadExternalPassport(context, externalPassportList, fileName);
			if (updatePassportCausedByAutoLoginSignInvalid(externalPassportList, autoLoginToken, refreshMillis)) {
				saveExternalPassport(context, externalPassportList, fileName);
			}
		}
	}
	
	/**
	 * Clears the BDUSS of only the first entry for the token's account, and updates its refresh
	 * time, passing refreshMillis as the priority argument as well.
	 */
	private boolean updatePassportCausedByBdussInvalid(List<BDPlatformPassport> passportList, AutoLoginToken autoLoginToken, long refreshMillis) {
		for (int i = 0; i < passportList.size(); ++i) {
			BDPlatformPassport passport = passportList.get(i);
			if (passport.getAutoLoginToken().isSameAccount(autoLoginToken)) {
				passport.setRefreshMillis(refreshMillis);
				passport.setBaiduBDUSS("", refreshMillis);
				return true;
			}
		}
		
		return false;
	}


	synchronized void syncBdussInvalid(Context context, AutoLoginToken autoLoginToken, long refreshMillis) {
		List<BDPlatformPassport> internalPassportList = new ArrayList<BDPlatformPassport>(MAX_PASSPORT_COUNT);
		List<BDPlatformPassport> externalPassportList = new ArrayList<BDPlatformPassport>(MAX_PASSPORT_COUNT);

		String fileName = null;
		int uidType = autoLoginToken.getAutoLoginUidType();

		if (uidType == 0){
			fileName = BAIDU_ACCOUNT_FILE_NAME;
		}
		else if (uidType == 2){
			fileName = BY91_ACCOUNT_FILE_NAME;
		}
		else if (uidType == 1) {
			// This mapping has no uid type 4, so BDUSS invalidation for that type does nothing.
			fileName = BRIDETRA_ACCOUNT_FILE_NAME;
		}

		if (!TextUtils.isEmpty(fileName)) {
			loadInternalPassport(context, internalPassportList, fileName);
			if (updatePassportCausedByBdussInvalid(internalPassportList, autoLoginToken, refreshMillis)) {
				saveInternalPassport(context, internalPassportList, fileName);
			}
			
			loadExternalPassport(context, externalPassportList, fileName);
			if (updatePassportCausedByBdussInvalid(externalPassportList, autoLoginToken, refreshMillis)) {
				saveExternalPassport(context, externalPassportList, fileName);
			}
		}
	}
	
	/**
	 * A missing file surfaces as FileNotFoundException, an IOException, and leaves the list
	 * unchanged. A failure partway through parsing keeps the passports already added. All errors
	 * are printed, never rethrown.
	 */
	private void loadInternalPassport(Context context, List<BDPlatformPassport> passportList, String fileName) {
		try {
			FileInputStream fis = context.openFileInput(fileName);
			loadPassportFile(passportList, fis, true);
		}
		catch (IOException e) {
			e.printStackTrace();
		}
		catch (JSONException e) {
			e.printStackTrace();
		}
		catch (Exception e) {
			e.printStackTrace();
		}
	}
	

	/**
	 * Adds nothing, so every external list in this class stays empty and the merge branches that
	 * read one find no match.
	 */
	private void loadExternalPassport(Context context, List<BDPlatformPassport> passportList, String fileName) {
		// 禁用外部存储
	}

	private void saveInternalPassport(Context context, List<BDPlatformPassport> passportList, String fileName) {
		try {
			// MODE_PRIVATE truncates an existing file on open, so the previous content is gone
			// before the new bytes are written.
			FileOutputStream fos = context.openFileOutput(fileName, Context.MODE_PRIVATE);
			savePassportFile(context, passportList, fos);
		}
		catch (FileNotFoundException e) {
			e.printStackTrace();
		}
		catch (IOException e) {
			e.printStackTrace();
		}
		catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void saveExternalPassport(Context context, List<BDPlatformPassport> passportList, String fileName) {
		// 禁用外部存储
	}

	/**
	 * The whole stream is buffered and decrypted as one block, so a partially read file cannot be
	 * parsed. An empty decrypted string yields no entries rather than an error. The stream is
	 * closed here, once the read loop has reached end of stream.
	 */
	private void loadPassportFile(List<BDPlatformPassport> passportList, FileInputStream fis, boolean internal) throws IOException, JSONException {
		ByteArrayOutputStream bos = new ByteArrayOutputStream();

		byte[] buf = new byte[128];
		for (;;) {
			int len = fis.read(buf);
			if (len == -1) {
				break;
			}
			bos.write(buf, 0, len);
		}
		fis.close();

		String origin = PresetAesCodec.decryptToString(bos.toByteArray());
		if (!TextUtils.isEmpty(origin)) {
			JSONArray jarray = new JSONArray(origin);
			for (int i = 0; i < jarray.length(); ++i) {
				// Each array element is cast to JSONObject; any other element type throws
				// ClassCastException, which the caller catches after the earlier elements have
				// been added.
				JSONObject passportJson = (JSONObject) jarray.get(i);
				// Entries that newInstance cannot build come back as null and are skipped, so one
				// bad record does not drop the rest.
				BDPlatformPassport passport = BDPlatformPassport.newInstance(passportJson);
				if (passport != null) {
					passportList.add(passport);
				}
			}
		}
	}

	/**
	 * Serializes the list in its current order, skipping passports that toJSONObject returns as
	 * null, then encrypts the JSON text as one block and writes it.
	 */
	private void savePassportFile(Context context, List<BDPlatformPassport> passportList, FileOutputStream fos) throws IOException {
		JSONArray jarray = new JSONArray();
		for (int i = 0; i < passportList.size(); ++i) {
			JSONObject json = BDPlatformPassport.toJSONObject(passportList.get(i));
			if (json != null) {
				jarray.put(json);
			}
		}
		
		// When encryption returns null nothing is written, so the truncated file is left empty and
		// later loads yield no passports.
		byte[] encrypted = PresetAesCodec.encryptToBytes(jarray.toString());
		if (encrypted != null) {
			fos.write(encrypted);
		}
		fos.close();
	}

	private static String externalDirPath() {
		return StorageUtils.getExternalStoragePath() + File.separator + EXTERNAL_DIR;
	}

}
