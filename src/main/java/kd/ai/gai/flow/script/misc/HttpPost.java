/*
 * Sends a form POST for scripts and returns the response text with the response code, cookies and
 * headers. The parameters at index 1 go through HttpUtil.xFormEncode, so they may be a string, a
 * map or null. Charset, cookies and headers follow at indexes 2, 3 and 4, and the reader is closed
 * in a finally block even when reading fails.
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

public class HttpPost implements NativeFunction {
	
	@Override
	public String name() {
		return "HttpPost";
	}

	@Override
	public Object call(ScriptContext ctx, Object[] args) {
		String url = D.s(args[0]);
		Object params = args[1];
		String data = HttpUtil.xFormEncode(params);
		String charset = (String)args[2];
		Map<String, Object> cookies = CookieUtil.copyCookies(args, 3);
		Map<String, Object> headers = HttpHeaderUtil.copyHeaders(args, 4);
		HttpConnectionDecorator decorator = new HttpConnectionDecorator(cookies, headers);
		Reader reader = NetUtil.httpPost(url, data, charset, decorator);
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
