package com.yanzhenjie.permission;

import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

/**
 * Part of the stand-in permission library (its names are obfuscated and no package has it): a
 * headless fragment added to the activity for one request, so the system's answer (the permission
 * dialog's result, or the return from the settings page) comes back here without the activity's
 * help. It then removes itself and runs the given callback.
 */
public class PermissionFragment extends Fragment {

    private static final int REQUEST_PERMISSIONS = 1;
    private static final int REQUEST_SETTINGS = 2;

    /** Null after the fragment was recreated by the system: the request's owner is gone. */
    private Runnable onResult;

    static void requestPermissions(FragmentActivity activity, String[] permissions, Runnable onResult) {
        attach(activity, onResult).requestPermissions(permissions, REQUEST_PERMISSIONS);
    }

    static void startForResult(FragmentActivity activity, Intent intent, Runnable onReturn) {
        attach(activity, onReturn).startActivityForResult(intent, REQUEST_SETTINGS);
    }

    private static PermissionFragment attach(FragmentActivity activity, Runnable onResult) {
        PermissionFragment fragment = new PermissionFragment();
        fragment.onResult = onResult;
        activity.getSupportFragmentManager().beginTransaction()
                .add(fragment, null)
                .commitNowAllowingStateLoss();
        return fragment;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        done();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        done();
    }

    private void done() {
        getFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
        if (onResult != null) {
            onResult.run();
        }
    }
}
