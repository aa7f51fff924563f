package kd.ai.gai.flow.mock;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.jupiter.api.Test;

import kd.ai.gai.flow.script.Script;

class HttpMockTest {

    /**
     * As the assertions show, the second argument is appended to the query in form encoding, the
     * fourth argument becomes the Cookie header, and the fifth is sent as request headers.
     */
    private static final String GET = "HttpGet('iscmock://svc/a?b=1', {c: 'x y'}, 'UTF-8', {sid: 's1'}, {'X-Test': 't'})";

    @Test
    void stubServesTheThreadsScriptsUntilEnd() throws Exception {
        // These references carry values out of the worker thread, and they are read only after
        // join.
        AtomicReference<Object> result = new AtomicReference<>();
        AtomicReference<Throwable> after = new AtomicReference<>();
        AtomicReference<HttpMockRequest> seen = new AtomicReference<>();
        Thread t = new Thread(() -> {
            HttpMock.begin(req -> {
                seen.set(req);
                // The stub echoes the query string in its body and sets status 201, a token cookie
                // whose value has a space, and an X-Reply header.
                return new HttpMockResponse(201, ("got " + req.getQueryString()).getBytes(StandardCharsets.UTF_8),
                        Map.of("token", "a b"), Map.of("X-Reply", "r"));
            });
            result.set(Script.compile(GET).eval(new Object[0]));
            HttpMock.end();
            // end removes the stub from this thread, so the same script now fails with "Stub not
            // exists.".
            after.set(assertThrows(UnsupportedOperationException.class, () -> Script.compile(GET).eval(new Object[0])));
        });
        t.start();
        t.join();
        HttpMockRequest req = seen.get();
        assertEquals("GET", req.getMethod());
        // The parameter c is form-encoded, with the space turned into "+", and joined to the
        // existing query with "&".
        assertEquals("iscmock://svc/a?b=1&c=x+y", req.getUrl().toString());
        // The request URI is the host and path, without the scheme and the query.
        assertEquals("svc/a", req.getRequestURI());
        assertEquals("t", req.getHeader("X-Test"));
        assertEquals("sid=s1", req.getHeader("Cookie"));
        assertNull(req.getData());
        Map<?, ?> r = (Map<?, ?>)result.get();
        assertEquals(201, r.get("responseCode"));
        assertEquals("got b=1&c=x+y", r.get("result"));
        // The response cookie is form-encoded as well and is merged with the request's sid cookie.
        assertEquals("{sid=s1, token=a+b}", r.get("cookies").toString());
        // Header values in the result are lists, one element per value.
        assertEquals(List.of("r"), ((Map<?, ?>)r.get("headers")).get("X-Reply"));
        assertEquals("Stub not exists.", after.get().getMessage());
        // No stub on this thread either.
        assertThrows(UnsupportedOperationException.class, () -> Script.compile(GET).eval(new Object[0]));
    }

    /** The stub's headers are found by name in any letter case. */
    @Test
    void headerByName() throws Exception {
        // This stub is installed on the test thread itself, so the finally block must end it to
        // keep it from outliving the test.
        HttpMock.begin(req -> new HttpMockResponse(200, new byte[0], Map.of(), Map.of("Content-Type", "text/plain")));
        try {
            HttpURLConnection cn = (HttpURLConnection)new URL("iscmock://svc/h").openConnection();
            assertEquals(200, cn.getResponseCode());
            assertEquals("text/plain", cn.getContentType());
            assertEquals("text/plain", cn.getHeaderField("Content-Type"));
        } finally {
            HttpMock.end();
        }
    }
}
