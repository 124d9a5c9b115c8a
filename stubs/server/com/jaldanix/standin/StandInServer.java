// Stand-in for the vendor's servers, which cannot be had here: the passport (sign-in) API, the pay
// (billing) API and the static file host. Test code only: stubs/hosts points their host names at
// 127.0.0.1, and this serves HTTPS on 127.0.0.1:443 (key target/standin.p12) and HTTP on :80.
// Everything is kept in memory and worked out from what the client sends; every order stays unpaid
// unless a test calls markPaid.
package com.jaldanix.standin;

import com.google.gson.Gson;
import com.jaldanix.pay.util.StreamUtils;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.UUID;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class StandInServer {

    private static final String STATIC_HOST = "static.sdk-host.example";
    private static final String STORE_PASSWORD = "changeit";
    private static final String JSON = "application/json;charset=UTF-8";

    private static boolean started;
    private static final SecureRandom random = new SecureRandom();
    private static final Gson gson = new Gson();

    private static class Account {
        long userId;
        String nickname, email, mobile, avatar, password;
        int sex;
        boolean guest;
        final LinkedHashMap<String, Long> apps = new LinkedHashMap<String, Long>();
    }

    private static class Order {
        long orderId, userId, createTime;
        String appOrder, desc;
        int amount, payStatus, chargeStatus;
    }

    private static class Upload {
        byte[] data;
        long time;
    }

    private static final Map<Long, Account> accounts = new LinkedHashMap<Long, Account>();
    private static final Map<String, Long> tokens = new HashMap<String, Long>();
    private static final Map<String, Long> guestsByDevice = new HashMap<String, Long>();
    private static final Map<String, String> smsCodes = new HashMap<String, String>();
    private static final Map<String, Upload> uploads = new HashMap<String, Upload>();
    private static final List<Order> orders = new ArrayList<Order>();
    private static long nextUserId = 10001;
    private static long nextOrderId = 1;

    /** Starts both servers once per JVM; a later call finds them running and returns. */
    public static synchronized void start() {
        if (started) {
            return;
        }
        try {
            KeyStore keyStore = KeyStore.getInstance("PKCS12");
            try (InputStream in = new FileInputStream(System.getProperty("javax.net.ssl.trustStore"))) {
                keyStore.load(in, STORE_PASSWORD.toCharArray());
            }
            KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            kmf.init(keyStore, STORE_PASSWORD.toCharArray());
            SSLContext ssl = SSLContext.getInstance("TLS");
            ssl.init(kmf.getKeyManagers(), null, null);

            HttpsServer https = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
            https.setHttpsConfigurator(new HttpsConfigurator(ssl));
            HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
            final HttpServer[] servers = {https, http};
            for (HttpServer server : servers) {
                server.createContext("/api/", PASSPORT);
                server.createContext("/order/", PAY);
                server.createContext("/", STATIC);
                server.setExecutor(Executors.newCachedThreadPool(new ThreadFactory() {
                    @Override
                    public Thread newThread(Runnable r) {
                        Thread t = new Thread(r, "stand-in server");
                        t.setDaemon(true);
                        return t;
                    }
                }));
            }
            // Started from a daemon thread, the servers' own threads are daemons too and let the JVM end.
            Thread starter = new Thread() {
                @Override
                public void run() {
                    for (HttpServer server : servers) {
                        server.start();
                    }
                }
            };
            starter.setDaemon(true);
            starter.start();
            starter.join();
            started = true;
        } catch (Exception e) {
            throw new IllegalStateException("stand-in servers could not start on 127.0.0.1:443 and :80", e);
        }
    }

    /** The last code sent by SMS (or mail) to this destination, or null. */
    public static synchronized String lastSmsCode(String dest) {
        return smsCodes.get(dest);
    }

    /** For tests only: marks an order paid and charged. Nothing else ever sets an order paid. */
    public static synchronized boolean markPaid(long orderId) {
        for (Order o : orders) {
            if (o.orderId == orderId) {
                o.payStatus = 1;
                o.chargeStatus = 1;
                return true;
            }
        }
        return false;
    }

    // ---------------------------------------------------------------- passport

    private static final HttpHandler PASSPORT = new HttpHandler() {
        @Override
        public void handle(HttpExchange ex) throws IOException {
            String path = ex.getRequestURI().getPath().substring("/api".length());
            byte[] body = StreamUtils.toByteArray(ex.getRequestBody());
            String type = ex.getRequestHeaders().getFirst("Content-Type");
            String auth = ex.getRequestHeaders().getFirst("Authorization");
            Map<String, String> p = type != null && type.startsWith("multipart/")
                    ? new HashMap<String, String>() : form(ex.getRequestURI().getRawQuery(), body);
            String answer;
            synchronized (StandInServer.class) {
                answer = passport(path, auth, p, body, type);
            }
            reply(ex, JSON, answer);
        }
    };

    private static String passport(String path, String auth, Map<String, String> p, byte[] body, String type) {
        if (path.startsWith("/acc/")) {
            String appId = basicAppId(auth);
            if (appId == null) {
                return fail("app id and key required");
            }
            if (path.equals("/acc/guest")) {
                String device = p.get("device_id");
                if (isEmpty(device)) {
                    return fail("device_id required");
                }
                Long id = guestsByDevice.get(device);
                Account a;
                if (id != null) {
                    a = accounts.get(id);
                    if (!a.guest) {
                        return envelope(3005, "this guest account was upgraded", "{\"email\":" + q(a.email) + "}");
                    }
                } else {
                    a = newAccount(true);
                    a.nickname = "guest" + a.userId;
                    guestsByDevice.put(device, a.userId);
                }
                return tokenResult(a, appId);
            } else if (path.equals("/acc/login")) {
                Account a = findByLogin(p.get("login"));
                if (a == null || a.password == null || !a.password.equals(p.get("password"))) {
                    return fail("wrong account or password");
                }
                return tokenResult(a, appId);
            } else if (path.equals("/acc/register")) {
                String email = p.get("email");
                if (isEmpty(email) || isEmpty(p.get("password"))) {
                    return fail("email and password required");
                }
                if (findByLogin(email) != null) {
                    return fail("e-mail already registered");
                }
                Account a = newAccount(false);
                a.email = email;
                a.nickname = email;
                a.password = p.get("password");
                return tokenResult(a, appId);
            } else if (path.equals("/acc/find_pwd")) {
                String dest = p.get("dest");
                if (findByLogin(dest) == null) {
                    return fail("no account for " + dest);
                }
                sendSms(dest);
                return ok("null");
            } else if (path.equals("/acc/check_code")) {
                return codeMatches(p.get("dest"), p.get("code")) ? ok("null") : fail("wrong code");
            } else if (path.equals("/acc/reset_pwd")) {
                String dest = p.get("dest");
                Account a = findByLogin(dest);
                if (a == null || !codeMatches(dest, p.get("code"))) {
                    return fail("wrong code");
                }
                if (isEmpty(p.get("password"))) {
                    return fail("password required");
                }
                a.password = p.get("password");
                smsCodes.remove(dest);
                return tokenResult(a, appId);
            } else if (path.equals("/acc/strategy_url")) {
                return ok(q("http://" + STATIC_HOST + "/strategy/index.html"));
            }
            return null;
        }
        if (!path.startsWith("/user/")) {
            return null;
        }
        String token = bearerToken(auth);
        Account a = accounts.get(tokens.get(token));
        if (a == null) {
            return "tokenError";
        }
        if (path.equals("/user/me")) {
            return ok("{\"userId\":" + a.userId + ",\"nickname\":" + q(a.nickname) + ",\"email\":" + q(a.email)
                    + ",\"mobile\":" + q(a.mobile) + ",\"avatar\":" + q(a.avatar) + ",\"sex\":" + a.sex
                    + ",\"isGuest\":" + a.guest + "}");
        } else if (path.equals("/user/guest2user")) {
            String email = p.get("email");
            if (!a.guest) {
                return fail("not a guest account");
            }
            if (isEmpty(email) || isEmpty(p.get("password"))) {
                return fail("email and password required");
            }
            if (findByLogin(email) != null) {
                return fail("e-mail already registered");
            }
            a.email = email;
            a.password = p.get("password");
            a.guest = false;
            return ok("null");
        } else if (path.equals("/user/my_apps")) {
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssXXX", Locale.US);
            List<String> apps = new ArrayList<String>();
            for (Map.Entry<String, Long> e : a.apps.entrySet()) {
                apps.add(0, "{\"client\":{\"name\":" + q(e.getKey()) + ",\"iconUrl\":" + q("https://" + STATIC_HOST + "/icons/game.png")
                        + "},\"time\":" + q(format.format(new Date(e.getValue()))) + "}");
            }
            return ok("[" + String.join(",", apps) + "]");
        } else if (path.equals("/user/upd_nickname")) {
            if (isEmpty(p.get("nickname"))) {
                return fail("nickname required");
            }
            a.nickname = p.get("nickname");
            return ok("null");
        } else if (path.equals("/user/change_pwd")) {
            if (a.password == null || !a.password.equals(p.get("old_password"))) {
                return fail("wrong old password");
            }
            if (isEmpty(p.get("password"))) {
                return fail("password required");
            }
            a.password = p.get("password");
            tokens.remove(token);
            return ok("{\"token\":" + q(issueToken(a)) + "}");
        } else if (path.equals("/user/upd_avatar")) {
            String[] name = new String[1];
            byte[] file = filePart(body, type, "file", name);
            if (file == null) {
                return fail("file required");
            }
            int dot = name[0] == null ? -1 : name[0].lastIndexOf('.');
            String path2 = "/avatar/" + a.userId + "-" + (uploads.size() + 1) + (dot < 0 ? "" : name[0].substring(dot));
            Upload u = new Upload();
            u.data = file;
            u.time = System.currentTimeMillis();
            uploads.put(path2, u);
            a.avatar = "https://" + STATIC_HOST + path2;
            return ok(q(a.avatar));
        } else if (path.equals("/user/send_bind_sms")) {
            String mobile = p.get("mobile");
            if (isEmpty(mobile)) {
                return fail("mobile required");
            }
            Account owner = findByLogin(mobile);
            if (owner != null && owner != a) {
                return fail("mobile already bound to another account");
            }
            sendSms(mobile);
            return ok("null");
        } else if (path.equals("/user/bind_mobile")) {
            String mobile = p.get("mobile");
            if (!codeMatches(mobile, p.get("code"))) {
                return fail("wrong code");
            }
            a.mobile = mobile;
            smsCodes.remove(mobile);
            return ok("null");
        } else if (path.equals("/user/send_check_user_mobile_sms")) {
            if (isEmpty(a.mobile)) {
                return fail("no mobile bound");
            }
            sendSms(a.mobile);
            return ok("null");
        } else if (path.equals("/user/check_user_mobile_code")) {
            if (isEmpty(a.mobile) || !codeMatches(a.mobile, p.get("code"))) {
                return fail("wrong code");
            }
            smsCodes.remove(a.mobile);
            return ok("null");
        }
        return null;
    }

    private static Account newAccount(boolean guest) {
        Account a = new Account();
        a.userId = nextUserId++;
        a.guest = guest;
        accounts.put(a.userId, a);
        return a;
    }

    private static Account findByLogin(String login) {
        if (isEmpty(login)) {
            return null;
        }
        for (Account a : accounts.values()) {
            if (login.equalsIgnoreCase(a.email) || login.equals(a.mobile)) {
                return a;
            }
        }
        return null;
    }

    private static String issueToken(Account a) {
        String token = UUID.randomUUID().toString().replace("-", "");
        tokens.put(token, a.userId);
        return token;
    }

    /** A sign-in through an app: remembers the app and the time for /user/my_apps. */
    private static String tokenResult(Account a, String appId) {
        a.apps.remove(appId);
        a.apps.put(appId, System.currentTimeMillis());
        return ok("{\"token\":" + q(issueToken(a)) + "}");
    }

    private static void sendSms(String dest) {
        String code = String.format(Locale.US, "%06d", random.nextInt(1000000));
        smsCodes.put(dest, code);
        System.out.println("SMS to " + dest + ": " + code);
    }

    private static boolean codeMatches(String dest, String code) {
        return code != null && code.equals(smsCodes.get(dest));
    }

    private static String basicAppId(String auth) {
        if (auth == null || !auth.startsWith("Basic ")) {
            return null;
        }
        String pair = new String(Base64.getDecoder().decode(auth.substring(6).trim()), StandardCharsets.UTF_8);
        int colon = pair.indexOf(':');
        if (colon <= 0 || colon == pair.length() - 1) {
            return null;
        }
        return pair.substring(0, colon);
    }

    private static String bearerToken(String auth) {
        return auth != null && auth.startsWith("Bearer ") ? auth.substring(7).trim() : null;
    }

    // ---------------------------------------------------------------- pay

    private static final HttpHandler PAY = new HttpHandler() {
        @Override
        public void handle(HttpExchange ex) throws IOException {
            String path = ex.getRequestURI().getPath();
            Map<String, String> p = form(ex.getRequestURI().getRawQuery(), StreamUtils.toByteArray(ex.getRequestBody()));
            String answer;
            String type = JSON;
            synchronized (StandInServer.class) {
                Long id = tokens.get(p.get("token"));
                Account a = id != null && String.valueOf(id).equals(p.get("userId")) ? accounts.get(id) : null;
                if (path.equals("/order/paypage.do")) {
                    type = "text/html;charset=UTF-8";
                    answer = payPage(a, p.get("orderId"));
                } else if (a == null && (path.equals("/order/pay.do") || path.equals("/order/list.do"))) {
                    answer = envelope(10004, "token invalid", "null");
                } else if (path.equals("/order/pay.do")) {
                    answer = createOrder(a, p);
                } else if (path.equals("/order/list.do")) {
                    answer = listOrders(a, p);
                } else {
                    answer = null;
                }
            }
            reply(ex, type, answer);
        }
    };

    private static String createOrder(Account a, Map<String, String> p) {
        Order o = new Order();
        o.amount = Integer.parseInt(p.get("amount"));
        if (isEmpty(p.get("appOrder"))) {
            return fail("appOrder required");
        }
        o.orderId = nextOrderId++;
        o.userId = a.userId;
        o.appOrder = p.get("appOrder");
        o.desc = p.get("desc");
        o.createTime = System.currentTimeMillis();
        orders.add(o);
        return ok("{\"orderId\":" + o.orderId + "}");
    }

    private static String payPage(Account a, String orderId) {
        if (a == null) {
            return "<!DOCTYPE html><html><body><script>window.pay.callbackOnTokenInvalid();</script></body></html>";
        }
        for (Order o : orders) {
            if (String.valueOf(o.orderId).equals(orderId) && o.userId == a.userId) {
                String info = "out_trade_no=\"" + o.orderId + "\"&subject=\"" + (isEmpty(o.desc) ? o.appOrder : o.desc)
                        + "\"&total_fee=\"" + String.format(Locale.US, "%.2f", o.amount / 100.0) + "\"";
                return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>Order " + o.orderId + "</title></head>"
                        + "<body><script>window.pay.callAlipayPlugin(" + q(info) + ");</script></body></html>";
            }
        }
        return null;
    }

    private static String listOrders(Account a, Map<String, String> p) {
        int pageNo = Integer.parseInt(p.get("pageNo"));
        int pageSize = Integer.parseInt(p.get("pageSize"));
        List<Order> mine = new ArrayList<Order>();
        for (Order o : orders) {
            if (o.userId == a.userId) {
                mine.add(0, o);
            }
        }
        List<String> page = new ArrayList<String>();
        for (int i = Math.max(0, (pageNo - 1) * pageSize); i < mine.size() && page.size() < pageSize; i++) {
            Order o = mine.get(i);
            page.add("{\"appOrder\":" + q(o.appOrder) + ",\"createTime\":" + o.createTime + ",\"amount\":" + o.amount
                    + ",\"payStatus\":" + o.payStatus + ",\"chargeStatus\":" + o.chargeStatus + "}");
        }
        return ok("{\"total\":" + mine.size() + ",\"orders\":[" + String.join(",", page) + "]}");
    }

    // ---------------------------------------------------------------- static files

    private static final HttpHandler STATIC = new HttpHandler() {
        @Override
        public void handle(HttpExchange ex) throws IOException {
            String path = ex.getRequestURI().getPath();
            byte[] data = null;
            long modified = 0;
            synchronized (StandInServer.class) {
                Upload u = uploads.get(path);
                if (u != null) {
                    data = u.data;
                    modified = u.time;
                }
            }
            if (data == null) {
                File root = new File("stubs/static").getCanonicalFile();
                File file = new File(root, path).getCanonicalFile();
                if (file.isFile() && file.getPath().startsWith(root.getPath() + File.separator)) {
                    data = Files.readAllBytes(file.toPath());
                    modified = file.lastModified();
                }
            }
            if (data == null) {
                reply(ex, null, null);
                return;
            }
            // The client sends back the Last-Modified it was given.
            if (httpDate().format(new Date(modified)).equals(ex.getRequestHeaders().getFirst("If-Modified-Since"))) {
                send(ex, 304, null, null, modified);
                return;
            }
            String type = URLConnection.guessContentTypeFromName(path);
            send(ex, 200, type == null ? "application/octet-stream" : type, data, modified);
        }
    };

    // ---------------------------------------------------------------- helpers

    /** 200 with the answer, or 404 when there is none. */
    private static void reply(HttpExchange ex, String type, String answer) throws IOException {
        if (answer == null) {
            send(ex, 404, null, null, 0);
        } else {
            send(ex, 200, type, answer.getBytes(StandardCharsets.UTF_8), 0);
        }
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body, long modified) throws IOException {
        if (type != null) {
            ex.getResponseHeaders().set("Content-Type", type);
        }
        if (modified > 0) {
            ex.getResponseHeaders().set("Last-Modified", httpDate().format(new Date(modified)));
        }
        ex.sendResponseHeaders(status, body == null || body.length == 0 ? -1 : body.length);
        if (body != null && body.length > 0) {
            OutputStream out = ex.getResponseBody();
            out.write(body);
            out.close();
        }
        ex.close();
    }

    private static SimpleDateFormat httpDate() {
        SimpleDateFormat format = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss 'GMT'", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("GMT"));
        return format;
    }

    /** Parameters from the query string and a form-encoded body. */
    private static Map<String, String> form(String query, byte[] body) throws IOException {
        Map<String, String> params = new HashMap<String, String>();
        for (String part : ((query == null ? "" : query) + "&" + new String(body, StandardCharsets.UTF_8)).split("&")) {
            int eq = part.indexOf('=');
            if (eq > 0) {
                params.put(URLDecoder.decode(part.substring(0, eq), "UTF-8"), URLDecoder.decode(part.substring(eq + 1), "UTF-8"));
            }
        }
        return params;
    }

    /** The bytes of the multipart field named field; its file name goes to name[0]. */
    private static byte[] filePart(byte[] body, String type, String field, String[] name) {
        String boundary = type.substring(type.indexOf("boundary=") + 9).split(";")[0].trim().replace("\"", "");
        String text = new String(body, StandardCharsets.ISO_8859_1);
        String delimiter = "--" + boundary;
        int pos = text.indexOf(delimiter);
        while (pos >= 0 && !text.startsWith("--", pos + delimiter.length())) {
            int headEnd = text.indexOf("\r\n\r\n", pos);
            int next = headEnd < 0 ? -1 : text.indexOf("\r\n" + delimiter, headEnd + 4);
            if (next < 0) {
                return null;
            }
            String head = text.substring(pos, headEnd);
            if (head.contains("name=\"" + field + "\"")) {
                int f = head.indexOf("filename=\"");
                name[0] = f < 0 ? null : head.substring(f + 10, head.indexOf('"', f + 10));
                return Arrays.copyOfRange(body, headEnd + 4, next);
            }
            pos = next + 2;
        }
        return null;
    }

    private static String envelope(int code, String message, String resultJson) {
        return "{\"code\":" + code + ",\"message\":" + q(message) + ",\"result\":" + resultJson + "}";
    }

    private static String ok(String resultJson) {
        return envelope(0, "ok", resultJson);
    }

    private static String fail(String message) {
        return envelope(1, message, "null");
    }

    /** A JSON string (with <, > and & escaped, so it can stand in a script too), or null. */
    private static String q(String s) {
        return gson.toJson(s);
    }

    private static boolean isEmpty(String s) {
        return s == null || s.length() == 0;
    }
}
