/*
 * Shows a single-button alert from any thread by posting the build to the activity's UI thread.
 */
package cn.norrovia.idcheck.widget;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import cn.norrovia.idcheck.tools.IdCheckResourceTool;

/**
 * 带确认按钮的提示框，可在任意线程调用
 */
public class ULDialog {

	public static void showMessage(Activity activity, String title, String message) {
		showMessage(activity, title, message, null);
	}

	public static void showMessage(final Activity activity, final String title, final String message,
			final DialogInterface.OnDismissListener onDismissListener) {
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				AlertDialog dialog = new AlertDialog.Builder(activity)
						.setTitle(title)
						.setMessage(message)
						.setPositiveButton(IdCheckResourceTool.getStringId(activity, "ul_btn_confirm"), null)
						.setOnDismissListener(onDismissListener)
						.create();
				// The confirm button has no listener of its own, so pressing it just dismisses the
				// dialog, and dismissal runs onDismissListener if one was given.
				dialog.show();
			}
		});
	}
}
