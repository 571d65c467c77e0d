/*
 * Single no-argument callback, OnGranted, for reporting a granted permission.
 */
package info.infinity.shps.attendance.interfaces;

public interface PermissionGrantListener {
    void OnGranted();
}
