/*
 * Acts as the single entry point the game's activity calls into. onCreate stores the activity and
 * listener, registers one anti-addiction listener, and starts ULIdCheckManager with a config read
 * from a bundled JSON file. Manager events come back through idCheckListener and go to the game as
 * JSON strings with an event field. Most other lifecycle hooks only log; onDestroy reports the
 * game offline and a back press exits.
 */
package cn.norrovia.reflecter;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;

import cn.norrovia.idcheck.ULIdCheckConfig;
import cn.norrovia.idcheck.ULIdCheckInitListener;
import cn.norrovia.idcheck.ULIdCheckManager;

import com.eclipsesource.json.JsonArray;
import com.eclipsesource.json.JsonObject;
import com.zenbevio.ih.ExitHelper;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;

/**
 * SDK 入口：接收游戏 Activity 的生命周期，启动实名认证与防沉迷，并把结果以 JSON 消息交给游戏
 */
public class NorroViaReflecter {
	private static final String TAG = NorroViaReflecter.class.getSimpleName();
	private static final String SDK_CONFIG = "/assets/norrovia_sdk.json"; // 随应用发布的SDK配置
	private static NorroViaReflecter instance;
	private Activity mActivity;
	/**
	 * Null until onCreate, and while it is null sendToGame drops every message.
	 */
	private NorroViaListener mListener;

	/**
	 * Kept as one instance field, so unregistering it in onCreate finds the same object registered
	 * earlier. Each event becomes a message such as {"event":"onSuccess","age":12}.
	 */
	private final ULIdCheckManager.ULIdCheckListener idCheckListener = new ULIdCheckManager.ULIdCheckListener() {
		@Override
		public void onSuccess(int age) {
			sendToGame(message("onSuccess").add("age", age));
		}

		@Override
		public void onCancel(boolean isForced) {
			sendToGame(message("onCancel").add("isForced", isForced));
		}

		@Override
		public void onFailed(String responseStr) {
			sendToGame(message("onFailed").add("msg", responseStr));
		}

		@Override
		public void onAntiExit() {
			sendToGame(message("onAntiExit"));
		}
	};

	public static NorroViaReflecter getInstance() {
		if (instance == null) {
			instance = new NorroViaReflecter();
		}
		return instance;
	}

	public void onCreate(Activity activity, NorroViaListener listener, View view) {
		Log.i(TAG, "onCreate");
		mActivity = activity;
		mListener = listener;
		ULIdCheckManager manager = ULIdCheckManager.getInstance();
		// 再次启动时也只保留一个回调
		manager.unregisterIdentityCheckListener(idCheckListener);
		manager.registerIdentityCheckListener(idCheckListener);
		// A config that failed to read is passed on as null. Init outcomes are only logged and
		// never sent to the game.
		manager.init(activity, readIdCheckConfig(), new ULIdCheckInitListener() {
			@Override
			public void onSuccess() {
				Log.i(TAG, "idcheck init success");
			}

			@Override
			public void onFail(String msg) {
				Log.e(TAG, "idcheck init fail:" + msg);
			}
		});
	}

	/**
	 * @return 读取的实名配置，读取失败时为null
	 */
	private ULIdCheckConfig readIdCheckConfig() {
		// The leading slash makes this an absolute class-path lookup. If the resource is absent,
		// the null stream makes the reader constructor throw, which ends in the catch below.
		try (InputStream input = getClass().getResourceAsStream(SDK_CONFIG);
			 Reader reader = new InputStreamReader(input, StandardCharsets.UTF_8)) {
			JsonObject json = JsonObject.readFrom(reader);
			ULIdCheckConfig config = new ULIdCheckConfig();
			// Missing keys fall back to level 3, empty credentials, temporary pass on and a query
			// interval of 0.
			config.setIdentityCheckLevel(json.getInt("identityCheckLevel", 3));
			config.setOfficialAuthenticationConfig(new ULIdCheckConfig.OfficialAuthenticationConfig(
					json.getString("gameCode", ""), json.getString("secret", ""), json.getString("extra", "")));
			config.setPassInAuthOnTemp(json.getBoolean("passInAuthOnTemp", true));
			config.setQueryTimerLoopTime(json.getInt("queryTimerLoopTime", 0));
			// holidays and weekHolidays have no default. If either is missing or not an array, the
			// exception is caught and the whole config becomes null.
			JsonArray holidays = json.get("holidays").asArray();
			String[] dates = new String[holidays.size()];
			for (int i = 0; i < dates.length; i++) {
				dates[i] = holidays.get(i).asString();
			}
			config.setHolidays(dates);
			JsonArray weekHolidays = json.get("weekHolidays").asArray();
			int[] days = new int[weekHolidays.size()];
			for (int i = 0; i < days.length; i++) {
				days[i] = weekHolidays.get(i).asInt();
			}
			config.setWeekHolidays(days);
			return config;
		} catch (IOException | RuntimeException e) {
			Log.e(TAG, "read " + SDK_CONFIG + " fail:" + e);
			return null;
		}
	}

	private static JsonObject message(String event) {
		return new JsonObject().add("event", event);
	}

	private void sendToGame(JsonObject message) {
		if (mListener != null) {
			mListener.onResponse(message.toString());
		}
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		Log.i(TAG, "onActivityResult");
	}

	public void onPause() {
		Log.i(TAG, "onPause");
	}

	public void onResume() {
		Log.i(TAG, "onResume");
	}

	public void onDestroy() {
		Log.i(TAG, "onDestroy");
		// 上报下线
		ULIdCheckManager.getInstance().onGameOffline();
	}

	public void onNewIntent(Intent intent) {
		Log.i(TAG, "onNewIntent");
	}

	public void onRestart() {
		Log.i(TAG, "onRestart");
	}

	public void onStop() {
		Log.i(TAG, "onStop");
	}

	public void onBackPressed() {
		Log.i(TAG, "onBackPressed");
		// Exits through ExitHelper with the activity stored by onCreate.
		ExitHelper.exit(mActivity);
	}

	public void onConfigurationChanged(Configuration newConfig) {
		Log.i(TAG, "onConfigurationChanged");
	}

	public void onStart() {
		Log.i(TAG, "onStart");
	}

	public void onAttachedToWindow() {
		Log.i(TAG, "onAttachedToWindow");
	}

	public void dispatchKeyEvent(KeyEvent event) {
		Log.i(TAG, "dispatchKeyEvent");
	}

	public void onWindowFocusChanged(boolean hasFocus) {
		Log.i(TAG, "onWindowFocusChanged");
	}
}
