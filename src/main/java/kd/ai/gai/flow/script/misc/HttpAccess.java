/*
 * Performs an HTTP request for scripts with a method the caller chooses and returns the response
 * as text. Arguments are positional: URL, method, form data, charset, cookies at index 4, headers
 * at index 5 and an optional timeout at index 6. The reader is closed in a finally block after the
 * text is read.
 */
package kd.ai.gai.flow.script.misc;

import java.io.Reader;
import java.util.Map;

import javax.script.ScriptContext;

import kd.ai.gai.flow.db.DbUtil;
import kd.ai.gai.flow.dt.D;
import kd.ai.gai.flow.misc.HttpConnectionDecorator;
import kd.ai.gai.flow.misc.NetUtil;
import kd.ai.gai.flow.script.core.NativeFunction;

public class HttpAccess implements NativeFunction {
	
	@Override
	public String name() {
		return "HttpAccess";
	}

	@Override
	public Object call(ScriptContext ctx, Object[] args) {
		String url = D.s(args[0]);
		String method = D.s(args[1]);
		String data = HttpUtil.xFormEncode(args[2]);
		String charset = (String)args[3];
		Map<String, Object> cookies = CookieUtil.copyCookies(args, 4);
		Map<String, Object> headers = HttpHeaderUtil.copyHeaders(args, 5);
		int timeout = getTimeOut(args);
		HttpConnectionDecorator decorator = new HttpConnectionDecorator(cookies, headers);
		Reader reader = NetUtil.httpAccess(url, data, charset, decorator, method, timeout);
		try {
			String result = NetUtil.readText(reader);
			return HttpUtil.compositeReturns(decorator.getResponseCode(), cookies, headers, result);
		} finally {
			DbUtil.close(reader);
		}
	}
	
	/**
	 * The base comes from the net_timeout system property, default 300000. A positive seventh
	 * argument replaces it but is capped at three times the base, so 2000000 becomes 900000 with
	 * the default. Any other argument count, or a value of zero or less, keeps the base.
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
