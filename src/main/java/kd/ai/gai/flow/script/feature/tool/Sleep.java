package kd.ai.gai.flow.script.feature.tool;

import javax.script.ScriptContext;

import kd.ai.gai.flow.dt.D;
import kd.ai.gai.flow.script.core.NativeFunction;

/**
 * Sleep(ms) pauses the script; 1秒 is 1000 ms.
 */
public class Sleep implements NativeFunction {

    @Override
    public String name() {
        return "Sleep";
    }

    @Override
    public Object call(ScriptContext ctx, Object[] args) {
        if (args.length != 1) {
            throw new IllegalArgumentException("args.length is " + args.length);
        }
        D.sleep(D.l(args[0]));
        return null;
    }

    @Override
    public String toString() {
        return name();
    }
}
