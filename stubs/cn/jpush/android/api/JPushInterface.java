// Stand-in for the JPush client's entry points: the push server can't be had here, so these calls
// do nothing. Pushes reach the app as the broadcasts that PushReceiver handles.
package cn.jpush.android.api;

import android.content.Context;

public class JPushInterface {
    public static void setDebugMode(boolean debug) {
    }

    public static void init(Context context) {
    }

    public static void onResume(Context context) {
    }

    public static void onPause(Context context) {
    }
}
