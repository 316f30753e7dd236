package cn.norrovia.idcheck;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import cn.norrovia.reflecter.NorroViaReflecter;

import com.eclipsesource.json.JsonObject;
import com.zenbevio.ih.ExitHelper;

import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.util.function.BooleanSupplier;

import cn.norrovia.idcheck.tools.IdCheckHttp;
import layaair.game.config.config;
import sdkserver.SdkServerStandIn;

/** Shared by the tests: fresh singletons, the stand-in service, and waiting for asynchronous results. */
public final class TestSupport {
	public static int exitRequests;
	private static SdkServerStandIn service;

	/** Resets the app's singletons (they outlive a test in Robolectric's sandbox) and counts exit requests. */
	public static void reset() throws Exception {
		setStatic(ULIdCheckManager.class, "instance", null);
		setStatic(ULConsumptionCheck.class, "instance", null);
		setStatic(ULOfficialAuthentication.class, "isInit", false);
		setStatic(NorroViaReflecter.class, "instance", null);
		setStatic(config.class, "instance", null);
		exitRequests = 0;
		ExitHelper.exitAction = () -> exitRequests++;
	}

	/** Starts the stand-in service once, with the game's credentials from the shipped SDK settings. */
	public static SdkServerStandIn service() throws Exception {
		if (service == null) {
			JsonObject settings = JsonObject.readFrom(new InputStreamReader(
					TestSupport.class.getResourceAsStream("/assets/norrovia_sdk.json"), StandardCharsets.UTF_8));
			service = SdkServerStandIn.start(settings.getString("gameCode", ""), settings.getString("secret", ""));
		}
		System.setProperty(IdCheckHttp.BASE_URL_PROPERTY, service.baseUrl());
		return service;
	}

	/** Runs the main looper until the condition holds; fails after 10 seconds. */
	public static void waitUntil(BooleanSupplier condition) throws InterruptedException {
		long end = System.nanoTime() + 10_000_000_000L;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return;
			}
			if (System.nanoTime() > end) {
				fail("timed out");
			}
			Thread.sleep(20);
		}
	}

	private static void setStatic(Class<?> type, String name, Object value) throws Exception {
		Field field = type.getDeclaredField(name);
		field.setAccessible(true);
		field.set(null, value);
	}
}
