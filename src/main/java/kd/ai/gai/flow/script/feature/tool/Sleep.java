/*
 * Passes args[0], through D.l, to D.sleep; only the first argument is read, and the call gives
 * null.
 */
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
        D.sleep(D.l(args[0]));
        return null;
    }
}
