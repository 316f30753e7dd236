/*
 * Exercises manager.checkIdentity from input validation, through the local-only level 2, to the
 * official service at level 3, including pending answers and wrong credentials. The test service's
 * register ties a number to a name. Assertions read toasts, the listener events in calls, and the
 * identity stored by ULIdCheckTool.
 */
package cn.norrovia.idcheck;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Looper;

import java.time.Duration;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;
import sdkserver.SdkServerStandIn;

/** checkIdentity, locally and through the stand-in official service. */
public class CheckIdentityTest extends ManagerTestBase {
	/**
	 * Fetched before each test; register adds a number and name to the service's registry.
	 */
	private SdkServerStandIn service;

	@Before
	public void startService() throws Exception {
		service = TestSupport.service();
	}

	@Test
	public void inputAndFormatErrorsAreToasted() throws Exception {
		manager.init(activity, TestSupport.config(3), null);
		String valid = TestSupport.idNumber(20);
		// Swapping the last character for one guaranteed to differ breaks only the check code.
		String wrongCheck = valid.substring(0, 17) + (valid.endsWith("0") ? "1" : "0");
		String[][] cases = {
				{"", "", ULIdCheckManager.ID_NUMBER_AND_NAME_CANNOT_BE_EMPTY},
				{"", valid, ULIdCheckManager.NAME_CANNOT_BE_EMPTY},
				{"张三", "", ULIdCheckManager.ID_NUMBER_CANNOT_EMPTY},
				{"张三", "110101200001011", ULIdCheckManager.ID_NUMBER_CANNOT_BE_15_DIGIT},
				{"张三", wrongCheck, ULIdCheckManager.ID_NUMBER_FORMAT_ERROR},
				{"张三", "110101202702301230", ULIdCheckManager.ID_NUMBER_FORMAT_ERROR},
				{"张三", "110101209901011230", ULIdCheckManager.ID_NUMBER_FORMAT_ERROR},
				{"张三", valid.substring(0, 17) + "A", ULIdCheckManager.ID_NUMBER_FORMAT_ERROR},
		};
		for (String[] c : cases) {
			manager.checkIdentity(activity, c[0], c[1]);
			// Each bad input must show its own toast, and the number is used as the assertion
			// message.
			assertEquals(c[1], c[2], ShadowToast.getTextOfLatestToast());
		}
		// No case may reach the listener.
		assertTrue(calls.isEmpty());
	}

	@Test
	public void alreadyVerifiedOrNoNetworkStopsBeforeTheService() throws Exception {
		manager.init(activity, TestSupport.config(3), null);
		String number = TestSupport.idNumber(30);
		TestSupport.storeIdentity(activity, number, "张三");
		manager.checkIdentity(activity, "张三", number);
		// A number already stored is refused before any network use.
		assertEquals(ULIdCheckManager.ALREADY_CHECK_REAL_NAME, ShadowToast.getTextOfLatestToast());
		// Clearing the active network makes IdCheckTool.isNetworkAvailable return false.
		shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		manager.checkIdentity(activity, "王五", TestSupport.idNumber(25));
		assertEquals(ULIdCheckManager.NETWORK_NOT_AVAILABLE, ShadowToast.getTextOfLatestToast());
		assertTrue(calls.isEmpty());
	}

	@Test
	public void levelTwoPassesAValidNumberWithoutTheService() throws Exception {
		manager.init(activity, TestSupport.config(2), null);
		String number = TestSupport.idNumber(20);
		manager.checkIdentity(activity, "张三", number);
		// Level 2 answers at once, without waiting for the service.
		assertEquals(Arrays.asList("onSuccess:20"), calls);
		assertEquals(ULIdCheckManager.ID_CHECK_SUCCESS, ShadowToast.getTextOfLatestToast());
		assertEquals(number, ULIdCheckTool.loadIdentityInfo(activity).getIdentityNumber());
	}

