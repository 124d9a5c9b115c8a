/*
 * Saves the body of a successful HTTP reply to a file and reports whether all of it arrived. Any
 * status other than 200 returns false without creating anything. Otherwise the body is copied in 8
 * KB chunks, and the result is true only when the number of bytes written equals Content-Length.
 */
package com.lanbedor.download;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.ResponseHandler;

public class FileResponseHandler implements ResponseHandler<Boolean> {

    private File targetFile;

    public FileResponseHandler(File targetFile) {
        this.targetFile = targetFile;
    }

    @Override
    public Boolean handleResponse(HttpResponse response) throws IOException {
        if (response.getStatusLine().getStatusCode() != HttpStatus.SC_OK) {
            return false;
        }

        if (targetFile.getParentFile().exists() == false) {
            targetFile.getParentFile().mkdirs();
        }

        BufferedOutputStream bos = null;
        InputStream inputStream = null;
        byte[] bytes = new byte[1024 * 8];
        int outSize = 0;// 总计读取的字节
        int len = -1;
        long totalSize = response.getEntity().getContentLength();
        try {
            inputStream = response.getEntity().getContent();
            bos = new BufferedOutputStream(new FileOutputStream(targetFile));

            // Checking Thread.interrupted lets a caller stop the copy between chunks. The check
            // also clears the interrupt flag, and the shortened file then fails the length test.
            while (!Thread.interrupted() && (len = inputStream.read(bytes)) != -1) {
                bos.write(bytes, 0, len);
                outSize += len;
            }

            bos.flush();
            // A reply without a declared length reports -1, which never equals the count, so such
            // a download returns false even when complete.
            return outSize == totalSize;
        }
        finally {
            if(bos != null) {
                bos.close();
            }
            if (inputStream != null) {
                inputStream.close();
            }
        }
    }
}
