/*
 * Runs an analyzed catch body after binding the caught exception under the error alias in the
 * script context, and returns whatever the body evaluates to.
 */
package kd.ai.gai.flow.script.feature.control.err;

import javax.script.ScriptContext;

import kd.ai.gai.flow.script.Util;
import kd.ai.gai.flow.script.feature.control.advanced.DebuggableContainer;

public class CatchEvaluator extends DebuggableContainer {
    private String errorAlias;

    public CatchEvaluator(String errorAlias, Object body) {
        super(body, -1);
        this.errorAlias = errorAlias;
    }

    Object eval(ScriptContext ctx, Exception err) {
        Object body = super.getBody(ctx);
        // The alias is set before the body is evaluated so the body can read the exception;
        // nothing here removes the binding afterwards.
        Util.set(ctx, errorAlias, err);
        return Util.eval(ctx, body);
    }

    @Override
    public String toString() {
        return "catch(" + errorAlias + "){\r\n" + super.directGetBody() + "\r\n}";
    }
}
