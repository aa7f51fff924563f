package kd.ai.gai.flow.misc.mem;

import javax.script.ScriptContext;

import kd.ai.gai.flow.script.core.NativeFunction;

/**
 * ObjectSize(value): the estimated memory size of the value and all it refers to, in bytes.
 */
public class ObjectSize implements NativeFunction {

    @Override
    public String name() {
        return "ObjectSize";
    }

    @Override
    public Object call(ScriptContext ctx, Object[] args) {
        if (args.length != 1) {
            throw new IllegalArgumentException("args.length is " + args.length);
        }
        ObjectSizeCalculator calc = new ObjectSizeCalculator();
        calc.visit(args[0], 0);
        return calc.getSize();
    }
}
