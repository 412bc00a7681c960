// Stand-in for a ShareSDK sign-in platform. The sign-in service can't be had here: authorize answers
// later on the main thread, through the listener set by then, as a device without the client app does: an error.
package cn.sharesdk.framework;

import android.os.Handler;
import android.os.Looper;

public class Platform {
    public static final int ACTION_AUTHORIZING = 1;

    private final String mName;
    private PlatformDb mDb = new PlatformDb();
    private PlatformActionListener mListener;

    Platform(String name) {
        mName = name;
    }

    public PlatformDb getDb() {
        return mDb;
    }

    public boolean isAuthValid() {
        return mDb.userId != null;
    }

    public void removeAccount(boolean removeCookie) {
        mDb = new PlatformDb();
    }

    public void setPlatformActionListener(PlatformActionListener listener) {
        mListener = listener;
    }

    public void authorize() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (mListener != null) {
                    mListener.onError(Platform.this, ACTION_AUTHORIZING,
                            new IllegalStateException(mName + " client is not installed"));
                }
            }
        });
    }
}
