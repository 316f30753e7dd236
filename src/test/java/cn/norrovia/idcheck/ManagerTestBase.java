/*
 * Gives each Robolectric test a reset TestSupport state, a started plain Activity, a new
 * ULIdCheckManager singleton and a list of its recorded listener calls. reset must run before
 * getInstance and record, or the manager and the listener would both come from the previous test.
 */
package cn.norrovia.idcheck;

import android.app.Activity;

import java.util.List;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** A fresh manager and a plain started activity for each test; calls records the listener's calls. */
@RunWith(RobolectricTestRunner.class)
public abstract class ManagerTestBase {
	protected Activity activity;
	protected ULIdCheckManager manager;
	protected List<String> calls;

	@Before
	public void setUp() throws Exception {
		TestSupport.reset();
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		manager = ULIdCheckManager.getInstance();
		calls = TestSupport.record();
	}
}
