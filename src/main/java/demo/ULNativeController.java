/*
 * Passes messages to the game script by Base64-encoding them into a JAVACALLBACK call.
 */
package demo;

import android.app.Activity;
import android.util.Base64;

import java.nio.charset.StandardCharsets;

/**
 * SDK 与游戏之间的消息通道
 */
public class ULNativeController {
    private static Activity appActivity;

    public static void setAppActivity(Activity activity) {
        appActivity = activity;
    }

    /**
     * 把消息以 JAVACALLBACK('<Base64>') 的形式交给游戏
     */
    public static void sendMsgToGame(String msg) {
        // NO_WRAP keeps the output on one line, and Base64 output has no quote characters, so the
        // text cannot end the quoted script literal.
        String data = Base64.encodeToString(msg.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
        JSBridge.asyncCallJs("JAVACALLBACK('" + data + "');");
    }
}
