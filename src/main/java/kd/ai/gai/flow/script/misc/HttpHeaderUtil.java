/*
 * Copies the map argument at a given index into a new LinkedHashMap. A short array or a null
 * argument yields an empty map.
 */
package kd.ai.gai.flow.script.misc;

import java.util.LinkedHashMap;
import java.util.Map;

public class HttpHeaderUtil {

	public static Map<String, Object> copyHeaders(Object[] args, int index) {
		Map<String, Object> header = new LinkedHashMap<String, Object>();
		if (args.length > index) {
			@SuppressWarnings("unchecked")
			Map<String, Object> map = (Map<String, Object>)args[index];
			if (map != null) {
				header.putAll(map);
			}
		}
		return header;
	}
}
