package kd.ai.gai.flow.script.misc;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import com.sun.net.httpserver.HttpServer;

import kd.ai.gai.flow.except.IscBizException;
import kd.ai.gai.flow.mock.HttpMock;
import kd.ai.gai.flow.mock.HttpMockResponse;
import kd.ai.gai.flow.script.Script;

class HttpFunctionsTest {

    /**
     * Both fields are set in start and read by every test.
     */
    private static HttpServer server;
    private static String url;

    /**
     * Answers with what it got: "METHOD URI cookie=.. x=.. type=.. body=..", a cookie sid holding
     * the method, a header X-Len with the body's length and a file name; /missing gives 404.
     */
    @BeforeAll
    static void start() throws Exception {
        // Port 0 lets the system pick a free port; url is built from the actual one.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", x -> {
            // The body is read fully before the response is written, because X-Len and the echo
            // need it.
            String body = new String(x.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            byte[] out = (x.getRequestMethod() + " " + x.getRequestURI() + " cookie=" + x.getRequestHeaders().getFirst("Cookie")
                    + " x=" + x.getRequestHeaders().getFirst("X-Test") + " type=" + x.getRequestHeaders().getFirst("Content-Type")
                    + " body=" + body).getBytes(StandardCharsets.UTF_8);
            x.getResponseHeaders().add("Set-Cookie", "sid=" + x.getRequestMethod() + "; Path=/");
            x.getResponseHeaders().add("X-Len", String.valueOf(body.length()));
            x.getResponseHeaders().add("Content-Disposition", "attachment; filename=a.txt");
            // Only the path /missing gets 404, and the query does not matter. The length must
            // equal the bytes written next.
            x.sendResponseHeaders(x.getRequestURI().getPath().equals("/missing") ? 404 : 200, out.length);
            x.getResponseBody().write(out);
            x.close();
        });
        server.start();
        url = "http://127.0.0.1:" + server.getAddress().getPort();
    }

    @AfterAll
    static void stop() {
        server.stop(0);
    }

    /**
     * Every script sees u, the server URL, and bytes, the UTF-8 bytes of "raw"; the result is
     * expected to be a map.
     */
    private static Map<?, ?> run(String script) {
        Map<String, Object> vars = new HashMap<>();
        vars.put("u", url);
        vars.put("bytes", "raw".getBytes(StandardCharsets.UTF_8));
        return (Map<?, ?>)Script.compile(script).eval(vars);
    }

    /**
     * The cookies hold the caller's a=1 together with the server's sid. A null result skips the
     * body check, and a byte result is decoded as UTF-8 first.
     */
    private static void check(Map<?, ?> r, String method, String result) {
        assertEquals(200, r.get("responseCode"));
        assertEquals("{a=1, sid=" + method + "}", r.get("cookies").toString());
        Object res = r.get("result");
        if (result != null) {
            assertEquals(result, res instanceof byte[] ? new String((byte[])res, StandardCharsets.UTF_8) : res);
        }
    }

    @Test
    void eachFunctionFromAScript() {
        // These are the cookies and headers that follow the charset in most calls.
        String cx = ", {a: 1}, {'X-Test': 't'}";
        String form = "application/x-www-form-urlencoded; charset=UTF-8";
        // The params join the existing ?k=1 with '&', and the space is encoded as '+'.
        Map<?, ?> r = run("HttpGet(u + '/g?k=1', {q: 'x y', n: 2}, 'UTF-8'" + cx + ")");
        check(r, "GET", "GET /g?k=1&q=x+y&n=2 cookie=a=1 x=t type=null body=");
        // A GET sends no body, so the length is 0; the header arrives under the key X-len.
        assertEquals(List.of("0"), ((Map<?, ?>)r.get("headers")).get("X-len"));
        check(run("HttpPost(u + '/p', {q: 'x y'}, 'UTF-8'" + cx + ")"), "POST",
                "POST /p cookie=a=1 x=t type=" + form + " body=q=x+y");
        // PUT sends 'q=1' as a form body, so X-len is 3.
        r = run("HttpAccess(u + '/a', 'PUT', 'q=1', 'UTF-8'" + cx + ", 1000)");
        check(r, "PUT", "PUT /a cookie=a=1 x=t type=" + form + " body=q=1");
        assertEquals(List.of("3"), ((Map<?, ?>)r.get("headers")).get("X-len"));
        // Text form data of a GET goes into the query as its bytes in the named charset.
        assertEquals("GET /a?n=%E5%BC%A0%E4%B8%89 cookie=null x=null type=null body=",
                run("HttpAccess(u + '/a', 'GET', 'n=张三', 'UTF-8')").get("result"));
        // Raw bytes go out with the content type given.
        check(run("HttpAccess2(u + '/b', 'POST', bytes, 'application/octet-stream'" + cx + ")"), "POST",
                "POST /b cookie=a=1 x=t type=application/octet-stream body=raw");
        // HttpInvoke posts its map as JSON.
        check(run("HttpInvoke(u + '/i', {q: 'x'}" + cx + ")"), "POST",
                "POST /i cookie=a=1 x=t type=application/json; charset=UTF-8 body={\"q\":\"x\"}");
        // The result is a map of the file name, taken from Content-Disposition, and the bytes;
        // null tells check to skip the body.
        r = run("HttpDownloadFile(u + '/d', 'GET', {q: 1}, 'UTF-8'" + cx + ")");
        check(r, "GET", null);
        Map<?, ?> file = (Map<?, ?>)r.get("result");
        assertEquals("a.txt", file.get("filename"));
        assertEquals("GET /d?q=1 cookie=a=1 x=t type=null body=", new String((byte[])file.get("data"), StandardCharsets.UTF_8));
        r = run("HttpUploadFile(u + '/u', [{name: 'f', filename: 'b.bin', data: bytes}, {name: 'g', data: 'v'}], 'UTF-8'" + cx + ")");
        String text = (String)r.get("result");
        // The boundary differs each run, so it is read from the echoed content type.
        String boundary = text.substring(text.indexOf("boundary=") + 9, text.indexOf(" body="));
        check(r, "POST", "POST /u cookie=a=1 x=t type=multipart/form-data;boundary=" + boundary + " body=--" + boundary
                + "\r\nContent-Disposition: form-data; name=\"f\"; filename=\"b.bin\"\r\nContent-Type: application/octet-stream\r\n\r\nraw"
                + "\r\n--" + boundary + "\r\nContent-Disposition: form-data; name=\"g\"\r\n\r\nv\r\n--" + boundary + "--\r\n");
        // HttpUploadFileX takes headers before cookies and sends with PUT.
        check(run("HttpUploadFileX(u + '/x', bytes, 'UTF-8', {'content-type': 'text/plain', 'X-Test': 't'}, {a: 1})"), "PUT",
                "PUT /x cookie=a=1 x=t type=text/plain body=raw");

        // The same call served by the mock: it sees the body, its cookie is handed back.
        HttpMock.begin(req -> new HttpMockResponse(200, req.getData(), Map.of("sid", "POST"), Map.of()));
        try {
            // The mock echoes the request body, and its sid cookie joins a=1 as the server's
            // would.
            check(run("HttpPost('iscmock://svc/p', {q: 'x y'}, 'UTF-8'" + cx + ")"), "POST", "q=x+y");
        } finally {
            HttpMock.end();
        }
    }

    /** A quoted file name comes without its quotes and the parameters after it. */
    @Test
    void downloadedFileName() {
        // The mock sets only the Content-Disposition header.
        HttpMock.begin(req -> new HttpMockResponse(200, new byte[0], Map.of(),
                Map.of("Content-Disposition", "attachment; filename=\"a b.txt\"; size=0")));
        try {
            assertEquals("a b.txt", ((Map<?, ?>)run("HttpDownloadFile('iscmock://svc/d', 'GET', null, null)").get("result")).get("filename"));
        } finally {
            HttpMock.end();
        }
    }

    @Test
    void errorResponsesAndFailures() throws Exception {
        // A 404 is a result, its body read from the error stream; the caller's cookies stay.
        Map<?, ?> r = run("HttpGet(u + '/missing', null, null, {a: 1})");
        // The 404 comes back as a normal result with its code; no exception is thrown.
        assertEquals(404, r.get("responseCode"));
        assertEquals("GET /missing cookie=a=1 x=null type=null body=", r.get("result"));
        // With HttpAccess2 the error body arrives as bytes.
        HttpMock.begin(req -> new HttpMockResponse(500, "down".getBytes(StandardCharsets.UTF_8)));
        try {
            r = run("HttpAccess2('iscmock://svc/e', 'GET', null, null)");
            assertEquals(500, r.get("responseCode"));
            assertArrayEquals("down".getBytes(StandardCharsets.UTF_8), (byte[])r.get("result"));
        } finally {
            HttpMock.end();
        }
        int closed;
        // The socket binds a free port and is closed at once, so nothing listens there.
        try (ServerSocket s = new ServerSocket(0, 1, java.net.InetAddress.getByName("127.0.0.1"))) {
            closed = s.getLocalPort();
        }
        String refused = "http://127.0.0.1:" + closed + "/";
        // The function classes are called directly with a null context and a raw argument array.
        assertEquals("CONNECTION_REFUSED@CommonError", assertThrows(IscBizException.class,
                () -> new HttpGet().call(null, new Object[] {refused, null, null})).getCode());
        assertEquals("INVALID_CHARSET@CommonError", assertThrows(IscBizException.class,
                () -> new HttpPost().call(null, new Object[] {url, "q=1", "NO-SUCH-CS"})).getCode());
        // BREW is not an HTTP method.
        assertEquals("PROTOCOL_ERROR@CommonError", assertThrows(IscBizException.class,
                () -> new HttpAccess().call(null, new Object[] {url, "BREW", null, null})).getCode());
        assertEquals("MALFORMED_URL@CommonError", assertThrows(IscBizException.class,
                () -> new HttpGet().call(null, new Object[] {"nourl", null, null})).getCode());
    }
}
