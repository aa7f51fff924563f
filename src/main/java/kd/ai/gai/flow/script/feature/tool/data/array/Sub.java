/*
 * Copies a slice of an array, dispatching on the primitive element type so that each kind keeps
 * its own array class.
 */
package kd.ai.gai.flow.script.feature.tool.data.array;

import java.util.Arrays;

import javax.script.ScriptContext;

import kd.ai.gai.flow.dt.D;
import kd.ai.gai.flow.script.core.NativeFunction;

public class Sub implements NativeFunction
{

	@Override
	public Object call(ScriptContext ctx, Object[] args)
	{
		// Start is inclusive and end exclusive; an end past the length pads with default values,
		// so sub of int {1,2,3} from 1 to 5 gives {2,3,0,0}.
		int start = D.i(args[1]);
		int end = D.i(args[2]);
		Object arg = args[0];
		if(arg instanceof byte[])
			return Arrays.copyOfRange((byte[])arg, start, end);
		if(arg instanceof char[])
			return Arrays.copyOfRange((char[])arg, start, end);
		if(arg instanceof int[])
			return Arrays.copyOfRange((int[])arg, start, end);
		if(arg instanceof long[])
			return Arrays.copyOfRange((long[])arg, start, end);
		if(arg instanceof float[])
			return Arrays.copyOfRange((float[])arg, start, end);
		if(arg instanceof double[])
			return Arrays.copyOfRange((double[])arg, start, end);
		if(arg instanceof boolean[])
			return Arrays.copyOfRange((boolean[])arg, start, end);
		if(arg instanceof short[])
			return Arrays.copyOfRange((short[])arg, start, end);
		// Any array that is not primitive is sliced as an Object array.
		return Arrays.copyOfRange((Object[])arg, start, end);
	}

	@Override
	public String name()
	{
		return "sub";
	}

}
