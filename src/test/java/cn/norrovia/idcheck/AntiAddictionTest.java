/*
 * Drives ULIdCheckManager with a stored minor's identity against the test time service, checking
 * the play-time window, the countdown dialogs and the payment caps. Each case resets through
 * setUp, sets the service clock and holidays, then waits for the dialog that init shows. calls
 * records listener events as name:argument strings, and TestSupport.exitRequests counts exits.
 */
package cn.norrovia.idcheck;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;

import cn.norrovia.idcheck.tools.IdCheckHttp;

import java.time.Duration;
import java.util.Arrays;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

/** Minors' play time and payment limits, on the stand-in time service's clock. */
public class AntiAddictionTest extends ManagerTestBase {
	private static final String FORBIDDEN = "根据国家新闻出版署有关规定，未成年人仅可";

	/** Starts with a stored minor's identity at the service's time, holiday dates in the config and on the server. */
	private void startMinor(int age, long time, String configHoliday, int weekHoliday, String serverHoliday) throws Exception {
		TestSupport.service().setTime(time);
		TestSupport.service().setHolidays(serverHoliday);
		ULIdCheckConfig config = TestSupport.config(3);
		config.setHolidays(new String[] {configHoliday});
		config.setWeekHolidays(new int[] {weekHoliday});
		TestSupport.storeIdentity(activity, TestSupport.idNumber(age), "李四");
		// Captured first so the wait below ends only on the dialog raised by this init, not on one
		// left from an earlier case.
		AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
		manager.init(activity, config, null);
		TestSupport.waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != before);
	}

	@Test
	public void minorsPlayOnlyFromEightToNineOnHolidays() throws Exception {
		// 2027-03-02 为周二，2027-03-06 为周六
		Object[][] cases = {
				{TestSupport.at(2027, 3, 2, 20, 30, 0), "2027-03-02", 6, "", "今日剩余游戏时间30分钟"},
				{TestSupport.at(2027, 3, 6, 20, 10, 0), "", 6, "", "今日剩余游戏时间50分钟"},
				{TestSupport.at(2027, 3, 2, 20, 0, 0), "", 6, "2027-03-02", "今日剩余游戏时间60分钟"},
				{TestSupport.at(2027, 3, 2, 20, 30, 0), "2027-03-03", 6, "2027-03-01", FORBIDDEN},
				{TestSupport.at(2027, 3, 6, 21, 0, 0), "2027-03-06", 6, "2027-03-06", FORBIDDEN},
				{TestSupport.at(2027, 3, 6, 19, 59, 0), "", 6, "", FORBIDDEN},
		};
		// Each row holds the service time, config holiday, weekly rest day, server holiday and
		// expected text. A holiday from any source opens play from 20:00 to 21:00, so 20:30 leaves
		// 30 minutes. A day with no holiday gets the refusal, as do 19:59 and exactly 21:00.
		for (Object[] c : cases) {
			// setUp runs for every row, so only the last row's state remains for the checks after
			// the loop.
			setUp();
			startMinor(12, (Long) c[0], (String) c[1], (Integer) c[2], (String) c[3]);
			assertTrue(TestSupport.shownMessage(), TestSupport.shownMessage().contains((String) c[4]));
		}
		// Confirming the refusal dialog sends onAntiExit and makes one exit request.
		TestSupport.confirmLatestDialog();
		assertEquals(Arrays.asList("onSuccess:12", "onAntiExit"), calls);
		assertEquals(1, TestSupport.exitRequests);
	}

	@Test
	public void remainingTimeWarnsThenEndsTheGame() throws Exception {
		startMinor(16, TestSupport.at(2027, 3, 6, 20, 54, 0), "", 6, "");
		// At 20:54 the remaining time is 21:00 minus 20:54, which is six minutes.
		assertTrue(TestSupport.shownMessage().startsWith("您当前为未成年人账号，今日剩余游戏时间6分钟。\n\n16周岁以上"));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(1));
		assertEquals("您当前为未成年人账号，今日剩余游戏时间5分钟。", TestSupport.shownMessage());
		// 301 s after 20:55 passes 21:00 by one second, so the end-of-day dialog appears.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(301));
		assertTrue(TestSupport.shownMessage(), TestSupport.shownMessage().startsWith("您今日的游戏时间已结束"));
		// The game is told to exit only once that dialog is confirmed.
		assertFalse(calls.contains("onAntiExit"));
		TestSupport.confirmLatestDialog();
		assertEquals(Arrays.asList("onSuccess:16", "onAntiExit"), calls);
		assertEquals(1, TestSupport.exitRequests);
	}

	@Test
	public void resubmittingKeepsOneClock() throws Exception {
		startMinor(12, TestSupport.at(2027, 3, 6, 20, 10, 0), "", 6, "");
		AlertDialog first = ShadowAlertDialog.getLatestAlertDialog();
		manager.checkIdentity(activity, "李四", TestSupport.idNumber(12));
		TestSupport.waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != first);
		long start = manager.getCurrentServerTimeMillis();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
		// The server clock must advance by exactly the 10 s idled, so the repeated check leaves a
		// single running clock.
		assertEquals(start + 10_000, manager.getCurrentServerTimeMillis());
	}

	@Test
	public void timeServiceDownFallsBackToTheDeviceClock() throws Exception {
		TestSupport.storeIdentity(activity, TestSupport.idNumber(12), "李四");
		ULIdCheckConfig config = TestSupport.config(3);
		// Redirects every request through IdCheckHttp.route to a local port, so the time service
		// cannot be reached.
		System.setProperty(IdCheckHttp.BASE_URL_PROPERTY, "http://127.0.0.1:1");
		manager.init(activity, config, null);
		TestSupport.waitUntil(() -> manager.getCurrentServerTimeMillis() != 0);
		// The fallback time must be within a minute of the device clock.
		assertTrue(Math.abs(manager.getCurrentServerTimeMillis() - System.currentTimeMillis()) < 60_000);
	}

	@Test
	public void paymentsAreLimitedByAgeAndMonthlyTotal() throws Exception {
		// Before init the manager refuses even a payment of 1.
		assertFalse(manager.checkPayLimit(1));
		long time = TestSupport.at(2027, 3, 2, 10, 0, 0);
		startMinor(12, time, "", 6, "");
		assertFalse(manager.checkPayLimit(51));
		for (int i = 0; i < 4; i++) {
			assertTrue(manager.checkPayLimit(50));
			manager.onPaySuccess(50);
		}
		// Four payments of 50 reach the 200 cap for ages 8 to 15, so 1 more would make 201 and is
		// refused.
		assertFalse(manager.checkPayLimit(1));
		setUp(); // 重启后本月累计仍在
		startMinor(12, time, "", 6, "");
		assertFalse(manager.checkPayLimit(1));

		setUp();
		startMinor(17, time, "", 6, "");
		assertTrue(manager.checkPayLimit(100));
		// Ages 16 to 17 allow up to 100 per payment.
		assertFalse(manager.checkPayLimit(101));

		setUp();
		startMinor(7, time, "", 6, "");
		// Under 8 no payment passes.
		assertFalse(manager.checkPayLimit(1));

		setUp(); // 成年人不限制
		TestSupport.storeIdentity(activity, TestSupport.idNumber(30), "张三");
		manager.init(activity, TestSupport.config(3), null);
		assertTrue(manager.checkPayLimit(1000));
	}
}
