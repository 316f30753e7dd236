/*
 * Queues a fixed batch of JAVACALLBACK scripts for the game's JavaScript side, to run twenty
 * seconds after EarnedReward is called. The fourteen constant arguments go through ConchJNI.RunJS
 * one by one inside a single Runnable, so the script side gets them in source order, with nothing
 * from this class in between. MainActivity.onKeyDown sends the same strings at once through
 * JSBridge.asyncCallJs instead.
 */
package com.teltavel;

import android.os.Handler;

import layaair.game.browser.ConchJNI;

public class VideoAward {
    /**
     * new Handler() binds to the calling thread's Looper, so this must be called on a thread that
     * has one, such as the main thread, and the Runnable later runs on that thread. The delay is
     * 20 * 1000 = 20000 ms. Each call queues its own batch, so two calls within the window run the
     * batch twice.
     */
    public static void EarnedReward() {
        //延迟20秒后执行回调脚本
        new Handler().postDelayed(new Runnable() {
            public void run() {
                ConchJNI.RunJS("JAVACALLBACK('eyJjbWQiOiIvYy9vcGVuQWR2UmVzdWx0IiwiZGF0YSI6eyJjb2RlIjoxLCJtc2ciOiLlsZXnpLrlub/lkYrmiJDlip8iLCJhZHZJZCI6IjQiLCJ1c2VyRGF0YSI6IntcImFkdk5hbWVcIjpcImFkX2ZyZWVfZ29sZFwiLFwicGFyYW1zXCI6bnVsbH0iLCJ0YWciOiI0MDAwMyIsInR5cGUiOiJ2aWRlbyIsInJld2FyZFR5cGUiOiJzaG93In19');");
                ConchJNI.RunJS("JAVACALLBACK('eyJjbWQiOiIvYy9yZXdhcmRBZHZSZXN1bHQiLCJkYXRhIjp7ImNvZGUiOjEsIm1zZyI6IuWxleekuuW5v+WRiuaIkOWKnyIsImFkdklkIjoiNCIsInVzZXJEYXRhIjoie1wiYWR2TmFtZVwiOlwiYWRfZnJlZV9nb2xkXCIsXCJwYXJhbXNcIjpudWxsfSIsInRhZyI6IjQwMDAzIn19');");
                ConchJNI.RunJS("JAVACALLBACK('eyJjbWQiOiIvYy9yZXN1bWVTb3VuZCIsImRhdGEiOnt9fQ==');");
                ConchJNI.RunJS("JAVACALLBACK('eyJjbWQiOiIvYy9nZXRBZHZTdGF0ZVJlc3VsdCIsImRhdGEiOnsic3RhdGVzIjp7IjQiOjJ9LCJ1c2VyRGF0YSI6IiJ9fQ==');");

                // Blank lines are the only thing that sets this group of four apart; it still runs
                // in the same Runnable, right after the first four.
                ConchJNI.RunJS("JAVACALLBACK('eyJjbWQiOiIvYy9saWZlQ3ljbGUiLCJkYXRhIjp7ImxpZmVDeWNsZSI6Im9uUmVzdGFydCJ9fQ==');");
                ConchJNI.RunJS("JAVACALLBACK('eyJjbWQiOiIvYy9saWZlQ3ljbGUiLCJkYXRhIjp7ImxpZmVDeWNsZSI6Im9uU3RhcnQifX0=');");
                ConchJNI.RunJS("JAVACALLBACK('eyJjbWQiOiIvYy9saWZlQ3ljbGUiLCJkYXRhIjp7ImxpZmVDeWNsZSI6Im9uUmVzdW1lIn19');");
                ConchJNI.RunJS("JAVACALLBACK('eyJjbWQiOiIvYy9saWZlQ3ljbGUiLCJkYXRhIjp7ImxpZmVDeWNsZSI6Im9uV2luZG93Rm9jdXNDaGFuZ2VkIiwiaGFzRm9jdXMiOnRydWV9fQ==');");

                ConchJNI.RunJS("JAVACALLBACK('eyJjbWQiOiIvYy9wb3N0TWVnYWRhdGFSZXN1bHQiLCJkYXRhIjp7ImNvZGUiOjEsIm1lc3NhZ2UiOiJzdWNjZXNzIn19');");
                ConchJNI.RunJS("JAVACALLBACK('eyJjbWQiOiIvYy9jbG9zZU5hdGl2ZUFkdlJlc3VsdCIsImRhdGEiOnsiY29kZSI6MSwibXNnIjoi5YWz6Zet5oiQ5YqfIiwibmF0aXZlVHlwZSI6IiIsImFkdklkIjoiMiIsInVzZXJEYXRhIjoie1wiYWR2TmFtZVwiOlwiYmFubmVyX1BhbmVsR29sZFRpcFwifSIsInRhZyI6IiJ9fQ==');");
                ConchJNI.RunJS("JAVACALLBACK('eyJjbWQiOiIvYy9jbG9zZUFkdlJlc3VsdCIsImRhdGEiOnsiY29kZSI6MSwibXNnIjoi5YWz6Zet5bm/5ZGKIiwiYWR2SWQiOiIyIiwidGFnIjoiMiIsInVzZXJEYXRhIjoie1wiYWR2TmFtZVwiOlwiYmFubmVyX1BhbmVsR29sZFRpcFwifSJ9fQ==');");
                ConchJNI.RunJS("JAVACALLBACK('eyJjbWQiOiIvYy9vcGVuQWR2UmVzdWx0IiwiZGF0YSI6eyJjb2RlIjoxLCJtc2ciOiLlsZXnpLrlub/lkYrmiJDlip8iLCJhZHZJZCI6IjIiLCJ1c2VyRGF0YSI6IntcImFkdk5hbWVcIjpcImJhbm5lcl9QYW5lbFByb21wdEV4XCIsXCJwYXJhbXNcIjpudWxsfSIsInRhZyI6IjQ5MDIwIiwidHlwZSI6ImJhbm5lciIsInJld2FyZFR5cGUiOiJzaG93In19');");
                ConchJNI.RunJS("JAVACALLBACK('eyJjbWQiOiIvYy9yZXdhcmRBZHZSZXN1bHQiLCJkYXRhIjp7ImNvZGUiOjEsIm1zZyI6IuWxleekuuW5v+WRiuaIkOWKnyIsImFkdklkIjoiMiIsInVzZXJEYXRhIjoie1wiYWR2TmFtZVwiOlwiYmFubmVyX1BhbmVsUHJvbXB0RXhcIixcInBhcmFtc1wiOm51bGx9IiwidGFnIjoiNDkwMjAifX0=');");
                ConchJNI.RunJS("JAVACALLBACK('eyJjbWQiOiIvYy9nZXRBZHZTdGF0ZVJlc3VsdCIsImRhdGEiOnsic3RhdGVzIjp7IjQiOjF9LCJ1c2VyRGF0YSI6IiJ9fQ==');");
            }
        }, 20 * 1000);
    }
}
