/*
 * Opens the settings page of an app given its package name.
 */
package com.jaldanix.sdk.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

public class AppSettingUtils {

    /**
     * Opens the system's details screen of the given app, where its permissions (such as the
     * float window) can be switched on.
     */
    public static void openAppSettings(Context context, String packageName) {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        intent.setData(Uri.fromParts("package", packageName, null));
        // Needed when context is not an activity, such as the application context. startActivity
        // throws ActivityNotFoundException if no settings screen handles the intent.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
