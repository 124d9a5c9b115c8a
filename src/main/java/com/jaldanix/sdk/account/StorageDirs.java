/*
 * Builds and creates the SDK's folders under a JaldaNixLib directory and places image files in
 * them. It uses external storage when that is mounted and the app's private directory otherwise.
 * Every getter goes through getDirPath, which creates the folder on each call, so returned paths
 * exist unless creation failed.
 */
package com.jaldanix.sdk.account;

import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;

import com.jaldanix.sdk.util.FileNameUtils;

import java.io.File;

public class StorageDirs {

    private static final String TAG = StorageDirs.class.getSimpleName();

    private static final String SDK_DIR_NAME = "/JaldaNixLib/";

    /**
     * Example: with storage mounted and subName "images/", the result is the external storage path
     * followed by /JaldaNixLib/images/; a null or empty subName yields the JaldaNixLib folder
     * itself, ending in a slash.
     */
    private static String getDirPath(Context context, String subName) {
        String dir = null;
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            File sdcard = Environment.getExternalStorageDirectory();
            dir = sdcard.getAbsolutePath() + SDK_DIR_NAME + (TextUtils.isEmpty(subName) ? "" : subName);
        } else {
            // When external storage is not mounted, the same layout is built inside the app's
            // private directory named after the package.
            File fileRoot = context.getDir(context.getPackageName(), Context.MODE_PRIVATE);
            dir = fileRoot.getAbsolutePath() + SDK_DIR_NAME + (TextUtils.isEmpty(subName) ? "" : subName);
        }

        createDir(dir);
        return dir;
    }

    public static String getRootDir(Context context) {
        return getDir(context, null);
    }

    public static String getDir(Context context, String dirName) {
        return getDirPath(context, dirName);
    }

    public static String getImageDir(Context context) {
        return getDir(context, "images/");
    }

    public static String getAudioDir(Context context) {
        return getDir(context, "audio/");
    }

    public static String getTempImageDir(Context context) {
        return getDir(context, "images/tempMessageImage/");
    }

    public static String getBackupDir(Context context) {
        return getDir(context, "backup/");
    }

    public static void createDir(String dirPath) {
        // Null is rejected. mkdirs creates any missing parents first, because mkdir alone makes
        // one level, and neither result is checked.
        if (dirPath == null)
            throw new IllegalArgumentException("createNewDir dirPath is Null");
        File dir = new File(dirPath);
        if (!dir.exists()) {
            File parentFile = dir.getParentFile();
            if (parentFile != null && !parentFile.exists()) {
                parentFile.mkdirs();
            }
            dir.mkdir();
        }
    }

    public static boolean moveToImageDir(Context context, String tempFilePath, String cloudId) {
        // renameTo moves the temp file to the image path built from cloudId and returns false if
        // the move fails, for example across file systems.
        File tempFile = new File(tempFilePath);
        String imageFilePath = StorageDirs.getImagePath(context, cloudId);
        File imageFile = new File(imageFilePath);
        return tempFile.renameTo(imageFile);
    }

    public static String getImagePath(Context context, String cloudId) {
        return getImageDir(context) + FileNameUtils.generateFileName(cloudId);
    }

    public static boolean isFileNotEmpty(String filePath) {
        if (TextUtils.isEmpty(filePath)) {
            return false;
        }
        File file = new File(filePath);
        // A missing file also reports length 0, so it counts as empty just like a zero-byte one.
        if (file.length() == 0) {
            return false;
        }
        return true;
    }
}
