// Stand-in for the LayaAir engine's script bridge: it has no script engine, it logs each script it gets.
package layaair.game.browser;

import android.util.Log;

public class ConchJNI {
	public static final String TAG = "ConchJNI";

	public static void RunJS(String js) {
		Log.i(TAG, js);
	}
}
