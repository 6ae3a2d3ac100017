// Stand-in for RxPermissions (com.tbruyelle.rxpermissions2, not served): the members the app calls.
// Permissions already granted (under Robolectric: those the test or start granted) answer at once;
// others are asked for through the platform (Fragment.requestPermissions) and answered by its result.
package com.tbruyelle.rxpermissions2;

import android.content.pm.PackageManager;
import android.os.Build;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.util.SparseArray;

import io.reactivex.Observable;
import io.reactivex.subjects.AsyncSubject;

public class RxPermissions {

    static final String TAG = "RxPermissions";

    private final FragmentActivity activity;
    private boolean logging;

    public RxPermissions(FragmentActivity activity) {
        this.activity = activity;
    }

    public void setLogging(boolean logging) {
        this.logging = logging;
    }

    public boolean isGranted(String permission) {
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.M
                || ContextCompat.checkSelfPermission(activity, permission) == PackageManager.PERMISSION_GRANTED;
    }

    /** Emits true once when every permission is granted, false when any is denied. */
    public Observable<Boolean> request(final String... permissions) {
        if (permissions == null || permissions.length == 0) {
            throw new IllegalArgumentException("RxPermissions.request requires at least one permission");
        }
        boolean allGranted = true;
        for (String permission : permissions) {
            allGranted &= isGranted(permission);
        }
        if (logging) Log.d(TAG, "request " + java.util.Arrays.toString(permissions) + ", granted=" + allGranted);
        if (allGranted) return Observable.just(true);
        // When any permission is missing, this asks again for every permission passed, granted
        // ones included; RxPermissions asks only for those not yet granted.
        return requestFragment().ask(permissions);
    }

    private RequestFragment requestFragment() {
        FragmentManager manager = activity.getSupportFragmentManager();
        RequestFragment fragment = (RequestFragment) manager.findFragmentByTag(TAG);
        if (fragment == null) {
            fragment = new RequestFragment();
            try {
                manager.beginTransaction().add(fragment, TAG).commitNow();
            } catch (IllegalStateException executing) { // asked from a fragment being added: it joins after that
                manager.beginTransaction().add(fragment, TAG).commit();
            }
        }
        return fragment;
    }

    /** A view-less fragment that asks the platform and hands each request's result on. */
    public static class RequestFragment extends Fragment {

        private final SparseArray<AsyncSubject<Boolean>> pending = new SparseArray<>();
        private int lastRequestCode;
        private final SparseArray<String[]> waiting = new SparseArray<>();

        public RequestFragment() {
            setRetainInstance(true);
        }

        Observable<Boolean> ask(String[] permissions) {
            AsyncSubject<Boolean> subject = AsyncSubject.create();
            // Request codes cycle from 1 to 255 (after 255 comes 255 % 255 + 1 = 1), so each
            // pending request gets its own code and subject; RxPermissions uses one fixed request
            // code.
            lastRequestCode = lastRequestCode % 0xff + 1;
            pending.put(lastRequestCode, subject);
            if (isAdded()) requestPermissions(permissions, lastRequestCode);
            else waiting.put(lastRequestCode, permissions);
            return subject;
        }

        @Override
        public void onCreate(android.os.Bundle state) {
            super.onCreate(state);
            for (int i = 0; i < waiting.size(); i++) requestPermissions(waiting.valueAt(i), waiting.keyAt(i));
            waiting.clear();
        }

        @Override
        public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
            AsyncSubject<Boolean> subject = pending.get(requestCode);
            if (subject == null) return;
            pending.remove(requestCode);
            boolean granted = grantResults.length > 0;
            for (int result : grantResults) {
                granted &= result == PackageManager.PERMISSION_GRANTED;
            }
            subject.onNext(granted);
            subject.onComplete();
        }
    }
}
