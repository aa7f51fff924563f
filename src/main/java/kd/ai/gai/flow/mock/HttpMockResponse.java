package kd.ai.gai.flow.mock;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.ai.gai.flow.err.CommonError;
import kd.ai.gai.flow.misc.Pair;

/**
 * Describes the reply a stub returns: status code, body bytes and an ordered header list that may
 * repeat a name. HttpMockConnection reads it through methods shaped like HttpURLConnection's,
 * where header index 0 stands for the status line and indexes from 1 map onto the list. Cookies
 * become extra Set-Cookie headers appended after the given headers.
 */
public class HttpMockResponse {

	private static final String UTF_8 = "UTF-8";

	private byte[] data;
	private int responseCode;
	/**
	 * A list of pairs rather than a map, so several Set-Cookie entries can coexist.
	 */
	private List<Map.Entry<String, String>> headers = new ArrayList<>(16);

	public HttpMockResponse(int responseCode) {
		this(responseCode, new byte[0]);
	}

	public HttpMockResponse(int responseCode, byte[] data) {
		this(responseCode, data, new HashMap<>(1), new HashMap<>(1));
	}

	public HttpMockResponse(int responseCode, byte[] data, Map<String, String> cookies, Map<String, String> headers) {
		// The body must be non-null; the assert only checks this when assertions are enabled.
		assert data != null;
		this.data = data;
		this.responseCode = responseCode;
		// Given headers come first, in that map's iteration order, followed by the cookie headers.
		this.headers.addAll(headers.entrySet());
		setCookies(cookies);
	}

	private void setCookies(Map<String, String> cookies) {
		try {
			for (Map.Entry<String, String> e : cookies.entrySet()) {
				// The value is URL-encoded in UTF-8: cookie sid with value a b becomes sid=a+b;
				// Path=/; HttpOnly.
				headers.add(new Pair<>("Set-Cookie",
						e.getKey() + "=" + URLEncoder.encode(e.getValue(), UTF_8) + "; Path=/; HttpOnly"));
			}
		} catch (IOException e) {
			throw CommonError.INVALID_CHARSET.create(e, UTF_8);
		}
	}

	public InputStream getInputStream() {
		// Only codes below 300 have a readable body here; 3xx codes fail both here and in
		// getErrorStream, and a 404 throws here with message 404.
		if (responseCode < 300) {
			return new ByteArrayInputStream(data);
		} else {
			throw new UnsupportedOperationException(String.valueOf(responseCode));
		}
	}

	public InputStream getErrorStream() {
		// Error bodies are served only for codes 400 and above.
		if (responseCode >= 400) {
			return new ByteArrayInputStream(data);
		} else {
			throw new UnsupportedOperationException(String.valueOf(responseCode));
		}
	}

	public int getResponseCode() {
		return responseCode;
	}

	public String getHeaderFieldKey(int index) {
		// Index 0 has no key, as with HttpURLConnection's status line; index 1 is the first list
		// entry.
		if (index == 0) {
			return null;
		} else if (index <= headers.size()) {
			return headers.get(index - 1).getKey();
		} else {
			return null;
		}
	}

	public String getHeaderField(int index) {
		if (index == 0) {
			// For code 200 this yields the text 1.1; 200; .
			return "1.1; " + responseCode + "; ";
		} else if (index <= headers.size()) {
			return headers.get(index - 1).getValue();
		} else {
			return null;
		}
	}

	public Map<String, List<String>> getHeaderFields() {
		// Rebuilt on every call; values of a repeated name are grouped under that name's first
		// position in the list.
		LinkedHashMap<String, List<String>> map = new LinkedHashMap<>(headers.size());
		for (Map.Entry<String, String> e : headers) {
			List<String> values = map.get(e.getKey());
			if (values == null) {
				values = new ArrayList<>(1);
				map.put(e.getKey(), values);
			}
			values.add(e.getValue());
		}
		return map;
	}

}
