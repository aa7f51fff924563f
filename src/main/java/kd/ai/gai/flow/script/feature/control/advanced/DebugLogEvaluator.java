/*
 * Evaluates and logs the expression after #debug only when a program is attached and the debug
 * logger is on; otherwise it returns null without evaluating the expression.
 */
package kd.ai.gai.flow.script.feature.control.advanced;

import javax.script.ScriptContext;

import kd.ai.gai.flow.debugger.DebugCoordinator;
import kd.ai.gai.flow.script.LifeScriptContext;
import kd.ai.gai.flow.script.Util;
import kd.ai.gai.flow.script.core.Evaluator;
import kd.ai.gai.flow.script.parser.Program;

final class DebugLogEvaluator extends DebuggableContainer implements Evaluator {

    DebugLogEvaluator(Object result, int line) {
        super(result, line);
    }

    @Override
    public Object eval(ScriptContext ctx) {
        LifeScriptContext xctx = (LifeScriptContext) ctx;
        Program program = xctx.getProgram();
        if (program == null) {
            return null;
        }
        // Fetching the body through the trap may pause at a breakpoint set on this line before
        // anything is logged.
        Object result = super.getBody(ctx);
        // 只要 logger 启动,我们尽量收集信息供日志输出使用
        DebugCoordinator debugCoordinator = DebugCoordinator.REF.get();
        if (debugCoordinator.isLoggerEnabled()) {
            Object value = Util.eval(ctx, result);
            debugCoordinator.info(xctx, super.line(), value);
            return value;
        }
        return null;
    }

    @Override
    public String toString() {
        // Uses directGetBody so that printing never triggers a breakpoint.
        return "#debug " + super.directGetBody();
    }
}
