/*
 * Lazily creates one DownloadDaoImpl per provider under the provider's own lock, and any context
 * passed on later calls is ignored.
 */
package com.bridetra.platform.c;

import android.content.Context;

public class DaoProvider {

	private DownloadDao dao;

	DaoProvider() {
	}

	public DownloadDao getDao(Context context) {
		synchronized (DaoProvider.this) {
			if (dao == null) {
				dao = new DownloadDaoImpl(context);
			}
		}
		return dao;
	}
}
