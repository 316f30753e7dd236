/*
 * Shows a full-screen, title-less dialog whose only content is the app's label in large white text
 * on a solid orange background.
 */
package demo;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.TextView;

/**
 * 启动画面：全屏纯色底，居中显示游戏名
 */
public class SplashDialog extends Dialog {
    private final Activity mActivity;

    public SplashDialog(Activity activity) {
        super(activity, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        mActivity = activity;
    }

    public void showSplash() {
        TextView view = new TextView(mActivity);
        view.setText(mActivity.getApplicationInfo().loadLabel(mActivity.getPackageManager()));
        view.setTextColor(Color.WHITE);
        // The size is in scale-independent pixels, the TextView default unit.
        view.setTextSize(28);
        view.setGravity(Gravity.CENTER);
        view.setBackgroundColor(Color.rgb(230, 110, 30));
        setContentView(view);
        show();
    }
}
