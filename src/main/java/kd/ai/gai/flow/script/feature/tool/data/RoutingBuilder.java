/*
 * Constructor "routing" that turns a map literal into a dispatch function. Each call scans the
 * entries in order and evaluates every key anew. The first entry whose key equals the argument, or
 * is the default marker, runs. MappingBuilder reuses handleTarget for its results.
 */
package kd.ai.gai.flow.script.feature.tool.data;

import javax.script.ScriptContext;
import javax.script.ScriptException;

import kd.ai.gai.flow.except.IscBizException;
import kd.ai.gai.flow.script.Util;
import kd.ai.gai.flow.script.analyzer.expr.MapConstructor;
import kd.ai.gai.flow.script.core.Analyzer;
import kd.ai.gai.flow.script.core.Constructor;
import kd.ai.gai.flow.script.core.NativeFunction;
import kd.ai.gai.flow.script.core.Operator;
import kd.ai.gai.flow.script.core.Statement;

public class RoutingBuilder implements Constructor, Operator {

	@Override
	public Object analyze(Statement statement, Position pos) throws ScriptException {
		Object o = pos.getOperand(statement, 0);
		MapConstructor map = (MapConstructor) (o instanceof MapConstructor ? o : ((Statement) o).get(0));
		return new NativeFunction() {
			@Override
			public Object call(ScriptContext ctx, Object[] args) {
				// A call with no arguments routes on Boolean.TRUE.
				Object target = args.length == 0 ? Boolean.TRUE : args[0];
				if (target == null) {
					throw new IllegalArgumentException("Target is null!");
				}
				for (int i = 0; i < map.size(); i++) {
					Object key = Util.eval(ctx, map.getKey(i));
					// The default entry matches as soon as it is reached, so it shadows later
					// entries. With entries 1, default, 2 and target 2, the default wins. The
					// target's equals decides, so Integer 1 does not match Long 1.
					if (target.equals(key) || Analyzer.DEFAULT == key) {
						return RoutingBuilder.handleTarget(ctx, map.getValue(i), args);
					}
				}
				throw new IscBizException("Target '" + target + "' not found!");
			}

			@Override
			public String name() {
				return null;
			}

			public String toString() {
				return "TLB";
			}
		};
	}

	@Override
	public String name() {
		return "routing";
	}

	@Override
	public int priority() {
		return 0;
	}

	@Override
	public int type() {
		return 1;
	}

	static Object handleTarget(ScriptContext ctx, Object target, Object[] args) {
		// A function target gets the original arguments, routing key included; any other target is
		// evaluated as an expression in ctx.
		if (target instanceof NativeFunction) {
			return ((NativeFunction) target).call(ctx, args);
		} else {
			return Util.eval(ctx, target);
		}
	}
}
