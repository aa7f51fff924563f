/*
 * Turns a switch statement into a function that tests an ordered map of conditions and returns the
 * result for the first one that is true. analyze reads the map once at parse time; each call
 * evaluates the keys in turn and hands the matching value to handleTarget.
 */
package kd.ai.gai.flow.script.feature.tool.data;

import java.util.Map;

import javax.script.ScriptContext;
import javax.script.ScriptException;

import kd.ai.gai.flow.script.LifeScriptContext;
import kd.ai.gai.flow.script.Util;
import kd.ai.gai.flow.script.analyzer.expr.MapConstructor;
import kd.ai.gai.flow.script.core.Constructor;
import kd.ai.gai.flow.script.core.NativeFunction;
import kd.ai.gai.flow.script.core.Operator;
import kd.ai.gai.flow.script.core.Reference;
import kd.ai.gai.flow.script.core.Statement;

public class SwitchBuilder implements Constructor,Operator
{

	@Override
	public String name()
	{
		return "switch";
	}

	@Override
	public Object analyze(Statement statement, Position pos) throws ScriptException
	{
		Object o = pos.getOperand(statement, 0);
		// The operand is either the map itself or a statement that wraps it as its first element.
		final MapConstructor map = o instanceof MapConstructor?(MapConstructor)o:(MapConstructor)((Statement)o).get(0);
		@SuppressWarnings({ "rawtypes", "unchecked" })
		NativeFunction fun = new NativeFunction()
		{

			@Override
			public Object call(ScriptContext ctx, Object[] args)
			{
				ScriptContext nctx = ctx;
				if(args.length>0 && args[0] instanceof Map)//参数是一个Map，动态构建环境。
				{
					// Inside this block the local map hides the captured MapConstructor; the loop
					// below uses the MapConstructor again.
					Map<String,Object> map = (Map<String, Object>) args[0];
					if(map.size()>0)
						nctx = new LifeScriptContext(map);
				}
					
				// Conditions are evaluated in nctx, but the chosen value is handled in the
				// caller's ctx; an empty or missing map argument keeps ctx for both.
				for (int i = 0; i < map.size(); i++)
				{
					Object key = Util.eval(nctx, map.getKey(i));
					if (Util.objectToBoolean(key))
					{
						return handleTarget(ctx, map.getValue(i),args);
					}
				}
				return null;
			}

			@Override
			public String name()
			{
				return null;
			}
			
			@Override
			public String toString()
			{
				return "SWITCH";
			}

		};
		return fun;
	}

	@Override
	public int priority()
	{
		return 0;
	}

	@Override
	public int type()
	{
		return 1;
	}
	
	static Object handleTarget(ScriptContext ctx, Object target, Object[] args)
	{
		if(target instanceof NativeFunction)
		{
			return ((NativeFunction)target).call(ctx, args);
		}else
		{
			Object value = Util.eval(ctx, target);
			if(value!=null)
				return value;
			// An unresolved reference falls back to its own name, so a bare word such as abc
			// yields the string abc.
			if(target instanceof Reference)
			{
				return ((Reference)target).name();
			}
		}
		return null;
	}

}
