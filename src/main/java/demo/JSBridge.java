/*
 * Runs script in the game engine on the UI thread, and mMainActivity must be set first.
 */
package demo;

import android.app.Activity;

import layaair.game.browser.ConchJNI;

/**
 * Java 调用游戏脚本的桥
 */
public class JSBridge {
    public static Activity mMainActivity = null;

    /**
     * 在UI线程把脚本交给引擎执行
     */
    public static void asyncCallJs(final String js) {
        mMainActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ConchJNI.RunJS(js);
            }
        });
    }
}
