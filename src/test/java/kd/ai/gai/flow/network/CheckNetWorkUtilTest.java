/*
 * Runs CheckNetWorkUtil's ping, telnet and curl checks against the loopback address. The targets
 * are a local HttpServer and a ServerSocket whose port is reused after it closes, so that the
 * refused cases can be checked too. The success and failure messages are checked by Chinese
 * phrases. The second test checks that exception text built by toString keeps its Chinese when
 * sun.jnu.encoding is set to GBK.
 */
package kd.ai.gai.flow.network;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;

import org.junit.jupiter.api.Test;

import com.sun.net.httpserver.HttpServer;

class CheckNetWorkUtilTest {

    @Test
    void pingTelnetAndCurlOnLoopback() throws Exception {
        CheckResult ping = CheckNetWorkUtil.ping(new CheckBean("127.0.0.1", 1000));
        assertTrue(ping.isSuccess());
        // The message has a line for the fifth ping, so at least five pings are made; the message
        // is passed along to show on failure.
        assertTrue(ping.getMsg().contains("第 5 次 PING 127.0.0.1 成功"), ping.getMsg());

        // Port 0 lets the system choose a free port for the server.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", x -> {
            byte[] out = ("hello " + x.getRequestURI()).getBytes(StandardCharsets.UTF_8);
            // The path /missing answers 404; every other path answers 200 with the body "hello "
            // followed by the request URI.
            x.sendResponseHeaders(x.getRequestURI().getPath().equals("/missing") ? 404 : 200, out.length);
            x.getResponseBody().write(out);
            x.close();
        });
        server.start();
        int port;
        // The socket listens only while the try block is open, and its port number is kept so the
        // refused checks below can reuse it.
        try (ServerSocket ss = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"))) {
            port = ss.getLocalPort();
            assertTrue(CheckNetWorkUtil.telnet(new CheckBean("127.0.0.1", port, 1000)).isSuccess());
            String url = "http://127.0.0.1:" + server.getAddress().getPort();
            CheckResult curl = CheckNetWorkUtil.curl(new CheckBean(url + "/ok"));
            assertTrue(curl.isSuccess());
            assertEquals("hello /ok", curl.getMsg());
            // The server answered, but with an error code.
            curl = CheckNetWorkUtil.curl(new CheckBean(url + "/missing"));
            assertFalse(curl.isSuccess());
            // A reply with an error code fails the check, and the message carries the code 404.
            assertTrue(curl.getMsg().contains("错误码：404"), curl.getMsg());
        } finally {
            server.stop(0);
        }

        // The port is closed now: refused.
        CheckResult telnet = CheckNetWorkUtil.telnet(new CheckBean("127.0.0.1", port, 1000));
        assertFalse(telnet.isSuccess());
        assertTrue(telnet.getMsg().contains("Connection refused"), telnet.getMsg());
        // curl to the closed port fails with a connection-refused message.
        CheckResult curl = CheckNetWorkUtil.curl(new CheckBean("http://127.0.0.1:" + port + "/"));
        assertFalse(curl.isSuccess());
        assertTrue(curl.getMsg().contains("网络连接被拒绝"), curl.getMsg());
    }

    /** The error text keeps its Chinese under a platform charset other than UTF-8. */
    @Test
    void errorTextUnderAnotherPlatformCharset() {
        // The old value is saved so that the finally block can put it back, because the property
        // is global to the JVM.
        String jnu = System.getProperty("sun.jnu.encoding");
        System.setProperty("sun.jnu.encoding", "GBK");
        try {
            assertTrue(CheckNetWorkUtil.toString(new IllegalStateException("连接失败")).contains("连接失败"));
        } finally {
            System.setProperty("sun.jnu.encoding", jnu);
        }
    }
}
