/*
 * Performs HTTP requests described by HttpRequest over HttpURLConnection and turns the responses
 * into bytes, text, files or a multipart upload reply. openConnection builds and sends the
 * request. getStream checks the status and unwraps gzip. fetchBytes reads the stream fully, and
 * fetchString decodes it using the content type that getStream stored back on the request, so
 * fetchString relies on that order. downloadFile writes a 200 response to disk through
 * writeToFile, while postMultipart opens its own connection and writes form fields, an optional
 * file part and a closing boundary. One static interceptor and one static boundary are shared by
 * every instance.
 */
package com.jaldanix.pay.http;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.text.TextUtils;

import com.jaldanix.pay.util.Logger;
import com.jaldanix.pay.util.StreamUtils;
import com.jaldanix.pay.util.StringUtils;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.Proxy;
import java.net.URL;
import java.net.URLEncoder;
import java.security.GeneralSecurityException;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.zip.GZIPInputStream;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;

public class HttpConnector {
    public final static String ENCODING_UTF8 = "UTF-8";
    /**
     * Size threshold of 1.5 MiB (1572864 bytes); a file above it that decodes as an image is
     * re-encoded as JPEG in writeFilePart. Being a double, the quality ratio there divides without
     * integer truncation.
     */
    private final static double MAX_IMAGE_BYTES = 1.5 * 1024 * 1024;
    private static final String TAG = "AndroidHttpConnection";

    private static final byte[] EMPTY_BYTES = new byte[0];

    /**
     * Generated once per process and reused by every multipart request, both in the Content-Type
     * header and as the delimiter between parts, so it must not occur inside any part's data.
     */
    private static String boundary = UUID.randomUUID().toString();
    private static String PREFIX = "--", LINE_END = "\r\n";

    private static String MULTIPART_CONTENT_TYPE = "multipart/form-data";

    private static String ACCEPT_TYPES = "image/gif, image/x-xbitmap, image/jpeg, image/pjpeg, " +
            "application/vnd.ms-excel, application/vnd.ms-powerpoint, application/msword, application/x-shockwave-flash, " +
            "application/x-quickviewplus, */*";

    /**
     * Static, so setInterceptor on any instance changes connections and body writing for all
     * instances.
     */
    private static RequestInterceptor interceptor;

    /**
     * Hook consulted by openConnection once all headers are set and by writeBody before the
     * default body write; openConnection ignores the result of handleConnection.
     */
    public interface RequestInterceptor {
        /**
         * 允许对connection做一些特殊处理
         */
        boolean handleConnection(HttpURLConnection connection) throws IOException;

        /**
         * Returning true tells writeBody that the interceptor has written the body itself, so the
         * default UTF-8 write is skipped.
         */
        boolean handleOutput(HttpURLConnection connection, String content)
                throws IOException;
    }


