/*
 * Reads and writes the dk_user table in dk_user.db, schema version 4, through an inner
 * SQLiteOpenHelper. onCreate builds the 21-column table. onUpgrade goes through upgradeTable,
 * which reads the old rows with queryUsers and readUser, drops and re-creates the table, then
 * writes the surviving rows back with insertUser. getLoginUser returns the row with the latest
 * loginmarktime as a UserInfo, then closes the database and clears dbHelper so the next call
 * builds a new helper.
 */
package com.bridetra.platform.c;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteStatement;

import com.bridetra.platform.bean.UserEntity;
import com.bridetra.platform.bean.UserInfo;

import java.util.ArrayList;
import java.util.Date;

/**
 * 本地用户数据库 dk_user 的读写。
 */
public class UserDao {

	private static final String[] LOGIN_COLUMNS = {"logintype", "registtype",
			"username" };
	/**
	 * Projection for getLoginUser, holding the identity and session columns it copies into
	 * UserInfo.
	 */
	private static final String[] AUTO_LOGIN_COLUMNS = {"bduserid",
			"dkuserid", "username", "sessionid", "bduss", "bdptoken",
			"baidu91userid", "baidu91token", "logintype", "sessionid91",
			"ramseckey91"};
	private static final String[] FULL_COLUMNS = {"bduserid",
			"username", "sessionid", "phonenumber", "kubi", "registtype",
			"logouttime", "userstate", "logintype", "loginmarktime",
			"dkuserid", "bduss", "bdptoken", "baidu91userid", "baidu91token",
			"sessionid91", "ramseckey91", "d1", "d2", "d3" };

	/**
	 * Projection for version-3 tables, which leaves out sessionid91, ramseckey91 and d1–d3, so
	 * those values are not carried across an upgrade from version 3.
	 */
	private static final String[] BASIC_COLUMNS = {"bduserid",
			"username", "sessionid", "phonenumber", "kubi", "registtype",
			"logouttime", "userstate", "logintype", "loginmarktime",
			"dkuserid", "bduss", "bdptoken", "baidu91userid", "baidu91token"
			};

	/**
	 * Projection for version-2 tables, where the id column is named userid; readUser stores that
	 * value as the dkuserid.
	 */
	private static final String[] LIST_COLUMNS = {"userid", "username",
			"sessionid", "phonenumber", "kubi", "registtype", "logouttime",
			"userstate", "logintype", "d1", "d2", "d3", "loginmarktime"};

	private static UserDao instance = null;
	/**
	 * resetHelper sets this to null after every getLoginUser, and the next call rebuilds it from
	 * context.
	 */
	private UserDbOpenHelper dbHelper = null;
	private Context context = null;
	
	public UserDao(Context c) {
		context = c;
		dbHelper = new UserDbOpenHelper(c);
	}

	public synchronized static UserDao getInstance(Context c) {
		if (instance == null) {
			return new UserDao(c);
		}
		return instance;
	}

	/**
	 * 数据库创建
	 */
	public class UserDbOpenHelper extends SQLiteOpenHelper {

		public UserDbOpenHelper(Context context) {
			// With version 4, SQLiteOpenHelper calls onCreate for a new file and onUpgrade for a
			// file whose stored version is lower.
			super(context, "dk_user.db", null, 4);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			// upgradeTable repeats this statement word for word, and the two copies must stay
			// identical or new and upgraded installs end up with different schemas.
			String sql = "create table dk_user(_id INTEGER PRIMARY KEY,bduserid TEXT,username TEXT,sessionid TEXT,"
					+ "phonenumber TEXT,kubi TEXT,registtype INTEGER,logouttime DOUBLE,userstate INTEGER,logintype INTEGER,loginmarktime DOUBLE,"
					+ "dkuserid TEXT,bduss TEXT,bdptoken TEXT,baidu91userid TEXT,baidu91token TEXT,sessionid91 TEXT,ramseckey91 TEXT,d1 TEXT,d2 TEXT,d3 TEXT)";
			db.execSQL(sql);
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			if (newVersion > oldVersion) {
				upgradeTable(db, oldVersion, newVersion);
			}
		}
	}
	

