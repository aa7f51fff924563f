/*
 * Constructor "struct" that reads field identifiers into a Schema at analysis time. It returns a
 * function that builds a Struct from call arguments matched to fields by position.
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
import kd.ai.gai.flow.script.data.Struct;

public class StructBuilder implements Constructor {

	@Override
	public String name() {
		return "struct";
	}

	@Override
	public Object analyze(Statement statement, Position pos) throws ScriptException {
		// The field count is one less than the statement length, and every operand read must be an
		// Identifier.
		int count = statement.length() - 1;
		if (count <= 0) {
			throw new IscBizException("No fields!");
		}
		String[] fields = new String[count];
		for (int i = 0; i < count; i++) {
			Identifier id = (Identifier) pos.getOperand(statement, i);
			fields[i] = id.name();
		}
		Schema schema = new Schema(fields);
		return new NativeFunction() {
			@Override
			public Object call(ScriptContext ctx, Object[] args) {
				// pad or truncate the arguments to the schema's field count
				if (args.length != schema.size()) {
					// For fields (a, b, c), a call with (1) gives [1, null, null] and one with (1,
					// 2, 3, 4) gives [1, 2, 3]. When the counts match, the caller's array is
					// passed on as is.
					Object[] params = new Object[schema.size()];
					System.arraycopy(args, 0, params, 0, Math.min(params.length, args.length));
					args = params;
				}
				return new Struct<>(schema, args);
			}

			@Override
			public String name() {
				return null;
			}
		};
	}
}
