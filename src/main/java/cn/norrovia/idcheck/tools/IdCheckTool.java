/*
 * Offers a connectivity check and typed JSON number reads that fall back to a default.
 */
package cn.norrovia.idcheck.tools;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.eclipsesource.json.JsonObject;
import com.eclipsesource.json.JsonValue;

/**
 * 网络与JSON工具
 */
public class IdCheckTool {

	public static boolean isNetworkAvailable(Context context) {
		ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = manager.getActiveNetworkInfo();
		// No active network counts as unavailable.
		return info != null && info.isConnected();
	}

	public static long GetJsonValLong(JsonObject json, String key, long defaultValue) {
		JsonValue value = json.get(key);
		return value != null && value.isNumber() ? value.asLong() : defaultValue;
	}

	public static int GetJsonValInt(JsonObject json, String key, int defaultValue) {
		JsonValue value = json.get(key);
		// An absent key, or a value that is not a number such as the string "1", gives
		// defaultValue.
		return value != null && value.isNumber() ? value.asInt() : defaultValue;
	}
}
