/*
 * Turns the HTTP reply for the config file into one of PatchDownloader's status codes. On 200 it
 * replaces the target file with the body. Only when the byte count equals the declared
 * Content-Length does it save the Last-Modified header in prefs, so a later request can send
 * If-Modified-Since. A 304 returns not-modified without touching the file, and any other status
 * returns failure.
 */
package com.lanbedor.download;

import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Log;

import com.lanbedor.paths.FixerPaths;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.ResponseHandler;

public class ConfigResponseHandler implements ResponseHandler<Short> {

    private static final String TAG = ConfigResponseHandler.class.getSimpleName();

    private File targetFile;
    private SharedPreferences prefs;

    public ConfigResponseHandler(File targetFile, SharedPreferences prefs) {
        this.targetFile = targetFile;
        this.prefs = prefs;
    }

    @Override
    public Short handleResponse(HttpResponse response) throws IOException {
        int statusCode = response.getStatusLine().getStatusCode();

        if (statusCode == HttpStatus.SC_OK) {
            if (targetFile.getParentFile().exists() == false) {
                targetFile.getParentFile().mkdirs();
            }

            // The earlier copy is removed before writing, so from here on a failure leaves a
            // partial file or none, not the old one.
            if (targetFile.exists()) {
                targetFile.delete();
            }

            BufferedOutputStream bos = null;
            byte[] bytes = new byte[1024 * 8];
            int outSize = 0;// 总计读取的字节
            int len = -1;
            long totalSize = response.getEntity().getContentLength();
            InputStream inputStream;

            try {
                inputStream = response.getEntity().getContent();
                // The buffer is sized to the declared length; an unknown length (-1) or an empty
                // body (0) makes this constructor throw, which updateConfig turns into
                // STATUS_FAILED.
                bos = new BufferedOutputStream(new FileOutputStream(targetFile), (int) totalSize);

                while ((len = inputStream.read(bytes)) != -1) {
                    bos.write(bytes, 0, len);
                    outSize += len;
                }

                // Example: with Content-Length 2048, a full 2048-byte read counts as updated. If
                // the stream ends after 1024 bytes, the result is FAILED and the stored time stays
                // as it was.
                if (outSize == totalSize) {
                    Header lastModifiedHeader = response.getFirstHeader("last-modified");
                    String lastModified = lastModifiedHeader != null ? lastModifiedHeader.getValue() : null;

                    if (TextUtils.isEmpty(lastModified) == false) {
                        // commit writes synchronously, so the new time is saved before the status
                        // is returned.
                        prefs.edit().putString(FixerPaths.MODIFIED_TIME_KEY, lastModified).commit();
                    }

                    Log.d(TAG, "Fixer Config updated, lastModified = " + lastModified);
                    return PatchDownloader.STATUS_UPDATED;
                } else {
                    return PatchDownloader.STATUS_FAILED;
                }
            } finally {
                if (bos != null) {
                    bos.close();
                }
            }
        } else if (statusCode == HttpStatus.SC_NOT_MODIFIED) {
            return PatchDownloader.STATUS_NOT_MODIFIED;
        } else {
            return PatchDownloader.STATUS_FAILED;
        }
    }

}
