package demo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.view.ViewGroup;
import android.view.WindowManager;

import cn.norrovia.idcheck.TestSupport;

import java.lang.reflect.Field;

import layaair.game.Market.GameEngine;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AppTest {

	@Before
	public void setUp() throws Exception {
		TestSupport.reset();
	}

	@Test
	public void startShowsSplashEngineAndIdCheck() throws Exception {
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		assertTrue((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
		assertTrue(MainActivity.mSplashDialog.isShowing());
		GameEngine engine = engine(activity);
		assertTrue(engine.getRuntimeProxy() instanceof RuntimeProxy);
		assertEquals("false", engine.getOption("localize"));
		assertEquals(3, engine.getInitType());
		assertSame(engine.game_plugin_get_view(), ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0));
		AlertDialog notice = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("健康游戏公告", shadowOf(notice).getTitle());
	}

	static GameEngine engine(MainActivity activity) throws Exception {
		Field field = MainActivity.class.getDeclaredField("mPlugin");
		field.setAccessible(true);
		return (GameEngine) field.get(activity);
	}
}
