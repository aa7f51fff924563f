/*
 * Sends an HTTP GET for scripts and returns the response text with the response code, cookies and
 * headers. HttpUtil.mergeToURL URL-encodes the form data at index 1 and appends it to the query
 * string of the URL at index 0. Charset, cookies and headers follow at indexes 2, 3 and 4, and the
 * reader is closed in a finally block.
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

public class HttpGet implements NativeFunction {
	
	@Override
	public String name() {
		return "HttpGet";
	}

	@Override
	public Object call(ScriptContext ctx, Object[] args) {
		String data = HttpUtil.xFormEncode(args[1]);
		String url = HttpUtil.mergeToURL(D.s(args[0]), data);
		String charset = (String)args[2];
		Map<String, Object> cookies = CookieUtil.copyCookies(args, 3);
		Map<String, Object> headers = HttpHeaderUtil.copyHeaders(args, 4);
		HttpConnectionDecorator decorator = new HttpConnectionDecorator(cookies, headers);
		Reader reader = NetUtil.httpGet(url, charset, decorator);
		try {
			String result = NetUtil.readText(reader);
			return HttpUtil.compositeReturns(decorator.getResponseCode(), cookies, headers, result);
		} finally {
			DbUtil.close(reader);
		}
	}
	
	@Override
	public String toString() {
		return name();
	}
}
