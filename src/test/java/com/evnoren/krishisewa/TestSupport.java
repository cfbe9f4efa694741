/*
 * Keeps at most one HTTP server on the api_base_url port at a time: either the BackendServer from
 * backend() or a handler-driven server from serve(), each stopping the other before it binds.
 * Helpers talk to that server directly over HttpURLConnection to set up state, and store the
 * results in SessionPrefs so a screen starts from them. Test code runs on the main looper under
 * Robolectric, so waits must idle the looper themselves for posted callbacks to run.
 */
package com.evnoren.krishisewa;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evnoren.krishisewa.utils.SessionPrefs;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

import backend.BackendServer;

/**
 * Shared by the tests and the start runner: the stub backend on the port of api_base_url, a wait
 * that drives the main looper while requests run, and what a user would do outside the screen
 * under test (read the SMS, sign up through the backend, open the next activity).
 */
public final class TestSupport {

    /**
     * Changed only inside synchronized methods or by the private stop helper they call; at most
     * one of the two is non-null.
     */
    private static BackendServer server;
    private static com.sun.net.httpserver.HttpServer testServer;
    /**
     * Seeded from the clock modulo 100000 so that separate runs tend to start at different
     * numbers; every call advances it by one.
     */
    private static final AtomicInteger mobiles = new AtomicInteger((int) (System.nanoTime() % 100000));

    private TestSupport() {
    }

    public static Context context() {
        return RuntimeEnvironment.getApplication();
    }

    public static synchronized BackendServer backend() {
        if (server == null) {
            // A server started by serve holds the shared port, so it is stopped before
            // BackendServer binds.
            stopTestServer();
            server = BackendServer.start(backendPort());
        }
        return server;
    }

    /** Stops the stub backend if it runs, freeing its port for a test's own server; backend() starts it anew. */
    public static synchronized void stopBackend() {
        if (server != null) {
            server.stop();
            server = null;
        }
    }

    /** Stops the stub backend and answers each request on its port with this handler; backend() starts the stub anew. */
    public static synchronized void serve(com.sun.net.httpserver.HttpHandler handler) throws java.io.IOException {
        // Both servers are stopped first because they share the port. The new server binds to
        // localhost only.
        stopBackend();
        stopTestServer();
        testServer = com.sun.net.httpserver.HttpServer.create(
                new java.net.InetSocketAddress(java.net.InetAddress.getByName("localhost"), backendPort()), 0);
        testServer.createContext("/", handler);
        testServer.start();
    }

    /** Answers each request with this status and an empty body, as a failing server would. */
    public static void serveEmptyReplies(int status) throws java.io.IOException {
        serve(exchange -> {
            // A length of -1 tells HttpServer there is no body, so the client sees this status
            // with an empty reply.
            exchange.sendResponseHeaders(status, -1);
            exchange.close();
        });
    }

    private static void stopTestServer() {
        if (testServer != null) {
            testServer.stop(0);
            testServer = null;
        }
    }

    private static int backendPort() {
        // Taken from the explicit port in the URL; URI.getPort returns -1 when api_base_url names
        // none.
        return java.net.URI.create(context().getString(R.string.api_base_url)).getPort();
    }

