/*
 * Implements the +> operator, which pulls one item out of the left operand and stores it into the
 * right operand. The left side is evaluated on each run and may be a RestrictedList, whose take
 * supplies the item, or an ObjectReader, whose read does.
 */
package kd.ai.gai.flow.script.feature.tool.data;

import javax.script.ScriptContext;
import javax.script.ScriptException;

import kd.ai.gai.flow.io.ObjectReader;
import kd.ai.gai.flow.script.Util;
import kd.ai.gai.flow.script.core.Constructor;
import kd.ai.gai.flow.script.core.Evaluator;
import kd.ai.gai.flow.script.core.Operator;
import kd.ai.gai.flow.script.core.Statement;
import kd.ai.gai.flow.script.core.Storer;

public class Taker implements Operator,Constructor {

	@Override
	public String name() {
		return "+>";
	}

	@Override
	public int priority() {
		return 5;
	}

	@Override
	public int type() {
		return 4;
	}

	@Override
	public Object analyze(Statement statement, Position pos) throws ScriptException {
		final Object from = pos.getOperand(statement, 0);
		// The right operand must be a Storer; any other kind fails with a ClassCastException when
		// the statement is analyzed.
		final Storer to = (Storer)pos.getOperand(statement, 1);
		return new Evaluator()
		{

			@Override
			public Object eval(ScriptContext ctx)
			{
				Object list = Util.eval(ctx, from);
				if(list==null)
					throw new NullPointerException(from+" is null.");
				if(list instanceof RestrictedList)
					to.set(ctx, ((RestrictedList)list).take());
				else if(list instanceof ObjectReader)
					to.set(ctx, ((ObjectReader)list).read());
				else
					throw new IllegalArgumentException(from + " is "+list.getClass().getName());
				// The expression yields the source, not the item taken from it.
				return list;
			}

			@Override
			public String toString()
			{
				return "("+from+Taker.this.name()+" "+to+")";
			}
		};
	}

}
