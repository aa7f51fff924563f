package kd.ai.gai.flow.script.feature.control.loop.it;

import java.util.Collections;
import java.util.Iterator;
import java.util.Map;

import javax.script.ScriptContext;

import kd.ai.gai.flow.script.LifeScriptContext;
import kd.ai.gai.flow.script.Util;
import kd.ai.gai.flow.script.core.Evaluator;
import kd.ai.gai.flow.script.feature.control.loop.DebuggableLoop;

/**
 * for (x : iterable) body, for (k, v : map) body: the value is the body's last value.
 */
public class ForEachImpl extends DebuggableLoop implements Evaluator {

	protected final String[] params;

	public ForEachImpl(final Object body, final int line, final Object iterable, final String[] params) {
		super(iterable, body, line);
		this.params = params;
	}

	@Override
	public Object eval(final ScriptContext ctx) {
		final Object src = Util.eval(ctx, getCondition(ctx));
		final boolean map = src instanceof Map;
		final Iterator<?> it = iterator(src);
		Object value = null;
		for (int i = 0; it.hasNext(); i++) {
			((LifeScriptContext) ctx).checkTimeout();
			assign(ctx, i, it.next(), map);
			value = Util.eval(ctx, getBody(ctx));
			// As in ForImpl: continue goes on, break and return end the loop.
			if (Util.takeBreak(ctx)) {
				break;
			}
		}
		return value;
	}

	/**
	 * A map gives its entries, a range or other Iterator itself, null nothing; anything else goes
	 * through the collection kit (an Iterable, an array, or a single value).
	 */
	private static Iterator<?> iterator(final Object src) {
		if (src == null) {
			return Collections.emptyIterator();
		} else if (src instanceof Map) {
			return ((Map<?, ?>) src).entrySet().iterator();
		} else if (src instanceof Iterator) {
			return (Iterator<?>) src;
		}
		return kd.ai.gai.flow.script.feature.tool.collection.Util.getIterator(src);
	}

	/**
	 * One name takes the item, or a map's key; two names take the index and the item, or a map's
	 * key and value.
	 */
	protected void assign(final ScriptContext ctx, final int index, final Object item, final boolean map) {
		Object key = index, value = item;
		if (map) {
			key = ((Map.Entry<?, ?>) item).getKey();
			value = ((Map.Entry<?, ?>) item).getValue();
		}
		if (params.length == 1) {
			Util.set(ctx, params[0], map ? key : value);
		} else {
			Util.set(ctx, params[0], key);
			Util.set(ctx, params[1], value);
		}
	}

	@Override
	public String toString() {
		return "for";
	}
}