	// 读出旧表中的用户，重建表后再写回
	private void upgradeTable(SQLiteDatabase db, int oldVersion, int newVersion) {
		// From any old version other than 2 or 3 this list stays empty, so the rebuilt table holds
		// no users; for example, an upgrade from version 1 keeps no rows.
		ArrayList<UserEntity> users = new ArrayList<UserEntity>();
		switch (oldVersion) {
		case 2:
			// The rows must be read before the DROP below, since the drop discards them.
			users = queryUsers(db, 2);
			break;
		case 3:
			users = queryUsers(db, 3);
			break;
		}

		// The drop and create are committed together: if either throws, the exception propagates
		// and endTransaction ends the transaction without marking it successful.
		db.beginTransaction();
	
			try {
				db.execSQL("DROP TABLE IF EXISTS dk_user");
				// 创建母表
				db.execSQL("create table dk_user(_id INTEGER PRIMARY KEY,bduserid TEXT,username TEXT,sessionid TEXT,"
						+ "phonenumber TEXT,kubi TEXT,registtype INTEGER,logouttime DOUBLE,userstate INTEGER,logintype INTEGER,loginmarktime DOUBLE,"
						+ "dkuserid TEXT,bduss TEXT,bdptoken TEXT,baidu91userid TEXT,baidu91token TEXT,sessionid91 TEXT,ramseckey91 TEXT,d1 TEXT,d2 TEXT,d3 TEXT)");
				db.setTransactionSuccessful();
			} catch (SQLException ex) {
				throw ex;
			} finally {
				db.endTransaction();
			}
		// Users are inserted again in the order queryUsers produced, newest loginmarktime first,
		// and rows that readUser rejected are gone.
		for (UserEntity u : users) {
			insertUser(u, db);
		}
	}

	/**
	 * Writes the 17 listed columns, while SQLite assigns _id and d1–d3 stay NULL. The method
	 * returns 0 whether or not the insert succeeds, because exceptions are only printed.
	 */
	private synchronized int insertUser(UserEntity user, SQLiteDatabase db) {
		String sql = "INSERT INTO dk_user (bduserid, username, sessionid, phonenumber, kubi,"
				+ " registtype, logouttime, userstate, logintype, loginmarktime,"
				+ " dkuserid, bduss, bdptoken, baidu91userid, baidu91token,sessionid91,ramseckey91)"
				+ " VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";

		try {
			String selection = "dkuserid=?";

			db.beginTransaction();
			Cursor c = db.query("dk_user", null, selection,
					new String[] { String.valueOf(user.getDkUserId()) }, null, null, null);

			SQLiteStatement stmt = db.compileStatement(sql);
			StatementBinder.bindNullableString(stmt, 1, user.getBdUserId());
			StatementBinder.bindNullableString(stmt, 2, user.getUsername());
			StatementBinder.bindNullableString(stmt, 3, user.getSessionId());
			StatementBinder.bindNullableString(stmt, 4, user.getPhoneNumber());
			StatementBinder.bindNullableString(stmt, 5, user.getKubi());
			StatementBinder.bindLong(stmt, 6, user.getRegistType());
			// Dates are stored as epoch milliseconds, and a null date is stored as 0.
			StatementBinder.bindLong(stmt, 7,
					user.getLogoutTime() != null ? user.getLogoutTime().getTime() : 0);
			StatementBinder.bindLong(stmt, 8, user.getUserState());
			StatementBinder.bindLong(stmt, 9, user.getLoginType());
			StatementBinder.bindLong(stmt, 10,
					user.getLoginMarkTime() != null ? user.getLoginMarkTime().getTime() : 0);
			StatementBinder.bindNullableString(stmt, 11, user.getDkUserId());
			StatementBinder.bindNullableString(stmt, 12, user.getBduss());
			StatementBinder.bindNullableString(stmt, 13, user.getBdpToken());
			StatementBinder.bindNullableString(stmt, 14, user.getBaidu91UserId());
			StatementBinder.bindNullableString(stmt, 15, user.getBaidu91Token());
			// If sessionId91 or ramSecKey91 is null, its parameter is left unbound, and SQLite
			// inserts NULL for an unbound parameter.
			if (user.getSessionId91() != null) {
				StatementBinder.bindNullableString(stmt, 16, user.getSessionId91());
			}
			if (user.getRamSecKey91() != null) {
				StatementBinder.bindNullableString(stmt, 17, user.getRamSecKey91());
			}
			stmt.executeInsert();
			db.setTransactionSuccessful();
			return 0;
		} catch (Exception e) {
			e.printStackTrace();
			return 0;
		} finally {
			if (db != null)
				db.endTransaction();
		}
	}

