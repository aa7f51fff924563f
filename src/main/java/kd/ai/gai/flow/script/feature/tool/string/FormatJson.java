/*
 * Script function FormatJson renders its first argument as indented JSON through Json.toString
 * with the pretty flag set. Any further arguments are ignored.
 */
package kd.ai.gai.flow.script.feature.tool.string;

import javax.script.ScriptContext;

import kd.ai.gai.flow.misc.Json;
import kd.ai.gai.flow.script.core.NativeFunction;

/**
 * Convert object to formated JSON string.
 */
public class FormatJson implements NativeFunction {

	@Override
	public String name() {

		return "FormatJson";
	}

	@Override
	public Object call(final ScriptContext ctx, final Object[] args) {

		return Json.toString(args[0], true);
	}
}
