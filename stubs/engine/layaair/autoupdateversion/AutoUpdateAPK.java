// Stand-in for the LayaAir engine's APK updater: there is no update server here, so it finds no update
// and answers 1 (go on with the installed APK), on the caller's thread.
package layaair.autoupdateversion;

import android.content.Context;
import android.webkit.ValueCallback;

public class AutoUpdateAPK {
	public AutoUpdateAPK(Context context, ValueCallback<Integer> callback) {
		callback.onReceiveValue(1);
	}
}
