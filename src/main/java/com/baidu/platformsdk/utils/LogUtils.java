/*
 * Writes debug log lines to a text file on external storage, away from the caller's thread. The
 * first debug or deleteLogFile call creates one Logger. That Logger starts a HandlerThread and
 * queues a clean-up that deletes the file once it has reached 1 MiB. Each debug call then posts a
 * timestamped Item, which the handler thread appends to the file as a tab-separated line; both the
 * posting side and the handler skip work while storage is unavailable. deleteLogFile removes the
 * file directly on the calling thread.
 */
package com.baidu.platformsdk.utils;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 日志输出工具类
 *
 */
public class LogUtils {
	public static final String TAG = "BaiduPlatformSDK";
	/**
	 * Created on first use by writeLog or deleteLogFile, then shared by all later calls.
	 */
	private static Logger logger = null;

	private static void writeLog(String tag, String message) {
		if (logger == null) {
			logger = new Logger();
			logger.init();
		}

		logger.log(tag, message);
	}

	public static void infoForClass(Class<?> cls, String message) {
	}

	public static void info(String tag, String message) {
	}

	public static void debug(String tag, String message) {
		writeLog(tag, message);
	}

	public static void warn(String tag, String message) {
	}

	public static void log(Class<?> cls, String message) {
		// Uses the class's simple name as the tag, e.g. "LogUtils" for this class.
		debug(cls.getSimpleName(), message);
	}
	
	public static void deleteLogFile(){
		
		if(logger == null){
			logger = new Logger();
			logger.init();
		}
		// Runs on the caller's thread rather than through the queue, so writes still pending
		// afterwards create a new file.
		logger.delSdLog();
	}

	/**
	 * 日志文件写入类
	 *
	 */
	private static class Logger {
		private static final String LOG_PACKAGE_DIR = "com.baidu.plaformsdk",
				LOG_FILE_NAME = "log.txt";
		/**
		 * 1048576 bytes is 1 MiB. It is checked only by the clean-up message that init queues, not
		 * on each write.
		 */
		private static final long MAX_LOG_BYTES = 1048576;
		private static final int MSG_LOG = 0x00, MSG_CLEAN = 0x01;
		private HandlerThread thread;
		private Handler handler;
		private SimpleDateFormat dateFormat;

		public Logger() {
			// Locale.US keeps the timestamp format independent of the device locale.
			dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
		}

		/**
		 * 初始化日志工作
		 */
		public synchronized void init() {
			thread = new HandlerThread("BDPlatformSDK Thread");
			thread.start();

			// The handler runs on the new thread's looper, so all file I/O and all use of
			// dateFormat happen on that one thread.
			handler = new Handler(thread.getLooper()) {
				@Override
				public void handleMessage(android.os.Message msg) {
					super.handleMessage(msg);
					// Drops the message if storage became unavailable between posting and
					// handling.
					if (Thread.interrupted() || !StorageUtils.isStorageAvailable()) {
						return;
					}

					if (msg.what == MSG_LOG) {
						Item item = (Item) msg.obj;
						writeToFile(formatLine(dateFormat, item.millis,
								item.tag, item.message));
					} else if (msg.what == MSG_CLEAN) {
						deleteOversizedLog();
					}
				}
			};

			// Queued before any log message, so the size check runs before the first append.
			android.os.Message msg = handler.obtainMessage();
			msg.what = MSG_CLEAN;
			handler.sendMessage(msg);
		}

		/**
		 * 写日志
		 */
		public synchronized void log(String tag, String message) {
			if (!StorageUtils.isStorageAvailable()) {
				return;
			}

			android.os.Message msg = handler.obtainMessage();
			msg.what = MSG_LOG;

			Item item = new Item();
			// Taken at call time, so a delay in the queue does not shift the logged time.
			item.millis = System.currentTimeMillis();
			item.tag = tag;
			item.message = message;

			msg.obj = item;
			handler.sendMessage(msg);
		}

		/**
		 * 获取储存日志的目录
		 */
		private static String getLogDirectory() {
			return StorageUtils.getExternalStoragePath() + File.separator
					+ LOG_PACKAGE_DIR;
		}

		/**
		 * 删除已经超过指定大小的日志文件
		 * 
		 * @return 删除操作是否成功
		 */
		private static boolean deleteOversizedLog() {
			// Returns true only when an oversized file was actually deleted.
			File logDir = new File(getLogDirectory());
			if (!logDir.exists()) {
				return false;
			}

			File logFile = new File(logDir, LOG_FILE_NAME);
			if (logFile.exists()) {
				if (logFile.length() >= MAX_LOG_BYTES) {
					return logFile.delete();
				}
			}

			return false;
		}

		public boolean delSdLog() {
			boolean ret = false;
			try {
				File logDir = new File(getLogDirectory());
				if (logDir.exists()) {
					File logFile = new File(logDir, LOG_FILE_NAME);
					if (logFile.exists()) {
						ret = logFile.delete();
					}
				}
			} catch (Exception e) {
			}
			return ret;
		}

		/**
		 * 将日志以文件形式写入系统文件
		 */
		private void writeToFile(String message) {
			File logDir = new File(getLogDirectory());

			if (!logDir.exists()) {
				logDir.mkdirs();
			}

			BufferedOutputStream outputStream = null;
			try {
				// The second argument opens the file in append mode, so each line adds to the
				// existing log.
				outputStream = new BufferedOutputStream(new FileOutputStream(
						new File(logDir, LOG_FILE_NAME), true));
				outputStream.write(message.getBytes("utf-8"));
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				if (outputStream != null) {
					try {
						outputStream.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		}

		/** 拼装日志条目 */
		private static String formatLine(SimpleDateFormat dateFormat,
				long millis, String tag, String message) {
			// Builds "time<TAB>tag<TAB>message" plus a newline, with time in the yyyy-MM-dd
			// HH:mm:ss pattern.
			String time = dateFormat.format(new Date(millis));

			StringBuilder logLine = new StringBuilder();
			logLine.append(time);
			logLine.append("\t");
			logLine.append(tag);
			logLine.append("\t");
			logLine.append(message);
			logLine.append("\n");
			return logLine.toString();
		}

		/**
		 * 队列中待打印的对象
		 *
		 */
		private static class Item {
			public long millis;
			public String tag, message;
		}
	}
}
