/*
 * Exercises ApiExecutor against a local JDK HttpServer on port 8086 that echoes each request's
 * method, path with query, and body. The execute helper builds a call, runs the executor and idles
 * the main looper until a callback fills result. The tests pin several behaviours: how URLs land
 * under /api/, how fields are encoded, that an error status still reaches onResponse, and that a
 * refused connection reaches onError. The multipart test needs no server and checks only the
 * entity's byte count.
 */
package com.evnoren.krishisewa.network.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.evnoren.krishisewa.TestSupport;
import com.evnoren.krishisewa.utils.upload.ProgressMultipartEntity;
import com.sun.net.httpserver.HttpServer;

import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.Collections;
import java.util.Map;
import java.util.TreeMap;
import java.util.stream.Collectors;

@RunWith(RobolectricTestRunner.class)
public class ApiExecutorTest {

    private HttpServer server;
    private String result;

    /** A server on api_base_url's port that replies with what it received: POST 201, GET 404. */
    @Before
    public void startServer() throws Exception {
        // The backend that TestSupport runs is stopped first, leaving port 8086 to this echo
        // server.
        TestSupport.stopBackend();
        server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("localhost"), 8086), 0);
        server.createContext("/api/", exchange -> {
            // Body lines are joined with no separator, so a form body echoes as one encoded line.
            // A GET's empty body leaves a trailing space after the path.
            String body = new BufferedReader(new InputStreamReader(exchange.getRequestBody(), "UTF-8"))
                    .lines().collect(Collectors.joining());
            byte[] reply = (exchange.getRequestMethod() + " " + exchange.getRequestURI() + " " + body).getBytes("UTF-8");
            exchange.sendResponseHeaders("POST".equals(exchange.getRequestMethod()) ? 201 : 404, reply.length);
            exchange.getResponseBody().write(reply);
            exchange.close();
        });
        server.start();
    }

    @After
    public void stopServer() {
        if (server != null) {
            server.stop(0);
        }
    }

    /** Executes and idles the main looper until the callback has run. */
    private String execute(String url, Map<String, String> params, ApiExecutor.HttpMethod method) throws Exception {
        // The ABOUT call is used here only to hold the callback. The URL and fields sent come from
        // requestParams below.
        ApiCall call = ApiRequestFactory.create(RuntimeEnvironment.getApplication(), ApiRequestFactory.ApiEndpoint.ABOUT);
        call.setCallback(new ApiCallback() {
            @Override
            public void onResponse(int statusCode, String body) {
                // " OFF MAIN" is appended when the callback runs on another thread, so an exact
                // match in the tests also proves delivery on the main thread.
                result = statusCode + " " + body + (Looper.myLooper() == Looper.getMainLooper() ? "" : " OFF MAIN");
            }

            @Override
            public void onError(int errorCode) {
                result = "error " + errorCode;
            }
        });
        RequestParams requestParams = new RequestParams();
        requestParams.setUrl(url);
        requestParams.setParams(params);
        new ApiExecutor(call, requestParams).execute(method);
        // Polls for up to ten seconds, idling the main looper each round so that callbacks posted
        // to it run. On timeout, result stays null and the assertion fails.
        for (long end = System.currentTimeMillis() + 10000; result == null && System.currentTimeMillis() < end; ) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        return result;
    }

    @Test
    public void postSendsFormFieldsToBaseUrlAndReplyReachesOnResponseOnMainThread() throws Exception {
        Map<String, String> fields = new TreeMap<>();
        fields.put("name", "Ram Bahadur");
        fields.put("u_mobile", "9801");
        // TreeMap fixes the field order, and the space is encoded as a plus. The host in the URL
        // is dropped, so the echo server sees only the /api/x/y path.
        assertEquals("201 POST /api/x/y name=Ram+Bahadur&u_mobile=9801",
                execute("https://host.example/api/x/y", fields, ApiExecutor.HttpMethod.POST));
    }

    @Test
    public void getSendsQueryToBaseUrlAndErrorReplyStillReachesOnResponse() throws Exception {
        // The relative "x/y" is joined under /api/, and the field goes into the query as q=a+b.
        // The server answers 404, which must still arrive through onResponse.
        assertEquals("404 GET /api/x/y?q=a+b ",
                execute("x/y", Collections.singletonMap("q", "a b"), ApiExecutor.HttpMethod.GET));
    }

    @Test
    public void refusedConnectionReachesOnError() throws Exception {
        server.stop(0);
        server = null;
        assertEquals("error -1", execute("x/y", null, ApiExecutor.HttpMethod.POST));
    }

    @Test
    public void multipartUploadReportsBytesWrittenToListener() throws Exception {
        File file = File.createTempFile("photo", ".jpg");
        try (FileOutputStream out = new FileOutputStream(file)) {
            // 5000 bytes of file plus a string part. Boundaries and part headers add bytes, so the
            // total written must exceed 5000.
            out.write(new byte[5000]);
        }
        final long[] reported = new long[1];
        // A one-element array lets the lambda store the count. The last value it receives must
        // equal the whole size written.
        ProgressMultipartEntity entity = new ProgressMultipartEntity(num -> reported[0] = num);
        entity.addPart("u_image", new FileBody(file));
        entity.addPart("token", new StringBody("abc"));
        ByteArrayOutputStream written = new ByteArrayOutputStream();
        entity.writeTo(written);
        assertTrue(written.size() > 5000);
        assertEquals(written.size(), reported[0]);
    }
}
