/*
 * Logs info only when ULIdCheckManager.isDebug() is true, and always logs errors.
 */
package cn.norrovia.idcheck.tools;

import android.util.Log;

import cn.norrovia.idcheck.ULIdCheckManager;

/**
 * 防沉迷日志：i 仅在调试模式输出，e 总是输出
 */
public class IdCheckLog {

	public static void i(String tag, String msg) {
		if (ULIdCheckManager.isDebug()) {
			Log.i(tag, msg);
		}
	}

	public static void e(String tag, String msg) {
		Log.e(tag, msg);
	}
}
