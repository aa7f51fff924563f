/*
 * These helpers encode form data, append it to a URL and build the map that each script HTTP call
 * returns.
 */
package kd.ai.gai.flow.script.misc;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import kd.ai.gai.dataentity.resource.ResManager;
import kd.ai.gai.flow.err.CommonError;
import kd.ai.gai.flow.misc.Json;

public class HttpUtil {
	private static final String UTF_8 = "UTF-8";

	/**
	 * A null gives null, and a CharSequence passes through unchanged. A Map becomes key=value
	 * pairs joined by &, with each side URL-encoded in UTF-8 in the map's iteration order. Null
	 * values become empty, and date-times are formatted by Json.DATE_TIME_FORMAT, so {a: "x y", b:
	 * null} gives a=x+y&b=. Any other type throws IllegalArgumentException.
	 */
	public static String xFormEncode(Object data) {
		if (data == null) {
			return null;
		}
		
		if (data instanceof CharSequence) {
			return data.toString();
		}
		
		if (!(data instanceof Map)) {
			throw new IllegalArgumentException(String.format(ResManager.loadKDString("参数值要求是字符串，但实际上是%s！", "HttpUtil_1", "isc-iscb-util"), 
					data.getClass().getName()));
		}
		
		@SuppressWarnings("unchecked")
		Map<String, Object> map = (Map<String, Object>)data;
		
		StringBuilder sb = new StringBuilder();
		for (Map.Entry<String, Object> e : map.entrySet()) {
			if (sb.length() > 0) {
				sb.append('&');
			}
			String key = e.getKey();
			sb.append(encode(key));
			sb.append('=');
			Object item = e.getValue();
			String value;
			if (item == null) {
				value = "";
			} else if (Json.isDateTime(item)) {
				value = Json.DATE_TIME_FORMAT.get().format((Date)item);
			} else {
				value = item.toString();
			}
			sb.append(encode(value));
		}
		return sb.toString();
	}

	private static String encode(String key) {
		try {
			return URLEncoder.encode(key, UTF_8);
		} catch (UnsupportedEncodingException e) {
			throw CommonError.INVALID_CHARSET.create(e, UTF_8);
		}
	}
	
	public static String mergeToURL(String url, String data) {
		if (data == null || data.length() == 0) {
			return url;
		}
		if (url.indexOf('?') >= 0) {
			return url + '&' + data;
		} 
		return url + '?' + data;
	}
	
	/**
	 * Sets responseCode to -1.
	 */
	public static Object compositeReturns(Map<String,Object> cookies, Map<String, Object> headers, Object result) {
		return compositeReturns(-1, cookies, headers, result);
	}

	public static Object compositeReturns(int responseCode, Map<String, Object> cookies, Map<String, Object> headers,
			Object result) {
		Map<String, Object> returns = new HashMap<String, Object>(4);
		returns.put("cookies", cookies);
		returns.put("headers", headers);
		returns.put("result", result);
		returns.put("responseCode", responseCode);
		return returns;
	}
}
