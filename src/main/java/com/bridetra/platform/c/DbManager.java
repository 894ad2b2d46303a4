/*
 * Keeps one lazily built DbManager per process, holding the application context and a DaoProvider,
 * so every getDao call returns the same cached DownloadDao.
 */
package com.bridetra.platform.c;

import android.content.Context;
import android.util.Log;

import com.bridetra.platform.download.utils.ContextHolder;

/**
 * Manages access to the DownloadDao.
 */
public class DbManager {

	private static final Object LOCK = new Object();

	private static DbManager instance;

	DaoProvider provider = new DaoProvider();

	private Context appContext;

	/**
	 * ContextHolder must already hold a context when the first getDao runs, or the
	 * getApplicationContext call throws NullPointerException.
	 */
	private DbManager() {
		Log.d("GameTingApplication","DbManager constructor "+System.currentTimeMillis()+" context:"+ContextHolder.getContext());
		appContext = ContextHolder.getContext().getApplicationContext();
	}

	private static DbManager getInstance() {
		synchronized (LOCK) {
			if (instance == null) {
				instance = new DbManager();
			}
		}
		return instance;
	}

	private DownloadDao openDao() {
		return provider.getDao(appContext);
	}

	public static DownloadDao getDao() {
		return getInstance().openDao();
	}

}
