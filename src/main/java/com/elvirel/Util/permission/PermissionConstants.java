/*
 * Groups Android permissions into named sets. Each enum constant stands for one group, and each
 * public array lists the manifest permissions that are requested together for it.
 */
package com.elvirel.Util.permission;

import android.Manifest;

public class PermissionConstants {

    /**
     * Each constant is linked to its array only through the if-chains in PermissionHelper.
     */
    public enum PermissionGroup {
        PHONE_LOCATION,
        PHONE_CALL,
        CAMERA_STORAGE

    }

    //region Android permission constants
    public static String[] locationPermissions = {
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.ACCESS_COARSE_LOCATION};

    public static String[] callPermissions = {
            Manifest.permission.CALL_PHONE};

    public static String[] cameraStoragePermissions = {
            Manifest.permission.CAMERA,
            Manifest.permission.READ_EXTERNAL_STORAGE};
    //endregion
}
