/*
 * Helpers that bind values to 1-based SQLiteStatement parameters.
 */
package com.bridetra.platform.c;

import android.database.sqlite.SQLiteStatement;

public abstract class StatementBinder {

	public static void bindNullableString(SQLiteStatement statement, int index,
			String value) {
		// A null value becomes SQL NULL because bindString rejects null with an exception.
		if (value != null)
			statement.bindString(index, value);
		else
			statement.bindNull(index);
	}
	
	public static void bindLong(SQLiteStatement statement, int index, long value) {
		statement.bindLong(index, value);
	}
}
