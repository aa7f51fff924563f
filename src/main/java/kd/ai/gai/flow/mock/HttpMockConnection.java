/*
 * Fakes an HttpURLConnection: request method, headers and body are collected into an
 * HttpMockRequest, and the response comes from the thread's stub. The stub runs lazily the first
 * time getResponseCode, getInputStream or getErrorStream is called, and its HttpMockResponse is
 * cached, so one connection invokes the stub at most once. Header getters read that cached
 * response, so one of those three calls must come first; the stub only sees body bytes written
 * before it runs.
 */
package kd.ai.gai.flow.mock;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.ProtocolException;
import java.net.URL;
import java.util.List;
import java.util.Map;

public class HttpMockConnection extends HttpURLConnection {

	private HttpMockStub stub;
	private HttpMockRequest req;
	private HttpMockResponse res;

	protected HttpMockConnection(URL u, HttpMockStub stub) {
		super(u);
		req = new HttpMockRequest(u);
		this.stub = stub;
	}

	@Override
	public void setRequestMethod(String method) throws ProtocolException {
		req.setRequestMethod(method);
	}

	@Override
	public void setRequestProperty(String key, String value) {
		// Repeated calls with the same key append another value instead of replacing the earlier
		// one.
		req.setRequestProperty(key, value);
	}

	@Override
	public String getHeaderField(int index) {
		return res.getHeaderField(index);
	}
	
	@Override
	public String getHeaderFieldKey(int index) {
		return res.getHeaderFieldKey(index);
	}
	
	/**
	 * Names match in any letter case, so getContentType finds Content-Type. With repeated keys,
	 * the last value wins.
	 */
	@Override
	public String getHeaderField(String name) {
		String value = null;
		for (Map.Entry<String, List<String>> e : res.getHeaderFields().entrySet()) {
			if (name.equalsIgnoreCase(e.getKey())) {
				value = e.getValue().get(e.getValue().size() - 1);
			}
		}
		return value;
	}

	@Override
	public Map<String, List<String>> getHeaderFields() {
		return res.getHeaderFields();
	}
	
	@Override
	public int getResponseCode() throws IOException {
		doService();
		return res.getResponseCode();
	}
	
	@Override
	public OutputStream getOutputStream() throws IOException {
		return req.getOutputStream();
	}

	@Override
	public InputStream getInputStream() throws IOException {
		doService();
		return res.getInputStream();
	}
	
	@Override
	public InputStream getErrorStream() {
		doService();
		return res.getErrorStream();
	}
	
	/**
	 * The null check makes the stub run once; every later call reuses res.
	 */
	private void doService() {
		if (res == null) {
			res = stub.handle(req);
		}
	}

	@Override
	public void connect() throws IOException {
		connected = true;
	}

	@Override
	public void disconnect() {
		connected = false;
	}

	@Override
	public boolean usingProxy() {
		return false;
	}
}
