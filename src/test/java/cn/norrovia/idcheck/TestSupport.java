/*
 * Gives the id-check and app tests a shared setup. reset clears the static singletons by
 * reflection and routes ExitHelper's exit into a counter. service starts one SdkServerStandIn per
 * test with the credentials from the shipped settings and points IdCheckHttp at it, and config
 * builds a ULIdCheckConfig with those same credentials. The other helpers make identity numbers
 * and times, store identities, record listener calls and run the main looper until a dialog or the
 * service reaches the wanted state. reset must come first, since it stops and forgets the previous
 * test's server.
 */
package cn.norrovia.idcheck;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Looper;

import cn.norrovia.reflecter.NorroViaReflecter;

import com.eclipsesource.json.JsonObject;
import com.zenbevio.ih.ExitHelper;

import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.function.BooleanSupplier;

import cn.norrovia.idcheck.tools.IdCheckHttp;
import layaair.game.config.config;
import org.robolectric.shadows.ShadowAlertDialog;
import sdkserver.SdkServerStandIn;

/** Shared by the tests: fresh singletons, the stand-in service, and waiting for asynchronous results. */
public final class TestSupport {
	/**
	 * Counts exitAction calls since the last reset; tests read it to check how often an exit was
	 * asked for.
	 */
	public static int exitRequests;
	/**
	 * Kept between calls within a test, so config and service share one server and its credentials
	 * until reset.
	 */
	private static SdkServerStandIn service;
	private static String gameCode;
	private static String secret;

	/** Resets the app's singletons (they outlive a test in Robolectric's sandbox) and counts exit requests. */
	public static void reset() throws Exception {
		setStatic(ULIdCheckManager.class, "instance", null);
		setStatic(ULConsumptionCheck.class, "instance", null);
		setStatic(ULOfficialAuthentication.class, "isInit", false);
		setStatic(NorroViaReflecter.class, "instance", null);
		setStatic(config.class, "instance", null);
		// Stopping the previous server frees its port and drops its registry and online set; the
		// next service call starts a new one.
		if (service != null) {
			service.stop();
			service = null;
		}
		exitRequests = 0;
		ExitHelper.exitAction = () -> exitRequests++;
	}

	/** Starts a stand-in service for this test, with the game's credentials from the shipped SDK settings. */
	public static SdkServerStandIn service() throws Exception {
		if (service == null) {
			// The credentials come from assets/norrovia_sdk.json on the test class path, with an
			// empty string for a missing key, and the server is started to accept exactly those.
			JsonObject settings = JsonObject.readFrom(new InputStreamReader(
					TestSupport.class.getResourceAsStream("/assets/norrovia_sdk.json"), StandardCharsets.UTF_8));
			gameCode = settings.getString("gameCode", "");
			secret = settings.getString("secret", "");
			service = SdkServerStandIn.start(gameCode, secret);
		}
		// Set on every call, not only when the server starts, so IdCheckHttp always points at the
		// current server.
		System.setProperty(IdCheckHttp.BASE_URL_PROPERTY, service.baseUrl());
		return service;
	}

	/** The app's shipped credentials at the given level; temporary pass on, one-minute re-query. */
	public static ULIdCheckConfig config(int level) throws Exception {
		service();
		ULIdCheckConfig config = new ULIdCheckConfig();
		config.setIdentityCheckLevel(level);
		config.setOfficialAuthenticationConfig(new ULIdCheckConfig.OfficialAuthenticationConfig(gameCode, secret, ""));
		config.setQueryTimerLoopTime(60_000);
		return config;
	}

	/** A valid identity number of someone who turned this age yesterday. */
	public static String idNumber(int age) {
		Calendar birth = Calendar.getInstance();
		// Going back one extra day puts the birthday already past this year, so the age counted
		// from the number is exactly age, never one less.
		birth.add(Calendar.YEAR, -age);
		birth.add(Calendar.DATE, -1);
		// The region 110101 and the sequence 123 are fixed: 6 + 8 date digits + 3 gives a
		// 17-character base, and one check character makes the 18.
		String base = "110101" + new SimpleDateFormat("yyyyMMdd").format(birth.getTime()) + "123";
		// Tries each possible final character and keeps the first one checkIdentityLegality
		// accepts; if none passes, the AssertionError below is thrown.
		for (char c : "0123456789X".toCharArray()) {
			if (ULIdCheckTool.checkIdentityLegality(base + c)) {
				return base + c;
			}
		}
		throw new AssertionError();
	}

	/** The time in milliseconds of this local date and time (month 1 to 12). */
	public static long at(int year, int month, int day, int hour, int minute, int second) {
		Calendar calendar = Calendar.getInstance();
		// clear drops the current time's fields, milliseconds included, so the result is exact to
		// the second.
		calendar.clear();
		// Calendar months start at 0, hence month - 1; for example, at(y, 3, ...) sets March.
		calendar.set(year, month - 1, day, hour, minute, second);
		return calendar.getTimeInMillis();
	}

	public static void storeIdentity(Context context, String identityNumber, String name) {
		ULIdCheckTool.saveIdentityInfo(context, new ULIdCheckManager.IdentityInfo(identityNumber, name));
	}

	/** Records the listener calls as "onSuccess:30", "onCancel:true", "onFailed:...", "onAntiExit". */
	public static List<String> record() {
		final List<String> calls = new ArrayList<>();
		// The listener goes to the manager getInstance returns now, so record must follow reset to
		// reach the new one.
		ULIdCheckManager.getInstance().registerIdentityCheckListener(new ULIdCheckManager.ULIdCheckListener() {
			public void onSuccess(int age) {
				calls.add("onSuccess:" + age);
			}

			public void onCancel(boolean isForced) {
				calls.add("onCancel:" + isForced);
			}

			public void onFailed(String responseStr) {
				calls.add("onFailed:" + responseStr);
			}

			public void onAntiExit() {
				calls.add("onAntiExit");
			}
		});
		return calls;
	}

	/** The message of the latest alert dialog while it shows, else "". */
	public static String shownMessage() {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// String.valueOf turns a null message into the text "null", not "".
		return dialog != null && dialog.isShowing() ? String.valueOf(shadowOf(dialog).getMessage()) : "";
	}

	/** Presses the latest dialog's confirm button and runs what that posts. */
	public static void confirmLatestDialog() {
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// The idle runs the work the click posted to the main looper, such as opening the next
		// dialog.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Runs the main looper until the condition holds; fails after 10 seconds. */
	public static void waitUntil(BooleanSupplier condition) throws InterruptedException {
		// 10_000_000_000 ns is 10 s; nanoTime is used because it does not jump when the wall clock
		// changes.
		long end = System.nanoTime() + 10_000_000_000L;
		while (true) {
			// The looper is idled before each check so that callbacks other threads posted run on
			// this thread.
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return;
			}
			if (System.nanoTime() > end) {
				fail("timed out");
			}
			// The 20 ms sleep gives background threads time to make progress between checks.
			Thread.sleep(20);
		}
	}

	private static void setStatic(Class<?> type, String name, Object value) throws Exception {
		// Finds the private static field by name and sets it with a null receiver, so a renamed
		// field breaks reset at run time, not at compile time.
		Field field = type.getDeclaredField(name);
		field.setAccessible(true);
		field.set(null, value);
	}
}
