/*
 * Splits the parallel permission and result arrays of a permission request into granted and denied
 * names, so callers can ask whether anything was refused.
 */
package com.github.raldeto.permissive;

import android.content.pm.PackageManager;

import java.util.ArrayList;
import java.util.List;

class RequestPermissionsResult {

    final String[] granted;
    final String[] denied;

    /**
     * Entry i of grantResults belongs to permissions[i], hence the length check; any value but
     * PERMISSION_GRANTED counts as denied, so {CAMERA, SMS} with {GRANTED, DENIED} yields granted
     * {CAMERA} and denied {SMS}.
     */
    RequestPermissionsResult(String[] permissions, int[] grantResults) {
        if (permissions.length != grantResults.length) {
            throw new IllegalArgumentException("Both arrays of permissions and grantResults must have equal lengths.");
        }
        List<String> tmpGranted = new ArrayList<>();
        List<String> tmpDenied = new ArrayList<>();

        for (int i = 0; i < permissions.length; i++) {
            if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                tmpGranted.add(permissions[i]);
            } else {
                tmpDenied.add(permissions[i]);
            }
        }
        granted = tmpGranted.toArray(new String[tmpGranted.size()]);
        denied = tmpDenied.toArray(new String[tmpDenied.size()]);
    }

    boolean hasDeniedPermissions() {
        return denied.length > 0;
    }
}
