package kd.ai.gai.flow.misc;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.io.UnsupportedEncodingException;
import java.net.BindException;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.NoRouteToHostException;
import java.net.ProtocolException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.UnknownHostException;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;

import javax.net.ssl.SSLException;

import kd.ai.gai.flow.db.DbUtil;
import kd.ai.gai.flow.err.CommonError;
import kd.ai.gai.flow.script.misc.HttpUtil;

/**
 * HTTP over java.net.URL, so an iscmock:// URL reaches HttpMock and an http(s):// URL a server.
 * A response code of 400 or more is no error here: the body then comes from the error stream.
 */
public final class NetUtil {

    /**
     * Connect and read timeout in milliseconds.
     */
    public static final int TIMEOUT = 300000;

    private static final String UTF_8 = "UTF-8";

    private NetUtil() {
    }

    public static Reader httpGet(String url, String charset, HttpConnectionDecorator d) {
        return httpAccess(url, null, charset, d, "GET", TIMEOUT);
    }

    public static Reader httpPost(String url, String formData, String charset, HttpConnectionDecorator d) {
        return httpAccess(url, formData, charset, d, "POST", TIMEOUT);
    }

    /**
     * The form data, encoded in the charset (UTF-8 when null), is the body; with GET it goes into
     * the query. The response is read in the same charset.
     */
    public static Reader httpAccess(String url, String formData, String charset, HttpConnectionDecorator d,
                                    String method, int timeout) {
        String cs = charset == null ? UTF_8 : charset;
        try {
            byte[] body = formData == null ? null : formData.getBytes(cs);
            InputStream in = httpAccess(url, method, body, "application/x-www-form-urlencoded; charset=" + cs, d, timeout);
            return new InputStreamReader(in, cs);
        } catch (UnsupportedEncodingException e) {
            throw CommonError.INVALID_CHARSET.create(e, cs);
        }
    }

    /**
     * Sends the body, if any, with the content type; the caller's headers come after it and win.
     * A GET cannot carry a body (HttpURLConnection would turn it into a POST), so its body, form
     * data, is added to the query: ASCII bytes as they are, the others as %XX, so the server gets
     * the bytes in the caller's charset.
     */
    public static InputStream httpAccess(String url, String method, byte[] body, String contentType,
                                         HttpConnectionDecorator d, int timeout) {
        if (body != null && "GET".equalsIgnoreCase(method)) {
            StringBuilder query = new StringBuilder();
            for (byte b : body) {
                query.append(b >= 0 ? String.valueOf((char)b) : String.format("%%%02X", b & 0xff));
            }
            url = HttpUtil.mergeToURL(url, query.toString());
            body = null;
        }
        try {
            HttpURLConnection cn = (HttpURLConnection)new URL(url).openConnection();
            cn.setRequestMethod(method);
            cn.setConnectTimeout(timeout);
            cn.setReadTimeout(timeout);
            if (body != null && contentType != null) {
                cn.setRequestProperty("Content-Type", contentType);
            }
            d.decorate(cn);
            if (body != null) {
                cn.setDoOutput(true);
                try (OutputStream out = cn.getOutputStream()) {
                    out.write(body);
                }
            }
            d.readResponse(cn);
            InputStream in = d.getResponseCode() >= 400 ? cn.getErrorStream() : cn.getInputStream();
            return in == null ? new ByteArrayInputStream(new byte[0]) : in;
        } catch (ProtocolException e) {
            throw CommonError.PROTOCOL_ERROR.create(e, method);
        } catch (IOException e) {
            throw error(e, url);
        }
    }

    private static RuntimeException error(IOException e, String url) {
        if (e instanceof MalformedURLException) {
            return CommonError.MALFORMED_URL.create(e, url);
        } else if (e instanceof UnknownHostException) {
            return CommonError.UNKNOWN_HOST_ERROR.create(e, e.getMessage());
        } else if (e instanceof ConnectException) {
            return CommonError.CONNECTION_REFUSED.create(e, url);
        } else if (e instanceof NoRouteToHostException) {
            return CommonError.NETWORK_UNREACHABLE.create(e, url);
        } else if (e instanceof BindException) {
            return CommonError.CANNOT_ASSIGN_REQUESTED_ADDRESS.create(e, url);
        } else if (e instanceof SocketTimeoutException) {
            return CommonError.READ_TIMED_OUT.create(e, url);
        } else if (e instanceof SSLException) {
            return CommonError.PROTOCOL_NOT_MATCHED.create(e, url);
        }
        return CommonError.REQUEST_SEND_ERROR.create(e, url, e.getMessage());
    }

    /**
     * POSTs the data as JSON (a String as it is) in UTF-8 and gives the response text.
     */
    public static Object asyncHttpInvoke(String url, Object data, HttpConnectionDecorator d) {
        String json = data == null || data instanceof String ? (String)data : Json.toString(data);
        byte[] body = json == null ? null : json.getBytes(StandardCharsets.UTF_8);
        InputStream in = httpAccess(url, "POST", body, "application/json; charset=UTF-8", d, TIMEOUT);
        try {
            return readText(new InputStreamReader(in, StandardCharsets.UTF_8));
        } finally {
            DbUtil.close(in);
        }
    }

    public static String readText(Reader r) {
        StringBuilder sb = new StringBuilder();
        char[] buf = new char[4096];
        try {
            for (int n = r.read(buf); n >= 0; n = r.read(buf)) {
                sb.append(buf, 0, n);
            }
        } catch (IOException e) {
            throw CommonError.INPUT_READER_FAILURE.wrap(e);
        }
        return sb.toString();
    }

    /**
     * GETs the URL and gives the text; a response code of 400 or more throws with the text.
     */
    public static String httpRead(String url, String charset) {
        HttpConnectionDecorator d = new HttpConnectionDecorator(new LinkedHashMap<>(), new LinkedHashMap<>());
        Reader r = httpGet(url, charset, d);
        try {
            String text = readText(r);
            if (d.getResponseCode() >= 400) {
                throw CommonError.UNKNOWN_SERVER_ERROR.create(text, url, String.valueOf(d.getResponseCode()));
            }
            return text;
        } finally {
            DbUtil.close(r);
        }
    }
}
