package kd.ai.gai.flow.script.misc;

import java.util.Map;

public class CookieUtil {

	/**
	 * Like HttpHeaderUtil.copyHeaders: a new ordered copy of the cookie map at args[index], empty
	 * when that argument is absent or null.
	 */
	public static Map<String, Object> copyCookies(Object[] args, int index) {
		return HttpHeaderUtil.copyHeaders(args, index);
	}
}
