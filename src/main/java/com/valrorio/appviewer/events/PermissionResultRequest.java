/*
 * Carries a permission result's request code and its two parallel arrays. The arrays are stored by
 * reference, not copied, so later changes the caller makes to them show through.
 */
package com.valrorio.appviewer.events;

import com.valrorio.meridian.maps.mapSheet.BaseEvent;

/** The answer to a permission request, passed on by the main screen to whoever asked. */
public class PermissionResultRequest extends BaseEvent {

    private final int requestCode;
    private final String[] permissions;
    private final int[] grantResults;

    private PermissionResultRequest(int requestCode, String[] permissions, int[] grantResults) {
        this.requestCode = requestCode;
        this.permissions = permissions;
        this.grantResults = grantResults;
    }

    public static PermissionResultRequest create(int requestCode, String[] permissions, int[] grantResults) {
        return new PermissionResultRequest(requestCode, permissions, grantResults);
    }
}
