/*
 * Sends a raw byte body over HTTP with a method and content type the caller chooses, and returns
 * the response as bytes. Arguments are positional: URL, method, body bytes, content type, cookies
 * at index 4, headers at index 5 and an optional timeout at index 6. An IOException while reading
 * becomes the exception from D.e, and the stream is closed in a finally block.
 */
package kd.ai.gai.flow.script.misc;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Map;

import javax.script.ScriptContext;

import kd.ai.gai.flow.db.DbUtil;
import kd.ai.gai.flow.dt.D;
import kd.ai.gai.flow.misc.HttpConnectionDecorator;
import kd.ai.gai.flow.misc.NetUtil;
import kd.ai.gai.flow.script.core.NativeFunction;

public class HttpAccess2 implements NativeFunction {
	
	@Override
	public String name() {
		return "HttpAccess2";
	}

	@Override
	public Object call(ScriptContext ctx, Object[] args) {
		String url = D.s(args[0]);
		String method = D.s(args[1]);
		byte[] body = (byte[])args[2];
		String contentType = (String)args[3];
		Map<String, Object> cookies = CookieUtil.copyCookies(args, 4);
		Map<String, Object> headers = HttpHeaderUtil.copyHeaders(args, 5);
		int timeout = getTimeOut(args);
		HttpConnectionDecorator decorator = new HttpConnectionDecorator(cookies, headers);
		InputStream in = NetUtil.httpAccess(url, method, body, contentType, decorator, timeout);
		try {
			byte[] result = readBytes(in);
			return HttpUtil.compositeReturns(decorator.getResponseCode(), cookies, headers, result);
		} catch (IOException e) {
			throw D.e(e);
		} finally {
			DbUtil.close(in);
		}
	}
	
	/**
	 * Copies the stream one byte at a time until read returns a negative value. An empty response
	 * gives an empty array.
	 */
	private byte[] readBytes(InputStream in) throws IOException {
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		try {
			int b = in.read();
			while (b >= 0) {
				bos.write(b);
				b = in.read();
			}
			return bos.toByteArray();
		} finally {
			bos.close();
		}
	}
	
	/**
	 * The base timeout comes from net_timeout, default 300000. A positive seventh argument
	 * overrides it but never exceeds three times the base.
	 */
	private int getTimeOut(Object[] args) {
		int timeout = D.i(System.getProperty("net_timeout","300000"));
		if (args.length == 7) {
			int define = D.i(args[6]);
			if (define > 0) {
				timeout = Math.min(define, 3 * timeout);
			}
		}
		return timeout;
	}
	
	@Override
	public String toString() {
		return name();
	}
}
