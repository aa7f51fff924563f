/*
 * Holds what a client wrote to an HttpMockConnection, namely URL, method, headers and body, and
 * gives a stub read access to it. Headers keep insertion order and collect every value set for a
 * key. The body buffer is created on the first getOutputStream call, so the data getters return
 * null when no body stream was ever requested.
 */
package kd.ai.gai.flow.mock;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.ai.gai.flow.dt.D;
import kd.ai.gai.flow.script.Script;

public class HttpMockRequest {
	private String method;
	private Map<String, List<String>> properties = new LinkedHashMap<>();
	private URL url;
	private ByteArrayOutputStream data;

	HttpMockRequest(URL url) {
		this.url = url;
	}

	void setRequestMethod(String method) {
		this.method = method;
	}

	void setRequestProperty(String key, String value) {
		List<String> values = properties.get(key);
		if (values == null) {
			values = new ArrayList<>(1);
			properties.put(key, values);
		}
		values.add(value);
	}

	OutputStream getOutputStream() {
		ByteArrayOutputStream data = this.data;
		if (data == null) {
			data = this.data = new ByteArrayOutputStream();
		}
		return data;
	}
	
	public String getQueryString() {
		String url = this.url.toString();
		int queryIndex = url.indexOf('?');
		return queryIndex < 0 ? "" : url.substring(queryIndex + 1);
	}
	
	public String getRequestURI() {
		String url = this.url.toString();
		int protocolIndex = url.indexOf("//");
		int queryIndex = url.indexOf('?');
		if (queryIndex < 0) {
			return url.substring(protocolIndex + 2);
		}
		return url.substring(protocolIndex + 2, queryIndex);
	}
	
	public URL getUrl() {
		return url;
	}

	public String getMethod() {
		return method;
	}
	
	public byte[] getData() {
		// toByteArray returns a new copy on each call.
		return data == null ? null : data.toByteArray();
	}

	public String getTextData() {
		return data == null ? null : new String(data.toByteArray(), D.UTF_8);
	}
	
	public Object getJsonData() {
		// The body is decoded as UTF-8 before Script.parseJson.
		return data == null ? null : Script.parseJson(new String(data.toByteArray(), D.UTF_8));
	}

	public Map<String, List<String>> getHeaders() {
		// This is the live map, not a copy.
		return properties;
	}
	
	public String getHeader(String key) {
		// Unlike HttpMockConnection.getHeaderField(String), keys match case-sensitively here; the
		// last value set for the key is returned.
		List<String> values = properties.get(key);
		if (values == null) {
			return null;
		} else {
			return values.get(values.size() - 1);
		}
	}
}
