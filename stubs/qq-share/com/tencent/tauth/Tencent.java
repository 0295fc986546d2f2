/*
 * Stand-in for the QQ open SDK's entry point (com.tencent.tauth.Tencent), which no registry serves.
 * QQ is never installed where this build runs, so a share ends as it does when the SDK cannot
 * reach QQ: with an error to the listener. Only the members the app calls.
 */
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

public class Tencent {
    /** Request code of the QQ share screen; its results come back through onActivityResultData. */
    public static final int REQUEST_QQ_SHARE = 10103;
    /** Error code this stand-in gives when a share cannot reach QQ. */
    public static final int ERROR_QQ_NOT_INSTALLED = -6;

    /** Last value the app passed to setIsPermissionGranted(): whether the user accepted the privacy terms. */
    public static boolean permissionGranted;

    public static Tencent createInstance(String appId, Context context) {
        // Ignores appId and context and returns a new instance on each call.
        return new Tencent();
    }

    public static void setIsPermissionGranted(boolean granted) {
        permissionGranted = granted;
    }

    /** QQ is not installed here: the listener gets the error at once. */
    public void shareToQQ(Activity activity, Bundle params, IUiListener listener) {
        // Always fails here, unlike the SDK, which opens QQ's share screen when QQ is installed.
        listener.onError(new UiError(ERROR_QQ_NOT_INSTALLED, "没有安装QQ", null));
    }

    /**
     * Hands the result of the QQ share screen to the listener: RESULT_OK completes the share, any
     * other result cancels it. Returns whether the request code was the share's.
     */
    public static boolean onActivityResultData(int requestCode, int resultCode, Intent data, IUiListener listener) {
        if (requestCode != REQUEST_QQ_SHARE) {
            return false;
        }
        if (resultCode == Activity.RESULT_OK) {
            listener.onComplete(data == null ? null : data.getExtras());
        } else {
            listener.onCancel();
        }
        return true;
    }
}
