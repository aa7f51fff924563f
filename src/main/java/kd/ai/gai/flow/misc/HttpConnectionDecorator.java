package kd.ai.gai.flow.misc;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import kd.ai.gai.flow.dt.D;

/**
 * Puts the caller's cookies and headers on a connection. Once the response is in, the caller's
 * headers map holds the response headers instead (name -> list of values) and each Set-Cookie of
 * the response is added to the caller's cookies map.
 */
public class HttpConnectionDecorator {

    private final Map<String, Object> cookies;
    private final Map<String, Object> headers;
    /**
     * The response headers, looked up whatever the case of the name the server sent.
     */
    private final Map<String, Object> responseHeaders = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
    private int responseCode = -1;

    public HttpConnectionDecorator(Map<String, Object> cookies, Map<String, Object> headers) {
        this.cookies = cookies;
        this.headers = headers;
    }

    void decorate(HttpURLConnection cn) {
        for (Map.Entry<String, Object> e : headers.entrySet()) {
            cn.setRequestProperty(e.getKey(), D.s(e.getValue()));
        }
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, Object> e : cookies.entrySet()) {
            if (sb.length() > 0) {
                sb.append("; ");
            }
            sb.append(e.getKey()).append('=').append(D.s(e.getValue(), ""));
        }
        if (sb.length() > 0) {
            cn.setRequestProperty("Cookie", sb.toString());
        }
    }

    /**
     * Reads the response code first: the header getters of the mock connection work only after it.
     */
    void readResponse(HttpURLConnection cn) throws IOException {
        responseCode = cn.getResponseCode();
        for (Map.Entry<String, List<String>> e : cn.getHeaderFields().entrySet()) {
            // The null key is the status line.
            if (e.getKey() != null) {
                responseHeaders.put(e.getKey(), e.getValue());
            }
        }
        headers.clear();
        headers.putAll(responseHeaders);
        @SuppressWarnings("unchecked")
        List<String> setCookies = (List<String>)responseHeaders.get("Set-Cookie");
        if (setCookies != null) {
            for (String c : setCookies) {
                // "sid=abc; Path=/; HttpOnly" gives sid -> abc.
                String pair = c.split(";", 2)[0];
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    cookies.put(pair.substring(0, eq).trim(), pair.substring(eq + 1).trim());
                }
            }
        }
    }

    /**
     * -1 until a response came in.
     */
    public int getResponseCode() {
        return responseCode;
    }

    public Map<String, Object> getHeader() {
        return responseHeaders;
    }

    public Map<String, Object> getCookies() {
        return cookies;
    }
}