	/**
	 * 返回上一次登录的用户。
	 * 
	 * @return 返回上一次登录的用户。
	 */
	public UserInfo getLoginUser() {
		SQLiteDatabase db = null;
		Cursor cur = null;

		UserInfo info = null;
		try {

			if (dbHelper == null) {
				dbHelper = new UserDbOpenHelper(context);
			}
			db = dbHelper.getReadableDatabase();
			// Sorting by loginmarktime DESC puts the most recent login first, and only that first
			// row is read.
			cur = db.query("dk_user", AUTO_LOGIN_COLUMNS, null, null, null,
					null, "loginmarktime DESC");

			// With an empty table info stays null, so the caller gets null rather than an
			// exception.
			if (null != cur && cur.getCount() != 0) {
				cur.moveToFirst();
				info = new UserInfo();
				info.setBdUserId(cur.getString(cur.getColumnIndex("bduserid")));
				info.setDkUserId(cur.getString(cur.getColumnIndex("dkuserid")));
				info.setSessionId(cur.getString(cur.getColumnIndex("sessionid")));
				info.setBaidu91UserId(cur.getString(cur.getColumnIndex("baidu91userid")));
				info.setBaidu91Token(cur.getString(cur.getColumnIndex("baidu91token")));

				info.setSessionId91(cur.getString(cur.getColumnIndex("sessionid91")));
				info.setRamSecKey91(cur.getString(cur.getColumnIndex("ramseckey91")));
				info.setUsername(cur.getString(cur.getColumnIndex("username")));
				// Stored codes 0 to 3 map to the four LoginType values, and any other code leaves
				// the UserInfo login type untouched.
				int type = cur.getInt(cur.getColumnIndex("logintype"));
				switch (type) {
				case 0:
					info.setLoginType(UserInfo.LoginType.USER_LOGINTYPE_VISITOR);
					break;
				case 1:
					info.setLoginType(UserInfo.LoginType.USER_LOGINTYPE_BRIDETRA);
					break;
				case 2:
					info.setLoginType(UserInfo.LoginType.USER_LOGINTYPE_91);
					break;
				case 3:
					info.setLoginType(UserInfo.LoginType.USER_LOGINTYPE_BAIDU);
					break;
				default:
				}
				
				UserRecord userRecord = new UserRecord();
				userRecord.setBduserId(cur.getString(cur.getColumnIndex("bduserid")));
				userRecord.setDkUserId(cur.getString(cur.getColumnIndex("dkuserid")));
				userRecord.setUsername(cur.getString(cur.getColumnIndex("username")));
				userRecord.setSessionId(cur.getString(cur.getColumnIndex("sessionid")));
				userRecord.setBduss(cur.getString(cur.getColumnIndex("bduss")));
				userRecord.setBdpToken(cur.getString(cur.getColumnIndex("bdptoken")));
				userRecord.setBaidu91UserId(cur.getString(cur.getColumnIndex("baidu91userid")));
				userRecord.setBaidu91Token(cur.getString(cur.getColumnIndex("baidu91token")));
				userRecord.setLoginType(cur.getInt(cur.getColumnIndex("logintype")));
				userRecord.setBaidu91UserId(cur.getString(cur.getColumnIndex("sessionid91")));
				userRecord.setBaidu91Token(cur.getString(cur.getColumnIndex("ramseckey91")));
				
			}
		} catch (Exception ex) {
			// Any failure is rethrown as an SQLiteException whose message is the original's
			// toString.
			throw new SQLiteException(ex.toString());
		} finally {
			// The database and the cursor are closed on both the success path and the failure
			// path.
			if (db != null) {
				db.close();
			}
			if (cur != null) {
				cur.close();
			}
			// Because the database was closed above, clearing the helper makes the next
			// getLoginUser open it again through a fresh UserDbOpenHelper.
			resetHelper();
		}
		return info;
	}

	private synchronized void resetHelper() {
		dbHelper = null;
	}
	
