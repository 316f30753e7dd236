/*
 * Finishes the context when it is an Activity, then posts exitAction to the main looper, so the
 * exit waits for messages already queued there.
 */
package com.zenbevio.ih;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class ExitHelper {
   /** 结束进程的动作；测试可换成记录退出请求，以免结束测试的 JVM */
   public static Runnable exitAction = new Runnable() {
      public void run() {
         System.exit(0);
      }
   };

   public static void exit(Context context) {
      if (context instanceof Activity) {
         ((Activity) context).finish();
      }
      new Handler(Looper.getMainLooper()).post(exitAction);
   }
}
