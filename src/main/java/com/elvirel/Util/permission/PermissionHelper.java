/*
 * Checks and requests runtime permissions for a PermissionGroup against the stored Context.
 * checkPermission tests each permission of the group with ActivityCompat. When any of them is
 * missing, it falls through to requestPermission, which casts the Context to Activity and asks for
 * the matching PermissionConstants array with request code 1, 3 or 4. The Activity receives the
 * grant result later through its permission-result callback, keyed by those codes.
 */
package com.elvirel.Util.permission;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.v4.app.ActivityCompat;

public class PermissionHelper {
    /**
     * Must be an Activity whenever a request can be made, because requestPermission casts it.
     */
    Context context;

    public PermissionHelper(Context context) {
        this.context = context;
    }

    public boolean needsRuntimePermission() {
        // True on API 23 (M) and later, where permissions are granted at run time rather than at
        // install.
        return (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M);
    }

    // Returns true if every permission of the group is granted, otherwise requests them and returns false
    public boolean checkPermission(PermissionConstants.PermissionGroup permissionsGroup) {
        if (permissionsGroup == PermissionConstants.PermissionGroup.PHONE_LOCATION) {
            if (ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                    && ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED)
                return true;
        } else if (permissionsGroup == PermissionConstants.PermissionGroup.PHONE_CALL) {
            if (ActivityCompat.checkSelfPermission(context, Manifest.permission.CALL_PHONE) == PackageManager.PERMISSION_GRANTED)
                return true;
        }
        else if (permissionsGroup == PermissionConstants.PermissionGroup.CAMERA_STORAGE) {
            if (ActivityCompat.checkSelfPermission(context, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED
                    && ActivityCompat.checkSelfPermission(context, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED)
                return true;
        } else {
            // Reached only for a group with no branch, including null, since == never throws;
            // returns false without requesting anything.
            return false;
        }


        // Reached when a known group still lacks a permission. The request is asynchronous, so
        // false here means not granted yet, not refused.
        requestPermission(permissionsGroup);
        return false;

    }


    private void requestPermission(PermissionConstants.PermissionGroup permissionsGroup) {
        // Throws ClassCastException if the helper was built with a Context that is not an
        // Activity.
        Activity activity=(Activity) context;
        if (permissionsGroup == PermissionConstants.PermissionGroup.PHONE_LOCATION) {
            // Codes 1, 3 and 4 tell the groups apart in the result callback; code 2 is not used in
            // this class.
            ActivityCompat.requestPermissions(activity, PermissionConstants.locationPermissions, 1);
        } else if (permissionsGroup == PermissionConstants.PermissionGroup.PHONE_CALL) {
            ActivityCompat.requestPermissions(activity, PermissionConstants.callPermissions, 3);
        } else if (permissionsGroup == PermissionConstants.PermissionGroup.CAMERA_STORAGE) {
            ActivityCompat.requestPermissions(activity, PermissionConstants.cameraStoragePermissions, 4);
        }
    }
}
