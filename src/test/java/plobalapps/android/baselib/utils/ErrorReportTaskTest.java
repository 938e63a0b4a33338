/*
 * Runs a local HttpServer as the backend and points Backend at it through a system property. It
 * then checks that ErrorReportTask, ExceptionLog and ErrorReporter each post a JSON error report
 * there. The handler records the method, path, body and X-App-Key header of each request in a
 * queue, then holds its reply until the answer latch opens. A caller that waited for the response
 * would therefore fail the two-second check. setUp loads app details with id test-app and key
 * key-1, which must show up in the path and header. stopBackend opens the latch, blanks the app
 * details and clears the property.
 */
package plobalapps.android.baselib.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import plobalapps.android.baselib.network.Backend;

/** An error report goes, off the main thread, to the app-config backend's errors endpoint of the app. */
@RunWith(RobolectricTestRunner.class)
public class ErrorReportTaskTest {

    private HttpServer server;
    /**
     * Four slots are enough for the two reports a test sends; add throws once the queue is full.
     */
    private final BlockingQueue<String[]> received = new ArrayBlockingQueue<>(4);
    /** The backend answers only once the test lets it, so a blocking execute() would show. */
    private final CountDownLatch answer = new CountDownLatch(1);

    @Before
    public void startBackend() throws Exception {
        // Port 0 lets the system choose a free port, which is read back when the backend address
        // is built.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            String body = read(exchange.getRequestBody());
            // The request is recorded before the handler waits, so the test can inspect it while
            // the reply is still held back.
            received.add(new String[]{exchange.getRequestMethod(), exchange.getRequestURI().getPath(), body,
                    exchange.getRequestHeaders().getFirst("X-App-Key")});
            try {
                // The wait is capped at 5 seconds, so a handler never hangs if a test does not
                // open the latch.
                answer.await(5, TimeUnit.SECONDS);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            byte[] reply = "{\"status\":200,\"error\":0}".getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, reply.length);
            exchange.getResponseBody().write(reply);
            exchange.close();
        });
        server.start();
        System.setProperty(Backend.PROPERTY, "http://127.0.0.1:" + server.getAddress().getPort());
        AppConfig.loadAppDetails(RuntimeEnvironment.getApplication(), new JSONObject("{'app':{'app_id':'test-app','app_key':'key-1'}}"));
    }

    @After
    public void stopBackend() throws Exception {
        // The latch is opened first so any held handler can reply before the server stops.
        answer.countDown();
        // The id and key are blanked so later tests do not post under test-app.
        AppConfig.loadAppDetails(null, new JSONObject("{'app':{'app_id':'','app_key':''}}"));
        System.clearProperty(Backend.PROPERTY);
        server.stop(0);
    }

    private static String read(InputStream in) throws java.io.IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        // Reads until read returns -1 at the end of the body.
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return out.toString("UTF-8");
    }

    @Test
    public void theReportIsPostedToTheErrorsEndpointOfTheAppWithoutBlockingTheCaller() throws Exception {
        long start = System.nanoTime();
        new ErrorReportTask(RuntimeEnvironment.getApplication(), new IllegalStateException("cart is gone"),
                ErrorTags.PRIMARY_TAG, ErrorTags.SECONDARY_TAG, "CartFragment").execute();
        // The time is taken right after execute, while the backend is still withholding its reply,
        // so it must stay under 2 seconds.
        assertTrue("execute() waited for the backend", System.nanoTime() - start < TimeUnit.SECONDS.toNanos(2));

        // The report arrives from another thread, so the test waits up to 10 seconds for it.
        String[] request = received.poll(10, TimeUnit.SECONDS);
        // The latch opens only after the request has arrived, so the handler can now reply.
        answer.countDown();
        assertNotNull("no report arrived", request);
        assertEquals("POST", request[0]);
        assertEquals("/appconfig.example/api/v1/apps/test-app/errors", request[1]);
        assertEquals("key-1", request[3]);
        JSONObject report = new JSONObject(request[2]);
        assertEquals("test-app", report.getString("app_id"));
        assertEquals(ErrorTags.PRIMARY_TAG, report.getString("primary_tag"));
        assertEquals(ErrorTags.SECONDARY_TAG, report.getString("secondary_tag"));
        assertEquals("CartFragment", report.getString("screen"));
        assertEquals("java.lang.IllegalStateException", report.getString("exception"));
        assertEquals("cart is gone", report.getString("message"));
        // The exception was created in this test, so its stack trace names this class.
        assertTrue(report.getString("stack_trace").contains("ErrorReportTaskTest"));
    }

    @Test
    public void theOtherNamesSendTheSameReport() throws Exception {
        // The latch opens up front so both requests are answered at once.
        answer.countDown();
        new plobalapps.android.baselib.helper.ExceptionLog(RuntimeEnvironment.getApplication(), new RuntimeException("x"),
                ErrorTags.appId, ErrorTags.extraInfo, "Checkout").execute();
        new plobalapps.android.baselib.b.ErrorReporter(RuntimeEnvironment.getApplication(), new RuntimeException("y"),
                ErrorTags.APP_ID, ErrorTags.APP_NAME, "Product").execute(new String[0]);

        String[] first = received.poll(10, TimeUnit.SECONDS);
        String[] second = received.poll(10, TimeUnit.SECONDS);
        assertNotNull(first);
        assertNotNull(second);
        // Both requests are held to the same suffix, so the order they arrive in does not matter.
        assertTrue(first[1].endsWith("/apps/test-app/errors"));
        assertTrue(second[1].endsWith("/apps/test-app/errors"));
    }
}
