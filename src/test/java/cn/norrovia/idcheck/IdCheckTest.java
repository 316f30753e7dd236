/*
 * Drives ULIdCheckManager's init and identity dialog under Robolectric, against the
 * SdkServerStandIn service that TestSupport starts. Each test checks the results through the
 * listener calls ManagerTestBase records, the dialogs and toasts Robolectric's shadows saw, and
 * the service's online set. Each test starts from the fresh singleton setUp gives and calls init
 * before it touches the dialog. Where the manager posts work or answers from another thread, the
 * test runs the main looper or polls until the answer arrives.
 */
package cn.norrovia.idcheck;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import sdkserver.SdkServerStandIn;

/** The start of the ID check and the identity dialog. */
public class IdCheckTest extends ManagerTestBase {
	@Test
	public void initReportsEachEarlyBranchAndStartsOnce() throws Exception {
		// The init listener appends each outcome in call order, so one list shows which branch
		// each of the seven init calls took.
		final List<String> results = new ArrayList<>();
		ULIdCheckInitListener listener = new ULIdCheckInitListener() {
			public void onSuccess() {
				results.add("success");
			}

			public void onFail(String msg) {
				results.add(msg);
			}
		};
		// Level 0 is expected to answer "id check is closed" before the activity is looked at, so
		// the null activity here goes unreported; the next call, at level 3, reports it.
		manager.init(null, TestSupport.config(0), listener);
		manager.init(null, TestSupport.config(3), listener);
		manager.init(activity, null, listener);
		ULIdCheckConfig noOfficial = TestSupport.config(3);
		// A config without official settings is expected to fail on that alone, before any
		// credentials are read.
		noOfficial.setOfficialAuthenticationConfig(null);
		manager.init(activity, noOfficial, listener);
		ULIdCheckConfig noSecret = TestSupport.config(3);
		// A game code with an empty secret is expected to fail the "cannot be empty" check.
		noSecret.setOfficialAuthenticationConfig(new ULIdCheckConfig.OfficialAuthenticationConfig("game147", "", ""));
		manager.init(activity, noSecret, listener);
		// Level 7 is out of range; the last assertion expects init to reset it to 3 on this same
		// config object and still succeed, so the failed calls above must not have marked the
		// manager as started.
		ULIdCheckConfig outOfRange = TestSupport.config(7);
		manager.init(activity, outOfRange, listener);
		// A second init after a success is expected to answer "init:already init" instead of
		// starting again.
		manager.init(activity, outOfRange, listener);
		assertEquals(Arrays.asList("id check is closed", "init:Activity cannot be null", "init:ULIdCheckConfig cannot be null",
				"init:OfficialAuthenticationConfig cannot be null", "init:gameCode and secret cannot be empty", "success",
				"init:already init"), results);
		assertEquals(3, outOfRange.getIdentityCheckLevel());
	}

	@Test
	public void storedIdentityGivesItsAgeAndReportsOnline() throws Exception {
		SdkServerStandIn service = TestSupport.service();
		// The number is both registered with the service and stored locally, so init is expected
		// to go straight to onSuccess with the age 30 read from the number, and to show no dialog.
		String number = TestSupport.idNumber(30);
		service.register(number, "张三");
		TestSupport.storeIdentity(activity, number, "张三");
		manager.init(activity, TestSupport.config(3), null);
		assertEquals(Arrays.asList("onSuccess:30"), calls);
		// The online report is sent asynchronously, so the test polls the service instead of
		// asserting at once.
		TestSupport.waitUntil(() -> service.isOnline(number));
		assertTrue(ShadowAlertDialog.getLatestAlertDialog() == null);
	}

