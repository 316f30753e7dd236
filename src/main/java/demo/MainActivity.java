/*
 * Hosts the game. onCreate makes the window full-screen and title-less, shows a splash, records
 * itself as the shared instance and starts the engine. initEngine builds a GameEngine with a
 * RuntimeProxy, points it at an index.js URL, installs the engine view as the content and then
 * starts NorroViaReflecter, whose responses are passed to ULNativeController.sendMsgToGame.
 * Lifecycle callbacks go to NorroViaReflecter and, once isLoad is set, to the engine plugin.
 * checkApkUpdate gates start-up on network state and on an update step chosen from config.ini.
 */
package demo;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.ValueCallback;

import cn.norrovia.reflecter.NorroViaListener;
import cn.norrovia.reflecter.NorroViaReflecter;

import java.io.InputStream;

import layaair.autoupdateversion.AutoUpdateAPK;
import layaair.game.IMarket.IPlugin;
import layaair.game.IMarket.IPluginRuntimeProxy;
import layaair.game.Market.GameEngine;
import layaair.game.config.config;

public class MainActivity extends Activity {
    /**
     * Assigned in onCreate and never cleared here, so getInstance returns null before the first
     * onCreate and the latest activity after it.
     */
    private static MainActivity s_instance;
    /**
     * Passed by checkApkUpdate to settingNetwork, where it becomes the request code for the
     * settings screen.
     */
    public static final int AR_CHECK_UPDATE = 1;
    private IPlugin mPlugin = null;
    private IPluginRuntimeProxy mProxy = null;
    public static SplashDialog mSplashDialog;
    /**
     * Becomes true only after initEngine has installed the engine view. The pause, resume and
     * destroy methods check it, so they never call mPlugin before the engine exists.
     */
    boolean isLoad = false;
    boolean isExit = false;


    public static MainActivity getInstance() {
        return s_instance;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // requestFeature must come before any content is set, which is why it runs before
        // initEngine reaches setContentView; calling it later throws.
        getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        JSBridge.mMainActivity = this;

        mSplashDialog = new SplashDialog(this);
        mSplashDialog.showSplash();

        // Assigned before initEngine, so anything reached during engine start-up can already get
        // this activity through getInstance.
        s_instance = this;
        initEngine();
    }


    /**
     * Sets up the engine in a fixed order: proxy, options, game_plugin_init, then the view.
     * onCreate calls this, and so does the checkApkUpdate callback when the result is 1. Each call
     * builds a new proxy and engine and replaces the content view.
     */
    public void initEngine() {
        //启动引擎

        mProxy = new RuntimeProxy(this);
        mPlugin = new GameEngine(this);

        mPlugin.game_plugin_set_runtime_proxy(mProxy);

        // Both options are applied before game_plugin_init is called, and gameUrl names the
        // index.js address.
        mPlugin.game_plugin_set_option("localize", "false");
        mPlugin.game_plugin_set_option("gameUrl", "http://192.168.1.195:1234/cc_patch/game147/v1_android_release_publish1/index.js");

        mPlugin.game_plugin_init(3);

        // The view is read only after game_plugin_init(3). isLoad is set after it becomes the
        // content, so an exception earlier leaves engine forwarding off.
        View engineView = mPlugin.game_plugin_get_view();
        setContentView(engineView);
        isLoad = true;

        //初始化SDK
        ULNativeController.setAppActivity(this);
        // NorroViaReflecter gets this activity, a listener and the engine view; every string it
        // reports through the listener is passed unchanged to ULNativeController.sendMsgToGame.
        NorroViaReflecter.getInstance().onCreate(this, new NorroViaListener() {
            @Override
            public void onResponse(String s) {
                ULNativeController.sendMsgToGame(s);
            }
        }, engineView);
    }

    /**
     * Returns true without touching ConnectivityManager when config turns network checking off.
     * Otherwise it returns true only when an active network exists and is both available and
     * connected; with no active network the result is false.
     */
    public boolean isOpenNetwork(Context p_apContext) {
        ConnectivityManager t_apManager;
        boolean t_bOpen = true;
        if (config.GetInstance().m_bCheckNetwork == false)
            return true;

        t_apManager = (ConnectivityManager) p_apContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network makes the condition fail before isAvailable is called.
        if (t_apManager.getActiveNetworkInfo() != null && t_apManager.getActiveNetworkInfo().isAvailable() && t_apManager.getActiveNetworkInfo().isConnected())
            t_bOpen = true;
        else
            t_bOpen = false;

        return t_bOpen;
    }

