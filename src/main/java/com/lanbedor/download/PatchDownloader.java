/*
 * Process-wide downloader that fetches the config file and dex files through one shared HTTP
 * client. updateConfig sends a GET that is conditional on the stored Last-Modified time, and
 * ConfigResponseHandler writes the file and saves the new time. downloadFile fetches a named file
 * into the dex directory unless it is already there. Both report failure through their return
 * value instead of throwing.
 */
package com.lanbedor.download;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Log;

import com.lanbedor.paths.FixerPaths;

import java.io.File;
import java.io.IOException;

import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.impl.client.DefaultHttpClient;

public class PatchDownloader {

    private static final String TAG = PatchDownloader.class.getSimpleName();
    /**
     * volatile lets the double-checked creation in getInstance publish a fully built object to
     * other threads.
     */
    private static volatile PatchDownloader instance = null;

    public static final short STATUS_FAILED = 0;
    public static final short STATUS_UPDATED = 1;
    public static final short STATUS_NOT_MODIFIED = 2;


    private final Context mContext;
    private final DefaultHttpClient httpClient;
    private final SharedPreferences prefs;
    private final File configFile;
    private final String downloadDir;

    private PatchDownloader(Context context) {
        // Keeps the application context, because the singleton lives as long as the process and
        // must not hold a shorter-lived context.
        mContext = context.getApplicationContext();
        httpClient = new DefaultHttpClient(null, null);
        downloadDir = FixerPaths.getDexDir(mContext);
        configFile = new File(FixerPaths.getConfigFile(mContext));
        prefs = mContext.getSharedPreferences(FixerPaths.CACHE_PREFS_NAME, Context.MODE_PRIVATE);
    }

    /**
     * Only the first caller's context is used; the paths fixed in the constructor ignore later
     * contexts.
     */
    public static PatchDownloader getInstance(Context context) {
        if (instance == null) {
            synchronized (PatchDownloader.class) {
                if (instance == null) {
                    instance = new PatchDownloader(context);
                }
            }
        }

        return instance;
    }

    public short updateConfig(boolean force, String configUrl) {
        if (TextUtils.isEmpty(configUrl)) return PatchDownloader.STATUS_FAILED;

        String modifiedTime = prefs.getString(FixerPaths.MODIFIED_TIME_KEY, "");
        HttpGet get = new HttpGet(configUrl);

        // A forced update leaves out If-Modified-Since, so the server has to send the whole file
        // rather than a 304.
        if (force == false) {
            if (TextUtils.isEmpty(modifiedTime) == false) {
                get.addHeader("If-Modified-Since", modifiedTime);
            }
        }

        try {
            ConfigResponseHandler responseHandler = new ConfigResponseHandler(configFile, prefs);
            // The handler's status is returned as is; exceptions from the network or the handler
            // become STATUS_FAILED.
            return httpClient.execute(get, responseHandler);
        } catch (Exception ex) {
            Log.e(TAG, "updateConfig failed:" + ex.getMessage());
            return PatchDownloader.STATUS_FAILED;
        }
    }

    public boolean downloadFile(String fileName, String downloadUrl) {
        if(TextUtils.isEmpty(fileName))
        {
            return false;
        }

        if(TextUtils.isEmpty(downloadUrl))
        {
            return false;
        }

        File file = new File(downloadDir, fileName);
        try {
            // The path check runs before any network access, so a name that leaves the directory
            // never triggers a request.
            if (!isInsideDownloadDir(file)) {
                Log.e(TAG, "download file " + fileName + " failed: outside of download dir");
                return false;
            }
            // A file that already exists counts as done without any check of its size or content;
            // the download runs only when it is absent.
            if (file.exists() || (!file.exists() && downloadToFile(new HttpGet(downloadUrl), file))) {
                return true;
            }
        }
        catch (Exception e) {
            Log.e(TAG, "download file " + fileName + " failed:" + e.getMessage());
        }

        return false;
    }


    private boolean isInsideDownloadDir(File file) throws IOException {
        // Resolving downloadDir/. canonically and adding a separator makes the prefix test exact.
        // With base /data/dex/, the name ../x resolves outside and fails, and /data/dexfoo/x
        // doesn't match either.
        String base = new File(downloadDir, ".").getCanonicalPath();
        if (!base.endsWith(File.separator)) {
            base += File.separator;
        }
        return file.getCanonicalPath().startsWith(base);
    }

    private boolean downloadToFile(HttpUriRequest request, File file) {
        FileResponseHandler handler = new FileResponseHandler(file);

        try {
            return httpClient.execute(request, handler);
        } catch (IOException e) {
            // Only IOException is caught here; other exceptions reach the catch in downloadFile,
            // which also returns false.
            Log.e(TAG, "" + e.getMessage());
        }

        return false;
    }
}
