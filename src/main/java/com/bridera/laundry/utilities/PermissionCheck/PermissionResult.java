/*
 * Callback with one method for each outcome of a permission request.
 */
package com.bridera.laundry.utilities.PermissionCheck;

public interface PermissionResult {

    public void permissionGranted();

    public void permissionDenied();

    public void permissionForeverDenied();
}
