/*
 * Runs MainActivity once by hand and prints the showing dialogs, the latest toast and the engine
 * scripts, at start and again after a name and number are submitted when both are given. settle
 * gives 1.5 s of looper time between steps, so asynchronous answers from the service appear in the
 * print.
 */
package demo;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.widget.EditText;

import cn.norrovia.idcheck.TestSupport;

import layaair.game.browser.ConchJNI;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import sdkserver.SdkServerStandIn;

/**
 * The app's start, left out of the test run: starts the stand-in service on loopback, builds MainActivity as
 * Android does (create, start, resume) in its host, Robolectric, and prints what the screen shows.
 * With -Dname=… -DidNumber=… it then closes the notice, types both into the identity dialog and submits;
 * -Dregistered=true first puts that person in the stand-in service's registry.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

	@Test
	public void start() throws Exception {
		TestSupport.reset();
		SdkServerStandIn service = TestSupport.service();
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		settle();
		System.out.println("== started: engine options " + AppTest.engine(activity).getOptions());
		print();
		String name = System.getProperty("name");
		String idNumber = System.getProperty("idNumber");
		if (name != null && idNumber != null) {
			// Boolean.getBoolean is true only when the property's text is "true", in any case;
			// registering first puts this person in the service's registry before the submit is
			// checked.
			if (Boolean.getBoolean("registered")) {
				service.register(idNumber, name);
			}
			((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			settle();
			// After the notice closes, the newest dialog is taken to be the identity dialog.
			Dialog identity = ShadowDialog.getLatestDialog();
			((EditText) identity.findViewById(id(activity, "ul_et_name"))).setText(name);
			((EditText) identity.findViewById(id(activity, "ul_et_identity_number"))).setText(idNumber);
			System.out.println("== typed " + name + " / " + idNumber + " and pressed submit");
			identity.findViewById(id(activity, "ul_btn_submit")).performClick();
			settle();
			print();
		}
	}

	private static int id(MainActivity activity, String name) {
		return activity.getResources().getIdentifier(name, "id", activity.getPackageName());
	}

	private static void settle() throws InterruptedException {
		// Always waits the full 1.5 s, since the condition turns true only on time, and waitUntil
		// idles the looper on each 20 ms pass.
		long end = System.currentTimeMillis() + 1500;
		TestSupport.waitUntil(() -> System.currentTimeMillis() > end);
	}

	private static void print() {
		for (Dialog dialog : ShadowDialog.getShownDialogs()) {
			if (dialog.isShowing()) {
				CharSequence message = dialog instanceof AlertDialog ? shadowOf((AlertDialog) dialog).getMessage() : null;
				// The splash is recognised by reference to MainActivity.mSplashDialog; other
				// dialogs print their title, plus the message only when it is not empty.
				System.out.println("dialog: " + (dialog == MainActivity.mSplashDialog ? "splash"
						: shadowOf(dialog).getTitle() + (TextUtils.isEmpty(message) ? "" : " | " + message)));
			}
		}
		if (ShadowToast.shownToastCount() > 0) {
			System.out.println("latest toast: " + ShadowToast.getTextOfLatestToast());
		}
		// Prints every ConchJNI script logged so far, since nothing here clears the log.
		AppTest.messages(ConchJNI.TAG).forEach(script -> System.out.println("engine ran: " + script));
	}
}
