/*
 * Installs a URL handler for the iscmock protocol so that URLs using it open HttpMockConnection
 * objects served by a per-thread HttpMockStub instead of the network. The handler is put into
 * URL's static handlers table by reflection when this class initializes; a failure there is
 * rethrown as the exception D.e returns. Callers bind a stub with begin, open connections on that
 * same thread, then call end.
 */
package kd.ai.gai.flow.mock;

import java.io.IOException;
import java.lang.reflect.Field;
import java.net.Proxy;
import java.net.URL;
import java.net.URLStreamHandler;
import java.util.Hashtable;

import kd.ai.gai.flow.dt.D;

public class HttpMock {
	
	public static final String PROTOCAL = "iscmock";
	private static ThreadLocal<HttpMockStub> stub = new ThreadLocal<>();

	static {
		try {
			init();
		} catch (Exception e) {
			throw D.e(e);
		}
	}

	public static void begin(HttpMockStub stub) {
		// A second begin on the same thread without end in between is refused rather than
		// replacing the stub.
		if (HttpMock.stub.get() == null) {
			HttpMock.stub.set(stub);
		} else {
			throw new UnsupportedOperationException("Stub is set.");
		}
	}

	public static void end() {
		stub.remove();
	}
	
	@SuppressWarnings("unchecked")
	private static void init() throws NoSuchFieldException, IllegalAccessException {
		Field f = URL.class.getDeclaredField("handlers");
		f.setAccessible(true);
		Hashtable<String, URLStreamHandler> handlers = (Hashtable<String, URLStreamHandler>) f.get(null);
		// URL consults this table when it is built, so this class must be initialized, for
		// instance by calling begin, before an iscmock URL is created.
		handlers.put(PROTOCAL, new URLStreamHandler() {
			@Override
			protected HttpMockConnection openConnection(URL u) throws IOException {
				// The stub is read at open time and kept by the connection, so a later end does
				// not affect an already opened connection.
				HttpMockStub stub = HttpMock.stub.get();
				if (stub != null) {
					return new HttpMockConnection(u, stub);
				} else {
					throw new UnsupportedOperationException("Stub not exists.");
				}
			}

			@Override
			protected HttpMockConnection openConnection(URL u, Proxy p) throws IOException {
				// The proxy is ignored and the thread's stub is used as without one.
				return openConnection(u);
			}
		});
	}
}
