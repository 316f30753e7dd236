/*
 * Shows a toast near the top of the screen from any thread.
 */
package cn.norrovia.idcheck.widget;

import android.app.Activity;
import android.view.Gravity;
import android.widget.Toast;

/**
 * 屏幕上方的提示，可在任意线程调用
 */
public class ULToast {

	/**
	 * @param duration 0 短，1 长
	 */
	public static void showTop(final Activity activity, final String text, final int duration) {
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Toast toast = Toast.makeText(activity, text, duration);
				// Centers the toast horizontally and moves it 100 pixels down from the top edge.
				toast.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, 100);
				toast.show();
			}
		});
	}
}