	@Test
	public void noIdentityShowsTheNoticeThenTheIdentityDialog() throws Exception {
		// With no stored identity the notice dialog comes first; the identity dialog only opens
		// after its confirm button, and confirmLatestDialog runs what that click posts.
		manager.init(activity, TestSupport.config(3), null);
		assertEquals("健康游戏公告", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
		TestSupport.confirmLatestDialog();
		assertTrue(manager.identityDialog.isShowing());
		// Without a stored identity the dialog offers submit and hides confirm.
		assertEquals(View.VISIBLE, view("ul_btn_submit").getVisibility());
		assertEquals(View.GONE, view("ul_btn_confirm").getVisibility());
	}

	@Test
	public void nameKeepsChineseOnlyAndBothFieldsComeBack() throws Exception {
		manager.init(activity, TestSupport.config(3), null);
		manager.showIdentityDialog(activity);
		EditText name = (EditText) view("ul_et_name");
		// The Latin letter is expected to be dropped as the text is set, leaving only the Chinese
		// characters, and to raise the INPUT_CHINESE_CHARACTER toast.
		name.setText("张a三");
		assertEquals("张三", name.getText().toString());
		assertEquals(ULIdCheckManager.INPUT_CHINESE_CHARACTER, ShadowToast.getTextOfLatestToast());
		((EditText) view("ul_et_identity_number")).setText("1101");
		// Dismissing and reopening is expected to keep both typed fields, as the next two
		// assertions check.
		manager.dismissIdentityDialog();
		manager.showIdentityDialog(activity);
		assertEquals("张三", ((EditText) view("ul_et_name")).getText().toString());
		assertEquals("1101", ((EditText) view("ul_et_identity_number")).getText().toString());
		// The view is looked up again because the dialog was reopened.
		name = (EditText) view("ul_et_name");
		name.setText("");
		// An empty name is expected to be refused on submit with the NAME_CANNOT_BE_EMPTY toast.
		view("ul_btn_submit").performClick();
		assertEquals(ULIdCheckManager.NAME_CANNOT_BE_EMPTY, ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void cancelExitsAtLevelThreeOnly() throws Exception {
		manager.init(activity, TestSupport.config(3), null);
		manager.showIdentityDialog(activity);
		// At level 3 cancel is expected to report a forced cancel, ask ExitHelper to exit once and
		// close the dialog; idle runs what the click posted.
		view("ul_btn_cancel").performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(Arrays.asList("onCancel:true"), calls);
		assertEquals(1, TestSupport.exitRequests);
		assertFalse(manager.identityDialog.isShowing());

		// setUp is called by hand so the second half gets a new manager, a new listener list and a
		// zeroed exit count within the same test.
		setUp();
		// At level 1 the same cancel is expected to be unforced and to ask for no exit.
		manager.init(activity, TestSupport.config(1), null);
		manager.showIdentityDialog(activity);
		view("ul_btn_cancel").performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(Arrays.asList("onCancel:false"), calls);
		assertEquals(0, TestSupport.exitRequests);
	}

	@Test
	public void confirmAppliesTheStoredMinorsLimits() throws Exception {
		// Fixes the service clock at 10:00 local time, so whatever the manager reads from
		// /returntime is the same on every run.
		TestSupport.service().setTime(TestSupport.at(2027, 3, 2, 10, 0, 0));
		manager.init(activity, TestSupport.config(3), null);
		// The age-12 identity is stored after init, so init took the no-identity path; the dialog
		// opened next finds the stored identity and shows confirm instead of submit.
		TestSupport.storeIdentity(activity, TestSupport.idNumber(12), "李四");
		manager.showIdentityDialog(activity);
		assertEquals(View.GONE, view("ul_btn_submit").getVisibility());
		// Confirm is expected to close the dialog with an unforced cancel; the minors' message
		// shows later, so it is polled for.
		view("ul_btn_confirm").performClick();
		assertEquals(Arrays.asList("onCancel:false"), calls);
		assertFalse(manager.identityDialog.isShowing());
		TestSupport.waitUntil(() -> TestSupport.shownMessage().startsWith("根据国家新闻出版署有关规定，未成年人仅可"));
	}

	/**
	 * Resolves the id name in the activity's package and looks the view up in the identity dialog,
	 * so the dialog must be created before this is called.
	 */
	private View view(String name) {
		return manager.identityDialog.findViewById(activity.getResources().getIdentifier(name, "id", activity.getPackageName()));
	}
}