    /** Drives the main looper until the condition holds, failing after ten seconds. */
    public static void waitUntil(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            // Idles before the first check, so callbacks already posted run before the condition
            // is read.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + what);
            }
            try {
                // The wall-clock sleep gives worker threads time to finish, since idling the
                // looper does not wait for them.
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** A mobile number no other test has used in this run. */
    public static String newMobile() {
        // Example: a counter value of 4217 gives "9800004217".
        return "98" + String.format("%08d", mobiles.incrementAndGet());
    }

    /** Posts form fields (name, value, name, value...) straight to the backend. */
    public static JSONObject post(String path, String... fields) throws Exception {
        // Makes sure BackendServer is running, which also removes any handler set by serve().
        backend();
        StringBuilder body = new StringBuilder();
        // Fields come as name, value pairs and must have an even count. Only the values are
        // URL-encoded, so names must already be form-safe.
        for (int i = 0; i < fields.length; i += 2) {
            body.append(i == 0 ? "" : "&").append(fields[i]).append('=')
                    .append(URLEncoder.encode(fields[i + 1], "UTF-8"));
        }
        // No request method is set here; setDoOutput(true) makes HttpURLConnection send a POST.
        HttpURLConnection c = (HttpURLConnection) new URL(context().getString(R.string.api_base_url) + path).openConnection();
        c.setDoOutput(true);
        try (OutputStream out = c.getOutputStream()) {
            out.write(body.toString().getBytes("UTF-8"));
        }
        // Error statuses are read too, so a failure reply's JSON reaches the caller. A body that
        // is not JSON throws from the JSONObject constructor.
        InputStream in = c.getResponseCode() < 400 ? c.getInputStream() : c.getErrorStream();
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        for (int n; (n = in.read(buf)) > 0; ) {
            bytes.write(buf, 0, n);
        }
        return new JSONObject(bytes.toString("UTF-8"));
    }

    /** Signs a user up and activates it with the SMS code, as the sign-up screens would. */
    public static String activeUser(String password) throws Exception {
        // Three backend steps: register, request the activation SMS, then activate with the code
        // the server recorded for this number.
        String mobile = newMobile();
        post("user/uregister", "u_pass", password, "u_cname", "Ram Thapa", "u_mobile", mobile,
                "u_mail", "ram@example.com", "u_district", "1", "u_municipality", "Bharatpur",
                "u_province", "3", "u_ward_no", "4", "u_address", "Chitwan", "u_lang", "1");
        post("user/smsactivate", "reg_no", mobile);
        // lastSms returns the code the backend kept for this mobile, which is what the user would
        // read from the SMS.
        post("user/activation", "reg_no", mobile, "sms_key", backend().lastSms(mobile));
        return mobile;
    }

    /** Leaves the app logged in as a new user, in English, as the login screen would. */
    public static String loggedIn() throws Exception {
        String mobile = activeUser("secret1");
        // The reply must carry a token, or getString throws before anything is saved.
        JSONObject reply = post("user/login", "username", mobile, "password", "secret1",
                "deviceid", "", "lang_type", "1");
        SessionPrefs.saveLanguage(context(), true, "en", "1");
        SessionPrefs.setToken(context(), reply.getString("token"));
        SessionPrefs.setLoggedIn(context(), true);
        SessionPrefs.saveCredentials(context(), mobile, "secret1");
        return mobile;
    }

    /** The intent of the next activity the app started, or null. */
    public static Intent nextStarted() {
        // Each call removes and returns the oldest started intent that has not been read yet.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /** Opens the activity an intent names, as the system would. */
    @SuppressWarnings("unchecked")
    public static Activity open(Intent intent) throws ClassNotFoundException {
        // The intent must name an explicit component. setup takes the activity through creation
        // and resume until it is visible.
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** The texts of the visible TextViews (buttons and fields included) under a view. */
    public static List<String> texts(View view) {
        List<String> out = new ArrayList<>();
        // A view that is not VISIBLE hides its whole subtree, so none of its children are visited.
        if (view.getVisibility() != View.VISIBLE) {
            return out;
        }
        // Buttons and edit fields are TextViews too. The walk is depth-first, with a parent's text
        // before its children's.
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            if (text != null && text.length() > 0) {
                out.add(text.toString());
            }
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                out.addAll(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return out;
    }

    /** A small real PNG picture in a new file, as a phone's gallery would hold. */
    public static java.io.File picture() throws Exception {
        // Created in the system temp directory; nothing here deletes it.
        java.io.File file = java.io.File.createTempFile("leaf", ".png");
        // A 40×30 RGB image with one pixel set, so the file is a valid PNG with content.
        java.awt.image.BufferedImage image = new java.awt.image.BufferedImage(40, 30, java.awt.image.BufferedImage.TYPE_INT_RGB);
        image.setRGB(5, 5, 0x2e7d32);
        javax.imageio.ImageIO.write(image, "png", file);
        return file;
    }

    /** Reports a problem for the logged-in user as the report screens do (multipart crop/problem). */
    public static JSONObject postProblem(java.io.File picture, String... fields) throws Exception {
        backend();
        // A plain multipart entity without progress reporting. The token comes from SessionPrefs,
        // so loggedIn should run first.
        org.apache.http.entity.mime.MultipartEntity entity = new org.apache.http.entity.mime.MultipartEntity();
        if (picture != null) {
            entity.addPart("probimg[]", new org.apache.http.entity.mime.content.FileBody(picture));
        }
        entity.addPart("token", new org.apache.http.entity.mime.content.StringBody(SessionPrefs.getToken(context())));
        for (int i = 0; i < fields.length; i += 2) {
            entity.addPart(fields[i], new org.apache.http.entity.mime.content.StringBody(fields[i + 1]));
        }
        HttpURLConnection c = (HttpURLConnection) new URL(context().getString(R.string.api_base_url) + "crop/problem").openConnection();
        c.setDoOutput(true);
        // The multipart boundary is part of the entity's content type, so this header must come
        // from the entity for the parts to be split correctly.
        c.setRequestProperty("Content-Type", entity.getContentType().getValue());
        try (OutputStream out = c.getOutputStream()) {
            entity.writeTo(out);
        }
        // The \A delimiter makes next() return the whole body at once. Only the success stream is
        // read, so an error status throws an IOException here.
        return new JSONObject(new java.util.Scanner(c.getInputStream(), "UTF-8").useDelimiter("\\A").next());
    }
}
