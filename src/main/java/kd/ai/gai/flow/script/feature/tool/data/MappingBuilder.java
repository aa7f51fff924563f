/*
 * Constructor "mapping" that turns a map literal into a lookup function at analysis time. Keys are
 * fixed once: references become their names, other keys stay as written, and a repeated key is
 * rejected. Each call looks up its first argument in a hash map and falls back to the default
 * entry if needed. The value found goes to RoutingBuilder.handleTarget.
 */
package kd.ai.gai.flow.script.feature.tool.data;

import java.util.HashMap;
import java.util.Map;

import javax.script.ScriptContext;
import javax.script.ScriptException;

import kd.ai.gai.dataentity.resource.ResManager;
import kd.ai.gai.flow.except.IscBizException;
import kd.ai.gai.flow.script.LifeScriptEngine;
import kd.ai.gai.flow.script.analyzer.expr.MapConstructor;
import kd.ai.gai.flow.script.core.Analyzer;
import kd.ai.gai.flow.script.core.Constructor;
import kd.ai.gai.flow.script.core.NativeFunction;
import kd.ai.gai.flow.script.core.Operator;
import kd.ai.gai.flow.script.core.Reference;
import kd.ai.gai.flow.script.core.Statement;

public class MappingBuilder implements Constructor, Operator {

	@Override
	public Object analyze(Statement statement, Position pos) throws ScriptException {
		Object o = pos.getOperand(statement, 0);
		// The operand is either the map literal itself or a statement whose first element is that
		// literal.
		MapConstructor def = (MapConstructor) (o instanceof MapConstructor ? o : ((Statement) o).get(0));
		Map<String, Object> ctx = statement.getContext();
		LifeScriptEngine engine = statement.getEngine();
		HashMap<Object, Object> map = new HashMap<>();
		for (int i = 0; i < def.size(); i++) {
			Object key = def.getKey(i);
			Object target = map.put(getKey(engine, ctx, key), def.getValue(i));
			// put returns the earlier value, so binding 'a' twice throws here.
			if (target != null) {
				throw new IscBizException("'" + key + "' is duplicated!");
			}
		}
		return new NativeFunction() {
			@Override
			public Object call(ScriptContext ctx, Object[] args) {
				Object key = args[0];
				// A CharSequence becomes a String so it matches String keys by equals; e.g. a
				// StringBuilder holding "a" finds key "a".
				if (key instanceof CharSequence) {
					key = key.toString();
				}
				Object target = map.get(key);
				// A missing key, or one bound to null, falls back to the default entry; with no
				// default the call throws.
				if (target == null) {
					target = map.get(Analyzer.DEFAULT);
				}
				if (target != null) {
					return RoutingBuilder.handleTarget(ctx, target, args);
				} else {
					throw new IscBizException(
							String.format(ResManager.loadKDString("'%s'的目标值未找到！", "MappingBuilder_1",
									"isc-iscb-util"), key));
				}
			}

			@Override
			public String name() {
				return null;
			}

			public String toString() {
				return "Mapping";
			}
		};
	}

	private Object getKey(LifeScriptEngine engine, Map<String, Object> ctx, Object key) {
		if (key instanceof Reference) {
			return ((Reference) key).name();
		}
		return key;
	}

	@Override
	public int priority() {
		return 0;
	}

	@Override
	public int type() {
		return 1;
	}

	@Override
	public String name() {
		return "mapping";
	}
}