    /**
     * Asks whether to open the wireless settings. "Yes" starts the settings screen with p_nType as
     * the request code, so the result arrives in onActivityResult. "No" cancels the dialog and
     * finishes the activity. Both buttons cast p_apContext to Activity, so it must be one.
     */
    public void settingNetwork(final Context p_apContext, final int p_nType) {
        AlertDialog.Builder t_pBuilder = new AlertDialog.Builder(p_apContext);
        t_pBuilder.setTitle("连接失败，请检查网络...").setMessage("是否对网络进行设置?");
        t_pBuilder.setPositiveButton("是", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                try {
                    Intent t_pIntent = null;
                    // Above API 10 the public ACTION_WIRELESS_SETTINGS action is used; on API 10
                    // and lower the settings component is named directly with a VIEW action.
                    if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD_MR1) {
                        t_pIntent = new Intent(Settings.ACTION_WIRELESS_SETTINGS);

                    } else {
                        t_pIntent = new Intent();
                        ComponentName t_pName = new ComponentName("com.android.settings", "com.android.settings.WirelessSettings");
                        t_pIntent.setComponent(t_pName);
                        t_pIntent.setAction("android.intent.action.VIEW");
                    }
                    ((Activity) p_apContext).startActivityForResult(t_pIntent, p_nType);

                } catch (Exception e) {
                    // If the settings screen cannot be started, the error is only printed and the
                    // app stays where it was.
                    e.printStackTrace();
                }
            }
        });

        t_pBuilder.setNegativeButton("否", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
                ((Activity) p_apContext).finish();
            }
        });

        AlertDialog alertDialog = t_pBuilder.create();
        // A touch outside no longer closes the dialog; setCancelable is left unchanged here.
        alertDialog.setCanceledOnTouchOutside(false);
        alertDialog.show();
    }

    /**
     * On volume down this sends the same fourteen fixed JAVACALLBACK scripts as
     * VideoAward.EarnedReward, in the same order, but with no delay. Returning true consumes the
     * key, so the system volume does not change. Holding the key delivers repeated down events,
     * and each one sends the whole batch again.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
            String backStr = "JAVACALLBACK('eyJjbWQiOiIvYy9vcGVuQWR2UmVzdWx0IiwiZGF0YSI6eyJjb2RlIjoxLCJtc2ciOiLlsZXnpLrlub/lkYrmiJDlip8iLCJhZHZJZCI6IjQiLCJ1c2VyRGF0YSI6IntcImFkdk5hbWVcIjpcImFkX2ZyZWVfZ29sZFwiLFwicGFyYW1zXCI6bnVsbH0iLCJ0YWciOiI0MDAwMyIsInR5cGUiOiJ2aWRlbyIsInJld2FyZFR5cGUiOiJzaG93In19');";
            // Each string is handed to JSBridge.asyncCallJs on its own, in source order, rather
            // than through ConchJNI.RunJS.
            JSBridge.asyncCallJs(backStr);

            backStr = "JAVACALLBACK('eyJjbWQiOiIvYy9yZXdhcmRBZHZSZXN1bHQiLCJkYXRhIjp7ImNvZGUiOjEsIm1zZyI6IuWxleekuuW5v+WRiuaIkOWKnyIsImFkdklkIjoiNCIsInVzZXJEYXRhIjoie1wiYWR2TmFtZVwiOlwiYWRfZnJlZV9nb2xkXCIsXCJwYXJhbXNcIjpudWxsfSIsInRhZyI6IjQwMDAzIn19');";
            JSBridge.asyncCallJs(backStr);

            backStr = "JAVACALLBACK('eyJjbWQiOiIvYy9yZXN1bWVTb3VuZCIsImRhdGEiOnt9fQ==');";
            JSBridge.asyncCallJs(backStr);

            backStr = "JAVACALLBACK('eyJjbWQiOiIvYy9nZXRBZHZTdGF0ZVJlc3VsdCIsImRhdGEiOnsic3RhdGVzIjp7IjQiOjJ9LCJ1c2VyRGF0YSI6IiJ9fQ==');";
            JSBridge.asyncCallJs(backStr);



            // The four calls from here down match the group that VideoAward keeps apart with blank
            // lines.
            backStr = "JAVACALLBACK('eyJjbWQiOiIvYy9saWZlQ3ljbGUiLCJkYXRhIjp7ImxpZmVDeWNsZSI6Im9uUmVzdGFydCJ9fQ==');";
            JSBridge.asyncCallJs(backStr);


            backStr = "JAVACALLBACK('eyJjbWQiOiIvYy9saWZlQ3ljbGUiLCJkYXRhIjp7ImxpZmVDeWNsZSI6Im9uU3RhcnQifX0=');";
            JSBridge.asyncCallJs(backStr);


            backStr = "JAVACALLBACK('eyJjbWQiOiIvYy9saWZlQ3ljbGUiLCJkYXRhIjp7ImxpZmVDeWNsZSI6Im9uUmVzdW1lIn19');";
            JSBridge.asyncCallJs(backStr);

            backStr = "JAVACALLBACK('eyJjbWQiOiIvYy9saWZlQ3ljbGUiLCJkYXRhIjp7ImxpZmVDeWNsZSI6Im9uV2luZG93Rm9jdXNDaGFuZ2VkIiwiaGFzRm9jdXMiOnRydWV9fQ==');";
            JSBridge.asyncCallJs(backStr);

            backStr = "JAVACALLBACK('eyJjbWQiOiIvYy9wb3N0TWVnYWRhdGFSZXN1bHQiLCJkYXRhIjp7ImNvZGUiOjEsIm1lc3NhZ2UiOiJzdWNjZXNzIn19');";
            JSBridge.asyncCallJs(backStr);

            backStr = "JAVACALLBACK('eyJjbWQiOiIvYy9jbG9zZU5hdGl2ZUFkdlJlc3VsdCIsImRhdGEiOnsiY29kZSI6MSwibXNnIjoi5YWz6Zet5oiQ5YqfIiwibmF0aXZlVHlwZSI6IiIsImFkdklkIjoiMiIsInVzZXJEYXRhIjoie1wiYWR2TmFtZVwiOlwiYmFubmVyX1BhbmVsR29sZFRpcFwifSIsInRhZyI6IiJ9fQ==');";
            JSBridge.asyncCallJs(backStr);

            backStr = "JAVACALLBACK('eyJjbWQiOiIvYy9jbG9zZUFkdlJlc3VsdCIsImRhdGEiOnsiY29kZSI6MSwibXNnIjoi5YWz6Zet5bm/5ZGKIiwiYWR2SWQiOiIyIiwidGFnIjoiMiIsInVzZXJEYXRhIjoie1wiYWR2TmFtZVwiOlwiYmFubmVyX1BhbmVsR29sZFRpcFwifSJ9fQ==');";
            JSBridge.asyncCallJs(backStr);

            backStr = "JAVACALLBACK('eyJjbWQiOiIvYy9vcGVuQWR2UmVzdWx0IiwiZGF0YSI6eyJjb2RlIjoxLCJtc2ciOiLlsZXnpLrlub/lkYrmiJDlip8iLCJhZHZJZCI6IjIiLCJ1c2VyRGF0YSI6IntcImFkdk5hbWVcIjpcImJhbm5lcl9QYW5lbFByb21wdEV4XCIsXCJwYXJhbXNcIjpudWxsfSIsInRhZyI6IjQ5MDIwIiwidHlwZSI6ImJhbm5lciIsInJld2FyZFR5cGUiOiJzaG93In19');";
            JSBridge.asyncCallJs(backStr);

            backStr = "JAVACALLBACK('eyJjbWQiOiIvYy9yZXdhcmRBZHZSZXN1bHQiLCJkYXRhIjp7ImNvZGUiOjEsIm1zZyI6IuWxleekuuW5v+WRiuaIkOWKnyIsImFkdklkIjoiMiIsInVzZXJEYXRhIjoie1wiYWR2TmFtZVwiOlwiYmFubmVyX1BhbmVsUHJvbXB0RXhcIixcInBhcmFtc1wiOm51bGx9IiwidGFnIjoiNDkwMjAifX0=');";
            JSBridge.asyncCallJs(backStr);

            backStr = "JAVACALLBACK('eyJjbWQiOiIvYy9nZXRBZHZTdGF0ZVJlc3VsdCIsImRhdGEiOnsic3RhdGVzIjp7IjQiOjF9LCJ1c2VyRGF0YSI6IiJ9fQ==');";
            JSBridge.asyncCallJs(backStr);


            return true;
        }

        // Every other key gets the default handling.
        return super.onKeyDown(keyCode, event);
    }


    /**
     * When isOpenNetwork passes and IsHandleUpdateAPK is anything but "0", AutoUpdateAPK runs and
     * relays its value to callback. A missing key counts as "0", and then callback gets 1 at once.
     * With no network, settingNetwork shows its dialog and callback is not called.
     */
    public void checkApkUpdate(final Context p_apContext, final ValueCallback<Integer> callback) {
        if (this.isOpenNetwork(p_apContext)) {

            if (!"0".equals(config.GetInstance().getProperty("IsHandleUpdateAPK", "0"))) {
                Log.e("0", "==============Java流程 checkApkUpdate");
                new AutoUpdateAPK(p_apContext, new ValueCallback<Integer>() {
                    @Override
                    public void onReceiveValue(Integer integer) {
                        Log.e("", ">>>>>>>>>>>>>>>>>>");
                        callback.onReceiveValue(integer);
                    }
                });
            } else {
                Log.e("0", "==============Java流程 checkApkUpdate 不许要自己管理update");
                callback.onReceiveValue(1);
            }
        } else {
            this.settingNetwork(p_apContext, this.AR_CHECK_UPDATE);
        }
    }

    /**
     * Loads /assets/config.ini from the classpath into the config singleton before the check,
     * because isOpenNetwork and the IsHandleUpdateAPK branch both read config. A result of 1
     * starts the engine; any other value finishes the activity.
     */
    public void checkApkUpdate(final Context p_apContext) {
        // 生成config加载实例
        InputStream t_pConfig = this.getClass().getResourceAsStream("/assets/config.ini");
        config.GetInstance().init(t_pConfig);
        this.checkApkUpdate(p_apContext, new ValueCallback<Integer>() {
            @Override
            public void onReceiveValue(Integer integer) {
                if (integer == 1) {
                    initEngine();
                } else {
                    finish();
                }
            }
        });
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Every request code, including AR_CHECK_UPDATE from settingNetwork, is handed to
        // NorroViaReflecter.
        NorroViaReflecter.getInstance().onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onPause() {

        // Pausing runs NorroViaReflecter first, then the framework, then the engine if it is
        // loaded; onResume and onDestroy keep the same order.
        NorroViaReflecter.getInstance().onPause();
        super.onPause();
        if (isLoad) {
            mPlugin.game_plugin_onPause();
        }
    }

    @Override
    protected void onResume() {
        NorroViaReflecter.getInstance().onResume();
        super.onResume();
        if (isLoad) {
            mPlugin.game_plugin_onResume();
        }
    }

    @Override
    protected void onDestroy() {
        NorroViaReflecter.getInstance().onDestroy();
        super.onDestroy();
        if (isLoad) {
            mPlugin.game_plugin_onDestory();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        NorroViaReflecter.getInstance().onNewIntent(intent);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        NorroViaReflecter.getInstance().onRestart();
    }

    @Override
    protected void onStop() {
        super.onStop();
        NorroViaReflecter.getInstance().onStop();
    }

    @Override
    public void onBackPressed() {
        // Only NorroViaReflecter sees the back press, because super.onBackPressed is not called,
        // so back does not finish the activity on its own.
        NorroViaReflecter.getInstance().onBackPressed();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        NorroViaReflecter.getInstance().onConfigurationChanged(newConfig);
    }


    @Override
    protected void onStart() {
        super.onStart();
        NorroViaReflecter.getInstance().onStart();
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        NorroViaReflecter.getInstance().onAttachedToWindow();
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // NorroViaReflecter sees each key event before normal dispatch, and normal dispatch then
        // reaches onKeyDown, including the volume-down branch.
        NorroViaReflecter.getInstance().dispatchKeyEvent(event);
        return super.dispatchKeyEvent(event);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        NorroViaReflecter.getInstance().onWindowFocusChanged(hasFocus);
    }
}
