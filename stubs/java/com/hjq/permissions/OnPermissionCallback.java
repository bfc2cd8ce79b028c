// Stand-in for the XXPermissions library's OnPermissionCallback: written from its callers, not from the library.
package com.hjq.permissions;

import java.util.List;

/**
 * Result of an {@link XXPermissions} request.
 */
public interface OnPermissionCallback {

    /** Some permissions are granted; {@code all} tells whether every requested one is. */
    void onGranted(List<String> permissions, boolean all);

    /** Some permissions are denied; {@code never} tells whether one is denied for good ("don't ask again"). */
    default void onDenied(List<String> permissions, boolean never) {
    }
}
