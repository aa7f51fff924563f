/*
 * Script function "deepClone" that copies nested script data. Maps, lists and sets are rebuilt
 * recursively, scalar values and binary strings are shared, and string and byte arrays get a
 * one-level array copy. Any other type throws with a localized message naming its class.
 */
package kd.ai.gai.flow.script.feature.tool.data;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.script.ScriptContext;

import kd.ai.gai.dataentity.resource.ResManager;
import kd.ai.gai.flow.script.core.NativeFunction;
import kd.ai.gai.flow.script.data.BinaryString;

public class DeepClone implements NativeFunction {
	@Override
	public String name() {
		return "deepClone";
	}

	@Override
	public Object call(ScriptContext ctx, Object[] args) {
		return clone(args[0]);
	}

	@SuppressWarnings("unchecked")
	public static Object clone(Object o) {
		if (o == null)
			return null;
		// These values come back as the same instance, not a copy.
		if (o instanceof Number || o instanceof CharSequence || o instanceof Date || o instanceof Boolean
				|| o instanceof BinaryString) {
			return o;
		} else if (o instanceof Map) {
			return cloneMap((Map<Object, Object>) o);
		} else if (o instanceof List) {
			return cloneList((List<Object>) o);
		} else if (o instanceof Set) {
			return cloneSet((Set<Object>) o);
		} else if (o instanceof String[]) {
			return ((String[]) o).clone();
		} else if (o instanceof byte[]) {
			return ((byte[]) o).clone();
		}
		throw new UnsupportedOperationException(
				String.format(ResManager.loadKDString("本函数不支持克隆“%s”类型数据。", "DeepClone_2", "isc-iscb-util"), o.getClass().getName()));
	}

	private static Object cloneSet(Set<?> o) {
		HashSet<Object> s = new HashSet<>(o.size());
		for (Object e : o)
			s.add(clone(e));
		return s;
	}

	private static Object cloneList(List<?> o) {
		ArrayList<Object> s = new ArrayList<>(o.size());
		for (Object e : o)
			s.add(clone(e));
		return s;
	}

	private static Map<?, ?> cloneMap(Map<?, ?> o) {
		HashMap<Object, Object> n = new HashMap<>(o.size());
		for (Map.Entry<?, ?> e : o.entrySet())
			n.put(e.getKey(), clone(e.getValue()));
		return n;
	}
}