	/**
	 * Reads every row of an old-version table, newest loginmarktime first, converts each row with
	 * readUser and skips rows that come back null. Versions other than 2 or 3 give an empty list.
	 * A failure becomes an SQLiteException that propagates through upgradeTable and out of
	 * onUpgrade.
	 */
	private ArrayList<UserEntity> queryUsers(SQLiteDatabase database, int tableVersion) {
		ArrayList<UserEntity> list = new ArrayList();
		Cursor cur = null;
		try {
			switch (tableVersion) {
			case 2:
				try {
					cur = database.query("dk_user", LIST_COLUMNS, null, null,
							null, null, "loginmarktime DESC");
					if (cur != null && cur.moveToFirst()) {
						do {
							UserEntity user = readUser(cur, 2);
							if (user != null)
								list.add(user);
						} while (cur.moveToNext());
					}
				} catch (Exception e) {
					throw new SQLiteException(e.toString());
				} finally {
					if (cur != null) {
						cur.close();
					}
				}
				break;
			case 3:
				try {
					cur = database.query("dk_user", BASIC_COLUMNS, null, null,
							null, null, "loginmarktime DESC");
					if (cur != null && cur.moveToFirst()) {
						do {
							UserEntity user = readUser(cur, 3);
							if (user != null)
								list.add(user);
						} while (cur.moveToNext());
					}
				} catch (Exception e) {
					throw new SQLiteException(e.toString());
				} finally {
					if (cur != null) {
						cur.close();
					}
				}
			}

			if (cur != null) {
				cur.close();
			}
		} finally {
			if (cur != null) {
				cur.close();
			}
		}

		return list;
	}

	/**
	 * Maps one cursor row according to the table version, and for any other version it returns a
	 * UserEntity with no fields set.
	 */
	private UserEntity readUser(Cursor cur, int tableVersion) {
		UserEntity u = new UserEntity();
		switch (tableVersion) {
		case 2:
			// Version-2 tables have no bduserid, so that field stays unset and the old userid
			// becomes the dkuserid.
			u.setDkUserId(cur.getString(cur.getColumnIndex("userid")));
			u.setUsername(cur.getString(cur.getColumnIndex("username")));
			u.setSessionId(cur.getString(cur.getColumnIndex("sessionid")));
			u.setPhoneNumber(cur.getString(cur.getColumnIndex("phonenumber")));
			u.setKubi(cur.getString(cur.getColumnIndex("kubi")));
			u.setRegistType(cur.getInt(cur.getColumnIndex("registtype")));
			// getLong reads the DOUBLE column as whole milliseconds, and a NULL value reads as 0,
			// which gives the epoch itself.
			long timeMillis = cur.getLong(cur.getColumnIndex("logouttime"));
			u.setLogoutTime(new Date(timeMillis));
			u.setUserState(cur.getInt(cur.getColumnIndex("userstate")));

			// 旧表中 logintype 2 转为 3，logintype 3 的记录丢弃
			int type = cur.getInt(cur.getColumnIndex("logintype"));
			// For example, a version-2 row with logintype 2 is written back with 3, while rows
			// with 0 or 1 keep their code.
			if (type == 2) {
				u.setLoginType(3);
			} else if (type == 3) {
				return null;
			} else {
				u.setLoginType(type);
			}
			timeMillis = cur.getLong(cur.getColumnIndex("loginmarktime"));
			u.setLoginMarkTime(new Date(timeMillis));
			break;
		case 3:
			// Version-3 rows already hold bduserid and dkuserid as separate columns, and logintype
			// is copied as stored with no remapping.
			u.setBdUserId(cur.getString(cur.getColumnIndex("bduserid")));
			u.setUsername(cur.getString(cur.getColumnIndex("username")));
			u.setSessionId(cur.getString(cur.getColumnIndex("sessionid")));
			u.setPhoneNumber(cur.getString(cur.getColumnIndex("phonenumber")));
			u.setKubi(cur.getString(cur.getColumnIndex("kubi")));
			u.setRegistType(cur.getInt(cur.getColumnIndex("registtype")));
			timeMillis = cur.getLong(cur.getColumnIndex("logouttime"));
			u.setLogoutTime(new Date(timeMillis));
			u.setUserState(cur.getInt(cur.getColumnIndex("userstate")));
			u.setLoginType(cur.getInt(cur.getColumnIndex("logintype")));
			timeMillis = cur.getLong(cur.getColumnIndex("loginmarktime"));
			u.setLoginMarkTime(new Date(timeMillis));
			u.setDkUserId(cur.getString(cur.getColumnIndex("dkuserid")));
			u.setBduss(cur.getString(cur.getColumnIndex("bduss")));
			u.setBdpToken(cur.getString(cur.getColumnIndex("bdptoken")));
			u.setBaidu91UserId(cur.getString(cur.getColumnIndex("baidu91userid")));
			u.setBaidu91Token(cur.getString(cur.getColumnIndex("baidu91token")));
		}
		return u;
	}

}
