package com.jaldanix.sdk.util;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class StreamUtils {

    /**
     * Copies everything with com.jaldanix.pay.util.StreamUtils.copy, then closes both streams.
     */
    public static void copyStream(InputStream in, OutputStream out) throws IOException {
        try {
            com.jaldanix.pay.util.StreamUtils.copy(in, out);
        } finally {
            try {
                in.close();
            } finally {
                out.close();
            }
        }
    }
}
