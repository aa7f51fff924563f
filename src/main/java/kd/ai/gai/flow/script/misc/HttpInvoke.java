/*
 * Passes a URL, a request payload, and optional cookies and headers at indexes 2 and 3 to
 * NetUtil.asyncHttpInvoke. Its result is returned unchanged inside the map from
 * HttpUtil.compositeReturns, together with the decorator's response code.
 */
package kd.ai.gai.flow.script.misc;

import java.util.Map;

import javax.script.ScriptContext;

import kd.ai.gai.flow.dt.D;
import kd.ai.gai.flow.misc.HttpConnectionDecorator;
import kd.ai.gai.flow.misc.NetUtil;
import kd.ai.gai.flow.script.core.NativeFunction;

public class HttpInvoke implements NativeFunction {

	@Override
	public String name() {
		return "HttpInvoke";
	}

	@Override
	public Object call(ScriptContext ctx, Object[] args) {
		String url = D.s(args[0]);
		Object data = args[1];
		Map<String, Object> cookies = CookieUtil.copyCookies(args, 2);
		Map<String, Object> headers = HttpHeaderUtil.copyHeaders(args, 3);
		HttpConnectionDecorator decorator = new HttpConnectionDecorator(cookies, headers);
		Object result = NetUtil.asyncHttpInvoke(url, data, decorator);
		return HttpUtil.compositeReturns(decorator.getResponseCode(), cookies, headers, result);
	}

	@Override
	public String toString() {
		return name();
	}
}
