/*
 * Checks one run-time permission and, when it is missing, asks the system and keeps the callback
 * until onRequestPermissionsResult gets the answer. The callback then gets one of three outcomes:
 * granted, denied while a rationale may still be shown, or denied with no rationale, which is
 * reported as forever denied. openSettingsApp can then open the app's system details page.
 */
package com.bridera.laundry.utilities.PermissionCheck;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.Settings;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

/**
 * Base fragment that asks for a run-time permission and reports the answer to a PermissionResult.
 */
public class FragmentManagePermission extends Fragment {

    private static final int PERMISSION_REQUEST = 601;
    private PermissionResult permissionResult;

    public void askCompactPermission(String permission, PermissionResult permissionResult) {
        // When the permission is already granted, the callback runs at once and nothing is stored,
        // so no result call follows.
        if (ContextCompat.checkSelfPermission(getContext(), permission) == PackageManager.PERMISSION_GRANTED) {
            permissionResult.permissionGranted();
        } else {
            // Only one pending callback is kept, so a second request before the answer replaces
            // the first.
            this.permissionResult = permissionResult;
            requestPermissions(new String[]{permission}, PERMISSION_REQUEST);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode != PERMISSION_REQUEST || permissionResult == null) {
            return;
        }
        PermissionResult result = permissionResult;
        // The field is cleared before calling back, so a repeated result with the same code is
        // ignored and the callback can start a new request.
        permissionResult = null;
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            result.permissionGranted();
        } else if (permissions.length > 0 && shouldShowRequestPermissionRationale(permissions[0])) {
            result.permissionDenied();
        } else {
            result.permissionForeverDenied();
        }
    }

    public void openSettingsApp(Context context) {
        context.startActivity(new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                Uri.fromParts("package", context.getPackageName(), null)));
    }
}
