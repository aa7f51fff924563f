/*
 * Builds tuple constructors: the identifiers listed in the statement become a Schema, and the
 * returned function wraps its call arguments into a Tuple of that schema.
 */
package kd.ai.gai.flow.script.feature.tool.data;

import javax.script.ScriptContext;
import javax.script.ScriptException;

import kd.ai.gai.flow.except.IscBizException;
import kd.ai.gai.flow.script.core.Constructor;
import kd.ai.gai.flow.script.core.Identifier;
import kd.ai.gai.flow.script.core.NativeFunction;
import kd.ai.gai.flow.script.core.Statement;
import kd.ai.gai.flow.script.data.Schema;
import kd.ai.gai.flow.script.data.Tuple;

public class TupleBuilder implements Constructor
{
	@Override
	public String name()
	{
		return "tuple";
	}

	@Override
	public Object analyze(Statement statement, Position pos) throws ScriptException
	{
		// Fields are read from operands 0 to length minus 2; a statement of length 1 or less has
		// none and is rejected.
		final int count = statement.length()-1;
		if(count<=0)
			throw new IscBizException("No fields!");
		String[] fields = new String[count];
		for (int i = 0; i < count; i++)
		{
			Identifier id = (Identifier) pos.getOperand(statement,i);
			fields[i] = id.name();
		}
		Schema schema = new Schema(fields);
		return new NativeFunction()
		{
			@Override
			public Object call(ScriptContext ctx, Object[] args)
			{
				
				// Arguments are fitted to the schema: with fields a, b, c a call with two values
				// leaves c null, and a call with four drops the fourth.
				if (args.length != schema.size())
				{
					Object[] params = new Object[schema.size()];
					System.arraycopy(args, 0, params, 0, Math.min(params.length, args.length));
					args = params;
				}

				return new Tuple(schema, args);
			}

			@Override
			public String name()
			{
				return null;
			}
		};
	}
}