	@Test
	public void officialServiceVerifiesTheNameAgainstItsRegistry() throws Exception {
		manager.init(activity, TestSupport.config(3), null);
		String number = TestSupport.idNumber(25);
		service.register(number, "张三");
		// The wrong name gets code 0 back, which reaches the game as onFailed with Result's JSON,
		// and nothing is stored.
		manager.checkIdentity(activity, "张四", number);
		TestSupport.waitUntil(() -> calls.size() == 1);
		assertEquals("onFailed:{\"code\":0,\"msg\":\"姓名与身份证号不匹配\"}", calls.get(0));
		assertNull(ULIdCheckTool.loadIdentityInfo(activity));

		// Reopening the dialog lets the test check that success closes it.
		manager.showIdentityDialog(activity);
		manager.checkIdentity(activity, "张三", number);
		TestSupport.waitUntil(() -> calls.size() == 2);
		assertEquals("onSuccess:25", calls.get(1));
		assertEquals("实名认证成功", ShadowToast.getTextOfLatestToast());
		assertEquals("张三", ULIdCheckTool.loadIdentityInfo(activity).getName());
		assertFalse(manager.identityDialog.isShowing());
	}

	@Test
	public void pendingNumberPassesForNowAndIsQueriedUntilSettled() throws Exception {
		manager.init(activity, TestSupport.config(3), null);
		String number = TestSupport.idNumber(30);
		// An unregistered number is answered as pending, and the default temporary pass turns that
		// into onSuccess without storing the identity.
		manager.checkIdentity(activity, "张三", number);
		TestSupport.waitUntil(() -> calls.size() == 1);
		assertEquals("onSuccess:30", calls.get(0));
		assertEquals(ULIdCheckManager.IDENTITY_IN_AUTH_BUT_PASS_BY_LOCAL, ShadowToast.getTextOfLatestToast());
		assertNull(ULIdCheckTool.loadIdentityInfo(activity));
		// deliver wrote the pending mark because the answer was code 2.
		assertTrue(ULOfficialAuthentication.isInAuth(number));

		// A minute of idle time triggers a query, which still finds the number pending.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(1));
		TestSupport.waitUntil(() -> calls.size() == 2); // 仍在认证中
		service.register(number, "张三");
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(1));
		TestSupport.waitUntil(() -> ULIdCheckTool.loadIdentityInfo(activity) != null);
		// The settling answer cleared the pending mark and stored the identity.
		assertFalse(ULOfficialAuthentication.isInAuth(number));
	}

	@Test
	public void withoutTemporaryPassAPendingNumberFailsAndIsQueriedNextTime() throws Exception {
		ULIdCheckConfig config = TestSupport.config(3);
		config.setPassInAuthOnTemp(false);
		manager.init(activity, config, null);
		String number = TestSupport.idNumber(30);
		manager.checkIdentity(activity, "张三", number);
		TestSupport.waitUntil(() -> calls.size() == 1);
		// With the temporary pass off, the pending answer reaches the game as onFailed carrying
		// code 2.
		assertEquals("onFailed:{\"code\":2,\"msg\":\"认证中\"}", calls.get(0));
		// 认证中的号码只查询、不重新提交：查询以当初提交的姓名得出结果
		service.register(number, "张三");
		manager.checkIdentity(activity, "张四", number);
		TestSupport.waitUntil(() -> calls.size() == 2);
		assertEquals("onSuccess:30", calls.get(1));
	}

	@Test
	public void wrongGameCredentialsAreRefused() throws Exception {
		// Overwrites the static credentials with a wrong secret.
		ULOfficialAuthentication.init(activity, "game147", "wrong", "", null);
		final ULOfficialAuthentication.Result[] result = new ULOfficialAuthentication.Result[1];
		ULOfficialAuthentication.check("张三", TestSupport.idNumber(30), r -> result[0] = r);
		TestSupport.waitUntil(() -> result[0] != null);
		// The refusal arrives as code -1.
		assertEquals(-1, result[0].getCode());
	}
}
