/*
 * Checks and requests the camera runtime permission, always with the same request code so the
 * answer can be matched to it.
 */
package com.dravemex.exhibitor.util;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;

public class PermissionsManager {

    /**
     * The request code VisitorListFragment.onRequestPermissionsResult handles.
     */
    public static final int CAMERA_PERMISSION_REQUEST_CODE = 131;

    /**
     * Returns false whenever the permission is not granted, including when it has never been
     * requested.
     */
    public static boolean isCameraPermissionGranted(Context context) {
        return ContextCompat.checkSelfPermission(context, Manifest.permission.CAMERA)
                == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Asks through the fragment, so the answer reaches its onRequestPermissionsResult.
     */
    public static void requestCameraPermissions(Fragment fragment) {
        // Only CAMERA is requested, in a one-element array, and the answer comes back with code
        // 131.
        fragment.requestPermissions(new String[]{Manifest.permission.CAMERA}, CAMERA_PERMISSION_REQUEST_CODE);
    }
}
