/*
 * Wraps SharedPreferences: fileName chooses the preference file and key chooses the entry within
 * it.
 */
package cn.norrovia.idcheck.tools;

import android.content.Context;

/**
 * 保存在设备上的键值（SharedPreferences）
 */
public class IdCheckShareInfo {
	private static IdCheckShareInfo instance;

	public static IdCheckShareInfo getInstance() {
		if (instance == null) {
			instance = new IdCheckShareInfo();
		}
		return instance;
	}

	public void putString(Context context, String fileName, String key, String value) {
		// apply() updates memory at once and writes to disk in the background, so a getString that
		// follows already sees the value.
		context.getSharedPreferences(fileName, Context.MODE_PRIVATE).edit().putString(key, value).apply();
	}

	/**
	 * @return 保存的值，没有时为空字符串
	 */
	public String getString(Context context, String fileName, String key) {
		return context.getSharedPreferences(fileName, Context.MODE_PRIVATE).getString(key, "");
	}
}
