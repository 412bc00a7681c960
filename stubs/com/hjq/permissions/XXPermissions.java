// Small working replacement for XXPermissions on the platform's permission API: the permissions
// already granted go straight to hasPermission; the rest are asked for through a headless fragment,
// and the answer reaches hasPermission (any granted) and noPermission (any denied).
package com.hjq.permissions;

import android.app.Activity;
import android.app.Fragment;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Process;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

public final class XXPermissions {
    private final Activity mActivity;
    private final Set<String> mPermissions = new LinkedHashSet<>();

    private XXPermissions(Activity activity) {
        mActivity = activity;
    }

    public static XXPermissions with(Activity activity) {
        return new XXPermissions(activity);
    }

    public XXPermissions permission(String... permissions) {
        mPermissions.addAll(Arrays.asList(permissions));
        return this;
    }

    public void request(final OnPermission callback) {
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                List<String> missing = missing(mActivity, mPermissions);
                if (missing.isEmpty()) {
                    callback.hasPermission(new ArrayList<>(mPermissions), true);
                    return;
                }
                RequestFragment fragment = new RequestFragment();
                fragment.mAsked = mPermissions;
                fragment.mMissing = missing;
                fragment.mCallback = callback;
                mActivity.getFragmentManager().beginTransaction().add(fragment, null).commitAllowingStateLoss();
            }
        });
    }

    static List<String> missing(Activity activity, Set<String> permissions) {
        List<String> missing = new ArrayList<>();
        for (String permission : permissions) {
            if (activity.checkPermission(permission, Process.myPid(), Process.myUid()) != PackageManager.PERMISSION_GRANTED) {
                missing.add(permission);
            }
        }
        return missing;
    }

    public static class RequestFragment extends Fragment {
        Set<String> mAsked;
        List<String> mMissing;
        OnPermission mCallback;

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            requestPermissions(mMissing.toArray(new String[0]), 1);
        }

        @Override
        public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
            getFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
            List<String> denied = missing(getActivity(), mAsked);
            List<String> granted = new ArrayList<>(mAsked);
            granted.removeAll(denied);
            if (!granted.isEmpty()) {
                mCallback.hasPermission(granted, denied.isEmpty());
            }
            if (!denied.isEmpty()) {
                // quick is always false in this stub. XXPermissions sets it when a permission was
                // denied for good.
                mCallback.noPermission(denied, false);
            }
        }
    }
}