    /**
     * Returns "" when nothing was read, and also when the response type names neither text nor
     * json, so binary bodies are never decoded here. A failed decode, such as an unknown charset
     * name, is printed and leaves content as it was: "" or the first UTF-8 decode.
     */
    public String fetchString(HttpRequest request) {
        byte[] responseData = fetchBytes(request);
        if (null == responseData || responseData.length == 0) {
            return "";
        }
        String content = "";

        // getStream fills this in during fetchBytes above, so it holds this response's
        // Content-Type, for example "application/json;charset=UTF-8".
        String contentType = request.getResponseContentType();
        if (contentType != null && (contentType.contains("text") || contentType.contains("json"))) {
            try {
                // Captures the name that follows "charset=", e.g. "text/html; charset=GBK" yields
                // "GBK".
                String charset = "(?<=charset=)[\\w-]+";
                String charSetName = StringUtils.findFirst(charset, contentType);

                // A charset in the header wins. Without one, html and xml bodies may name their
                // own encoding, which is looked for after a first UTF-8 decode; the body's bytes
                // are then decoded again in that encoding.
                if (!StringUtils.isEmpty(charSetName)) {
                    content = new String(responseData, charSetName);
                } else {
                    content = new String(responseData, "UTF-8");

                    //判断head里面的
                    if (contentType.contains("html")) {
                        // Matches a meta tag up to its charset value; the charset pattern then
                        // extracts the name from that match.
                        String regMeta = "<meta[^>]*?charset=[a-zA-Z0-9-]+";
                        String metaTag = StringUtils.findFirst(regMeta, content);
                        if (!StringUtils.isEmpty(metaTag)) {
                            charSetName = StringUtils.findFirst(charset, metaTag);
                            if (!StringUtils.isEmpty(charSetName)) {
                                content = new String(responseData, charSetName);
                            }
                        }

                    } else if (contentType.contains("xml")) { //判断xml文档的编码
                        // Reads the first encoding attribute in the body, as in an XML declaration
                        // like <?xml version="1.0" encoding="ISO-8859-1"?>.
                        String xmlReg = "(?<=encoding=\")[\\w-]+";
                        charSetName = StringUtils.findFirst(xmlReg, content);
                        if (!StringUtils.isEmpty(charSetName)) {
                            content = new String(responseData, charSetName);
                        }
                    }

                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        }

        Logger.d(TAG, "Response content-- \n" + content);
        return content;
    }

    /**
     * Never returns null. A failed connection, an empty body or any exception all yield the shared
     * empty array, and try-with-resources closes the stream in every case.
     */
    public byte[] fetchBytes(HttpRequest request) {
        try (InputStream inputStream = getStream(request)) {
            if (null == inputStream) {
                return EMPTY_BYTES;
            }
            byte[] bytes = StreamUtils.toByteArray(inputStream);
            if (bytes.length != 0) {
                return bytes;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return EMPTY_BYTES;
    }

    /**
     * Returns null when the connection has no error stream, "" when reading it fails, and the body
     * text otherwise, closing the stream each time; getStream calls it only to drain the stream
     * and ignores the text.
     */
    protected String readErrorStream(HttpURLConnection connection) {
        String message = null;
        // read errorStream from HttpURLConnection
        InputStream is = connection.getErrorStream();
        try {
            if (is != null) {
                message = StreamUtils.readString(is);
            }
        } catch (IOException noUse) {
            message = "";
        } finally {
            try {
                if (is != null) {
                    is.close();
                }
            } catch (IOException e) {
            }
        }
        return message;
    }

    /**
     * 连接服务器
     */
    public HttpURLConnection openConnection(HttpRequest request)
            throws IOException {
        HttpURLConnection connection = null;
        URL url;
        Proxy proxy = null;
        // A proxy is used only on API level 16 and below; on newer levels any proxy on the request
        // is ignored.
        if (Build.VERSION.SDK_INT <= 16) {
            proxy = request.getProxy();
        }
        try {
            switch (request.getMethod()) {
                case HttpRequest.METHOD_GET:
                    // Any non-null map, even an empty one, appends "?" plus the encoded query:
                    // {a=1} gives url?a=1, and an empty map gives url? with nothing after it.
                    if (request.getParams() != null) {
                        url = new URL(request.getUrl() + "?"
                                + request.buildQueryString());
                    } else {
                        url = new URL(request.getUrl());
                    }
                    connection = proxy == null ? (HttpURLConnection) url.openConnection() :
                            (HttpURLConnection) url.openConnection(proxy);
                    connection.setRequestMethod("GET");
                    break;
                // POST is the only method that gets the form-encoded Content-Type. PUT below also
                // enables output but sets no type, and GET and DELETE send no body.
                case HttpRequest.METHOD_POST:
                    connection = proxy == null ? (HttpURLConnection) new URL(request.getUrl()).openConnection() :
                            (HttpURLConnection) new URL(request.getUrl()).openConnection(proxy);
                    connection.setRequestMethod("POST");
                    connection.setDoOutput(true);
                    connection.setRequestProperty("Content-Type",
                            HttpRequest.DEFAULT_CONTENT_TYPE);
                    break;
                case HttpRequest.METHOD_PUT:
                    connection = proxy == null ? (HttpURLConnection) new URL(request.getUrl()).openConnection() :
                            (HttpURLConnection) new URL(request.getUrl()).openConnection(proxy);
                    connection.setRequestMethod("PUT");
                    connection.setDoOutput(true);
                    break;
                case HttpRequest.METHOD_DELETE:
                    connection = proxy == null ? (HttpURLConnection) new URL(request.getUrl()).openConnection() :
                            (HttpURLConnection) new URL(request.getUrl()).openConnection(proxy);
                    connection.setRequestMethod("DELETE");
                    break;
                default:
                    throw new IllegalArgumentException("Unknown HTTP method");
            }
        } catch (ProtocolException e) {
            e.printStackTrace();
            return null;
        }
        Logger.d(TAG, "\n\n-- url:"
                + connection.getRequestMethod() + "\n" + connection.getURL());
        connection.setRequestProperty("User-Agent", HttpRequest.DEFAULT_USER_AGENT);
        connection.setConnectTimeout(request.getConnectTimeout());
        connection.setReadTimeout(request.getReadTimeout());
        connection.setInstanceFollowRedirects(true);
        // setFollowRedirects is a static switch affecting every HttpURLConnection in the process.
        // HttpURLConnection does not follow redirects between http and https, so such 301 and 302
        // responses reach getStream, which handles them there.
        HttpURLConnection.setFollowRedirects(true);

        // No shown code sets this to false, so every call replaces the process-wide default SSL
        // socket factory used by later HttpsURLConnections.
        if (request.isTrustAllCerts()) {
            trustAllCertificates();
        }

        HashMap<String, String> headers = request.getHeaders();
        Logger.d(TAG, "-- Request head");
        if (headers != null) {
            for (String key : headers.keySet()) {
                String value = headers.get(key);
                // addRequestProperty appends rather than replaces, so a header already set above,
                // such as User-Agent, is sent with both values.
                connection.addRequestProperty(key, value);
                Logger.d(TAG, "--------> " + key + " : " + value);
            }
        }

        if (!StringUtils.isEmpty(request.getReferer())) {
            connection.addRequestProperty("referer", request.getReferer());
        }

        // Runs after all headers are in place and before any body is written, so an interceptor
        // can still change headers or the connection.
        if (interceptor != null) {
            interceptor.handleConnection(connection);
        }

        String content = null;

        // Only POST and PUT enable output, and a body is written only when params is non-empty.
        // The body uses the same encoder as a GET query string.
        if (connection.getDoOutput()) {

            if (request.getParams() != null && !request.getParams().isEmpty()) {

                content = request.buildQueryString();
                writeBody(connection, content);

            }
        }
        Logger.d(TAG, "-- Request content：\n" + content);

        // Sends the request if it has not gone out yet and blocks until the status line arrives; a
        // timeout or network failure throws an IOException to the caller.
        int responseCode = connection.getResponseCode();

        Logger.d(TAG, "-- responseCode = "
                + responseCode + "\n");
        Map<String, List<String>> responseHeaders = connection
                .getHeaderFields();

        // The map holds a null key for the status line, which is logged as "null : HTTP/1.1 200
        // OK" or similar.
        if (null != responseHeaders) {
            for (String key : responseHeaders.keySet()) {
                List<String> values = connection.getHeaderFields().get(key);
                for (String value : values) {
                    Logger.d(TAG, "--------> " + key + " : " + value);
                }
            }
        }
        return connection;
    }

    /**
     * Changes the static default for all later HTTPS connections in the process, not only the
     * current one; if no TLS context can be created, the previous default stays.
     */
    private void trustAllCertificates() {
        // Install a TLS context backed by the platform's default trust managers
        SSLContext sc = null;
        try {
            sc = SSLContext.getInstance("TLS");
            sc.init(null, null, new SecureRandom());
        } catch (GeneralSecurityException e) {
            e.printStackTrace();
        }
        if (sc != null) {
            HttpsURLConnection.setDefaultSSLSocketFactory(sc
                    .getSocketFactory());
        }
    }

    /**
     * 将body内容写入输出流
     */
    protected void writeBody(HttpURLConnection connection, String body) {
        // Failures are logged and swallowed, so the caller learns of a failed write only from the
        // later getResponseCode. Closing the stream after writing completes the request body.
        OutputStream outputStream = null;
        try {
            boolean writeOutputStream = false;
            // An IOException thrown by handleOutput is caught by the same handler below as a
            // failed default write.
            if (interceptor != null) {
                writeOutputStream = interceptor.handleOutput(connection, body);
            }
            if (!writeOutputStream) {
                outputStream = connection.getOutputStream();
                outputStream.write(body.getBytes(HttpConnector.ENCODING_UTF8));
            }

        } catch (IOException e) {
            e.printStackTrace();
            Logger.e(TAG,
                    "error when writeOutputStream" + e.getMessage());

        } finally {
            if (outputStream != null) {
                try {
                    outputStream.close();
                } catch (IOException e) {

                    e.printStackTrace();
                }
            }
        }
    }

    private String buildQuery(Map<String, String> params) {
        if (params == null) {
            return null;
        }

        StringBuilder sb = new StringBuilder();
        Iterator<String> iterator = params.keySet().iterator();

        while (iterator.hasNext()) {
            String key = iterator.next();
            if (sb.length() > 0) {
                sb.append("&");
            }
            sb.append(key);
            String value = params.get(key);
            if (value != null) {
                sb.append("=");

                sb.append(URLEncoder.encode(value));
            }
        }

        return sb.toString();
    }

    /**
     * Returns true only when writeToFile accepts the download. A null connection from
     * openConnection reaches writeToFile, which returns false for it. Any IO failure returns false
     * after the error stream has been read to its end and closed.
     */
    public boolean downloadFile(HttpRequest request, File outFile) {

        HttpURLConnection connection = null;
        // Used only to drain the error stream in the failure path.
        byte[] buffer = new byte[8192];
        try {
            connection = openConnection(request);

            return writeToFile(connection, outFile);

        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();

            // 读完错误流并关闭
            try {
                if (connection != null) {
                    InputStream es = connection.getErrorStream();
                    if (es != null) {
                        while (es.read(buffer) > 0)
                            ;
                        es.close();
                    }
                }
            } catch (IOException ex) {
                // ignore
            }
        }

        return false;
    }

    /**
     * Returns an open stream only for a 200 response, and the caller must close it. A 301 or 302
     * is followed by overwriting the request's URL with the Location header and recursing, so the
     * request keeps the final URL afterwards. Any other status, or an IOException, returns null.
     */
    public InputStream getStream(HttpRequest request) {
        HttpURLConnection connection = null;

        try {
            connection = openConnection(request);

            int responseCode = connection.getResponseCode();
            if (responseCode == HttpURLConnection.HTTP_OK) {
                InputStream is = null;

                // Stored on the request so that fetchString can choose the decoding from it.
                request.setResponseContentType(connection.getContentType());

                String encoding = connection.getContentEncoding();
                // Only the exact value "gzip" is unwrapped; any other Content-Encoding is returned
                // as raw bytes.
                if (!StringUtils.isEmpty(encoding) && encoding.equals("gzip")) {
                    is = new GZIPInputStream((connection.getInputStream()));
                } else {
                    is = connection.getInputStream();
                }

                if (null != is) {
                    return is;
                }

            } else if (responseCode == HttpURLConnection.HTTP_MOVED_PERM
                    || responseCode == HttpURLConnection.HTTP_MOVED_TEMP) {//Location
                if (null != request) {

                    request.setUrl(connection.getHeaderField("location"));
                    return getStream(request);

                }

            }

        } catch (IOException e) {
            if (connection != null) {
                // Drains and closes the error stream; its text is discarded.
                readErrorStream(connection);
            }
            Logger.e(TAG,
                    "error when getStream:" + request.getUrl() + "\n" + e.getMessage());

        }
        return null;
    }

    /**
     * 下载二进制字节
     */
    public boolean writeToFile(HttpURLConnection connection, File destination)
            throws IOException {
        // Writes only a 200 response, first creating missing parent folders. Both streams are
        // closed even when copying throws, and that exception reaches the caller.
        if (destination == null || connection == null) {
            return false;
        }
        if (connection.getResponseCode() == HttpURLConnection.HTTP_OK) {
            if (!destination.getParentFile().exists()) {
                destination.getParentFile().mkdirs();
            }

            long totalRead = 0;

            long length = connection.getContentLength();

            BufferedOutputStream out = null;

            InputStream inputStream = connection.getInputStream();
            try {
                out = new BufferedOutputStream(new FileOutputStream(
                        destination));

                totalRead = StreamUtils.copy(inputStream, out);
                out.flush();

                // An absent Content-Length (-1) passes if at least one byte arrived; otherwise the
                // counts must match, so a length of 1000 with 1000 bytes copied gives true and 900
                // gives false.
                return (-1 == length && totalRead > 0) || (totalRead == length);
            } finally {
                if (out != null) {
                    out.close();
                }
                if (inputStream != null) {
                    inputStream.close();
                }
            }
        }

        return false;
    }

    /**
     * Passing null removes the hook, because both places that use it check for null first.
     */
    public void setInterceptor(RequestInterceptor interceptor) {
        HttpConnector.interceptor = interceptor;
    }

    public String postMultipart(String urlString, Map<String, String> params,
                                String fileKey, String filePath) {
        // The same upload with no extra headers.
        return postMultipart(urlString, null, params, fileKey, filePath);
    }

    public String postMultipart(String urlString, Map<String, String> headers,
                                Map<String, String> params, String fileKey, String filePath) {
        // Bypasses openConnection, so no proxy, timeouts or interceptor apply; only the given
        // headers are added.
        // Returns null on a non-200 status, an empty body or any IO error. params must be
        // non-null.
        Logger.d(TAG, "-------->url:\n" + urlString);

        DataOutputStream outputStream = null;
        HttpURLConnection connection = null;
        URL url = null;
        try {
            url = new URL(urlString);
            connection = (HttpURLConnection) url.openConnection();
            connection.setDoInput(true);
            connection.setDoOutput(true);
            connection.setUseCaches(false);
            connection.setRequestMethod("POST");
            connection.setRequestProperty("connection",
                    "keep-alive");
            connection.setRequestProperty("Charset", HttpConnector.ENCODING_UTF8);
            // The boundary named here must match the one that writeFormFields and writeFilePart
            // write between parts.
            connection.setRequestProperty("Content-Type",
                    MULTIPART_CONTENT_TYPE + ";boundary=" + boundary);
            connection.setRequestProperty("Accept",
                    ACCEPT_TYPES);
            if (headers != null) {
                for (Map.Entry<String, String> header : headers.entrySet()) {
                    connection.addRequestProperty(header.getKey(), header.getValue());
                }
            }

            // All headers must be set before this call and before getOutputStream; after that they
            // can no longer change.
            connection.connect();

            outputStream = new DataOutputStream(connection.getOutputStream());

            // Parts go out in this order: each form field, then the optional file part, then the
            // closing boundary written as "--", the boundary and "--".
            this.writeFormFields(params, outputStream);

            // With no file path only the fields are sent, and fileKey is not used.
            if (!TextUtils.isEmpty(filePath)) {
                this.writeFilePart(fileKey, filePath, outputStream);
            }
            // 定义最后数据分隔线
            outputStream.writeBytes(PREFIX + boundary + PREFIX + LINE_END);

            outputStream.flush();
            int responseCode = connection.getResponseCode();
            Logger.d(TAG, "-- response code ="
                    + responseCode);

            if (responseCode != HttpURLConnection.HTTP_OK) {
                return null;
            }

            InputStream is = connection.getInputStream();

            // The reply is decoded with the platform default charset, and readLine drops line
            // breaks, so a reply of several lines comes back joined on one line.
            InputStreamReader inputStreamReader = new InputStreamReader(is);
            BufferedReader reader = new BufferedReader(inputStreamReader);

            StringBuilder sb = new StringBuilder();
            String line = "";

            while ((line = reader.readLine()) != null) {
                sb.append(line);
            }

            reader.close();
            String response = sb.toString();
            Logger.d(TAG, "Response content:\n" + response);
            if (TextUtils.isEmpty(response)) {
                return null;
            }
            return response;

        } catch (MalformedURLException e) {
            e.printStackTrace();
            return null;
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        } finally {
            if (outputStream != null) {
                try {
                    outputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            // Runs on every exit path, including the early returns, so the connection is released
            // whatever the outcome.
            if (connection != null) {
                connection.disconnect();
                connection = null;
            }
        }
    }


    /**
     * Builds every field part in one buffer and writes it as UTF-8 at the end. Each part is a
     * boundary line, a Content-Disposition with the key as its name, text/plain and 8bit headers,
     * a blank line, then the value and a line end. Keys and values are inserted as they are, and
     * an empty map writes nothing.
     */
    private void writeFormFields(Map<String, String> formDatas,
                                 DataOutputStream outputStream) throws IOException {
        StringBuilder sb = new StringBuilder();

        for (Map.Entry<String, String> field : formDatas.entrySet()) {
            sb.append(PREFIX);
            sb.append(boundary);
            sb.append(LINE_END);

            sb.append("Content-Disposition: form-data; name=\"").append(
                    field.getKey()).append("\"").append(LINE_END);
            sb.append("Content-Type: text/plain; charset=").append(HttpConnector.ENCODING_UTF8)
                    .append(LINE_END);

            sb.append("Content-Transfer-Encoding: 8bit").append(LINE_END);
            sb.append(LINE_END);

            sb.append(field.getValue());
            sb.append(LINE_END);
        }

        outputStream.write(sb.toString().getBytes(HttpConnector.ENCODING_UTF8));
    }

    /**
     * Sends the file as a part named fileKey, carrying its file name. A missing or empty file has
     * length 0 and adds no part at all.
     */
    private void writeFilePart(String fileKey, String filePath,
                               DataOutputStream outputStream) throws IOException {
        File file = new File(filePath);

        byte[] imgData = null;

        if (file.length() > MAX_IMAGE_BYTES) {
            // Quality scales with how far the file is over the limit: a 3 MiB file gives 1.5/3 ×
            // 100 = 50, and a 6 MiB file gives 25.
            int quality = (int) ((MAX_IMAGE_BYTES / file.length()) * 100);
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            Bitmap imgBitMap = BitmapFactory.decodeFile(filePath);
            // A file that does not decode as a bitmap leaves imgData null and is sent with its raw
            // bytes below.
            if (imgBitMap != null) {
                imgBitMap.compress(Bitmap.CompressFormat.JPEG, quality, bos);
                imgData = bos.toByteArray();
            }
            // recycle frees the bitmap's pixel memory right away instead of waiting for garbage
            // collection.
            if (imgBitMap != null && !imgBitMap.isRecycled()) {
                imgBitMap.recycle();
                imgBitMap = null;
            }

            bos.close();
        }

        if (file.length() > 0) {

            StringBuilder sb = new StringBuilder();
            sb.append(PREFIX);
            sb.append(boundary);
            sb.append(LINE_END);
            /**
             * 这里重点注意： name里面的值为服务器端需要key 只有这个key 才可以得到对应的文件
             * filename是文件的名字，包含后缀名的 比如:abc.png
             */
            sb.append("Content-Disposition: form-data; name=\"").append(fileKey)
                    .append("\"; filename=\"").append(file.getName())
                    .append("\"").append(LINE_END);

            sb.append("Content-Type: application/octet-stream; charset=")
                    .append(HttpConnector.ENCODING_UTF8).append(LINE_END);

            sb.append(LINE_END);

            // The headers go out as UTF-8, so a file name outside ASCII keeps its characters.
            outputStream.write(sb.toString().getBytes(HttpConnector.ENCODING_UTF8));

            byte[] bs = new byte[1024];
            int len = 0;

            // The part keeps the original file name and octet-stream type even when re-encoded
            // JPEG bytes are sent.
            if (imgData != null && imgData.length > 0) {
                outputStream.write(imgData, 0, imgData.length);
            } else {
                try (InputStream in = new FileInputStream(filePath)) {
                    while ((len = in.read(bs)) != -1) {
                        outputStream.write(bs, 0, len);
                    }
                }
            }

            // Ends the part's data; the next boundary line follows directly.
            outputStream.writeBytes(LINE_END);
        }
    }
}
