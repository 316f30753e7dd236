/*
 * Starts demo.MainActivity under Robolectric and checks what it wires up: its window, the splash,
 * the GameEngine's options and view, and the lifecycle calls the engine and the NorroViaReflecter
 * hub log. It also checks the scripts sent through ConchJNI, the exit path, the network check and
 * how id-check results reach the game. Engine calls are read from the GameEngine the activity
 * keeps in its private mPlugin field, found by reflection. Scripts are read from Robolectric's log
 * under ConchJNI.TAG, where RunJS logs each one. setUp resets the shared singletons so each test
 * builds a new manager and service.
 */
package demo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.provider.Settings;
import android.util.Base64;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.view.WindowManager;

import cn.norrovia.idcheck.TestSupport;

import com.teltavel.VideoAward;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import layaair.game.Market.GameEngine;
import layaair.game.browser.ConchJNI;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import sdkserver.SdkServerStandIn;

@RunWith(RobolectricTestRunner.class)
public class AppTest {

	@Before
	public void setUp() throws Exception {
		TestSupport.reset();
	}

	@Test
	public void startShowsSplashEngineAndIdCheck() throws Exception {
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		// FLAG_FULLSCREEN is one bit of the flags mask, so it is tested with a bitwise and, not
		// with equality.
		assertTrue((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
		assertTrue(MainActivity.mSplashDialog.isShowing());
		GameEngine engine = engine(activity);
		assertTrue(engine.getRuntimeProxy() instanceof RuntimeProxy);
		// The activity is expected to set the localize option to "false" and to init the engine
		// with type 3.
		assertEquals("false", engine.getOptions().get("localize"));
		assertEquals(3, engine.getInitType());
		// The engine's view must be the first child of the content frame, that is, the activity's
		// own content view.
		assertSame(engine.game_plugin_get_view(), ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0));
		// 未实名：防沉迷公告
		assertEquals("健康游戏公告", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
	}

	@Test
	public void lifecycleReachesEngineAndHubAndDestroyReportsOffline() throws Exception {
		SdkServerStandIn service = TestSupport.service();
		String number = TestSupport.idNumber(30);
		service.register(number, "张三");
		// The identity is stored in the application's storage before the activity is built, so the
		// id check finds it on start and reports online.
		TestSupport.storeIdentity(RuntimeEnvironment.getApplication(), number, "张三");
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
		// Waiting for online first makes the final offline wait meaningful: destroy must switch
		// off a number that was on.
		TestSupport.waitUntil(() -> service.isOnline(number));
		GameEngine engine = engine(controller.get());
		// After setup's resume these steps give the engine calls asserted below; stop adds none,
		// and "onDestory" is spelled as IPlugin spells it.
		controller.pause().resume().pause().stop().destroy();
		assertEquals(Arrays.asList("init", "onResume", "onPause", "onResume", "onPause", "onDestory"), engine.getCalls());
		List<String> hub = messages("NorroViaReflecter");
		// containsAll ignores order and repeats, since the hub may log other messages under its
		// tag.
		assertTrue(hub.containsAll(Arrays.asList("onCreate", "onStart", "onResume", "onPause", "onStop", "onDestroy")));
		TestSupport.waitUntil(() -> !service.isOnline(number));
	}

	@Test
	public void volumeDownSendsTheScriptsToTheEngine() {
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		// Volume down is expected to be consumed, so onKeyDown returns true, and to send 14
		// scripts, each wrapped as JAVACALLBACK('...');.
		assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_VOLUME_DOWN, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_DOWN)));
		List<String> scripts = messages(ConchJNI.TAG);
		assertEquals(14, scripts.size());
		assertTrue(scripts.stream().allMatch(s -> s.startsWith("JAVACALLBACK('") && s.endsWith("');")));
	}

	@Test
	public void earnedRewardSendsTheSameScriptsTwentySecondsLater() {
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		activity.onKeyDown(KeyEvent.KEYCODE_VOLUME_DOWN, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_DOWN));
		List<String> keyScripts = messages(ConchJNI.TAG);
		// The log is cleared after the key scripts are captured, so only the reward's scripts are
		// counted next.
		ShadowLog.clear();
		VideoAward.EarnedReward();
		// Idling 19 999 ms and then 1 ms more pins the delay at exactly 20 000 ms: nothing runs
		// before, and then the same scripts run in the same order.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(19_999));
		assertEquals(0, messages(ConchJNI.TAG).size());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1));
		assertEquals(keyScripts, messages(ConchJNI.TAG));
	}

	@Test
	public void backKeyExitsThroughTheHub() {
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		// Back is expected to finish the activity and to call ExitHelper's exit once, after the
		// looper runs the posted work.
		activity.onBackPressed();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(activity.isFinishing());
		assertEquals(1, TestSupport.exitRequests);
	}

	@Test
	public void checkApkUpdateStartsTheEngineOrAsksForNetwork() throws Exception {
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		GameEngine first = engine(activity);
		// With a network present, and AutoUpdateAPK answering 1 at once, checkApkUpdate is
		// expected to replace the GameEngine and init the new one with type 3.
		activity.checkApkUpdate(activity);
		assertNotSame(first, engine(activity));
		assertEquals(3, engine(activity).getInitType());

		ConnectivityManager manager = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
		// With no active network, the same call is expected to show the connection-failed dialog
		// instead.
		shadowOf(manager).setActiveNetworkInfo(null);
		activity.checkApkUpdate(activity);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("连接失败，请检查网络...", shadowOf(dialog).getTitle());
		// The positive button is expected to start the wireless settings for a result and to leave
		// the activity running.
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(Settings.ACTION_WIRELESS_SETTINGS, shadowOf(activity).getNextStartedActivityForResult().intent.getAction());
		assertTrue(!activity.isFinishing());
		activity.checkApkUpdate(activity);
		// The negative button on a fresh failure dialog is expected to finish the activity.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(activity.isFinishing());
	}

	@Test
	public void idCheckResultsReachTheGameAsMessages() throws Exception {
		String number = TestSupport.idNumber(30);
		TestSupport.service().register(number, "张三");
		TestSupport.storeIdentity(RuntimeEnvironment.getApplication(), number, "张三");
		Robolectric.buildActivity(MainActivity.class).setup();
		String json = "{\"event\":\"onSuccess\",\"age\":30}";
		// The expected script is the UTF-8 JSON of the success event, Base64-encoded without line
		// breaks, inside JAVACALLBACK('...');; it must be the only script logged.
		String script = "JAVACALLBACK('" + Base64.encodeToString(json.getBytes("UTF-8"), Base64.NO_WRAP) + "');";
		assertEquals(Arrays.asList(script), messages(ConchJNI.TAG));
	}

	/**
	 * Collects the messages logged under the tag in log order; ShadowLog keeps them until it is
	 * cleared.
	 */
	static List<String> messages(String tag) {
		List<String> messages = new ArrayList<>();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
			messages.add(item.msg);
		}
		return messages;
	}

	static GameEngine engine(MainActivity activity) throws Exception {
		Field field = MainActivity.class.getDeclaredField("mPlugin");
		field.setAccessible(true);
		return (GameEngine) field.get(activity);
	}
}
