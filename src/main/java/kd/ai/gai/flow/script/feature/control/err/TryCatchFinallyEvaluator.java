/*
 * Runs an analyzed try/catch/finally when the script executes. Each part is wrapped in a
 * DebugTrap, so breakpoints are attached, detached and collected across all three. eval runs the
 * try body, hands any Exception to the catch body, and runs the finally body afterwards in every
 * case, including when the catch throws.
 */
package kd.ai.gai.flow.script.feature.control.err;

import java.util.Set;

import javax.script.ScriptContext;

import kd.ai.gai.flow.dt.D;
import kd.ai.gai.flow.except.OutOfMemoryException;
import kd.ai.gai.flow.except.UneatableException;
import kd.ai.gai.flow.script.Util;
import kd.ai.gai.flow.script.core.Evaluator;
import kd.ai.gai.flow.script.feature.control.advanced.DebugTrap;
import kd.ai.gai.flow.script.feature.control.advanced.Debuggable;

public class TryCatchFinallyEvaluator implements Evaluator, Debuggable {
    private DebugTrap _tryPart;
    private DebugTrap _catchPart;
    private DebugTrap _finallyPart;

    public TryCatchFinallyEvaluator(Object tryPart, CatchEvaluator catchPart, Object finallyPart) {
        _tryPart = new DebugTrap(tryPart, -1);
        // An absent catch or finally is passed in as null and still wrapped; evalCatch and
        // evalFinally test the trapped value for null.
        _catchPart = new DebugTrap(catchPart, -1);
        _finallyPart = new DebugTrap(finallyPart, -1);
    }

    @Override
    public Object eval(ScriptContext ctx) {
        try {
            return Util.eval(ctx, _tryPart.get(ctx));
        } catch (Exception e) {
            // The catch body runs even for UneatableException and OutOfMemoryException, but those
            // are rethrown after it and its result is dropped; for any other exception the catch
            // result is returned.
            Object o = evalCatch(ctx, e);
            if (e instanceof UneatableException) {
                throw (UneatableException) e;
            }
            if (e instanceof OutOfMemoryException) {
                throw (OutOfMemoryException) e;
            }
            return o;
        } finally {
            // Finally runs after try or catch; if it throws, that exception replaces the pending
            // return or exception.
            evalFinally(ctx);
        }
    }

    private void evalFinally(ScriptContext ctx) {
        Object finallyPart = _finallyPart.get(ctx);
        if (finallyPart != null) {
            Util.eval(ctx, finallyPart);
        }
    }

    private Object evalCatch(ScriptContext ctx, Exception e) {
        CatchEvaluator catchPart = (CatchEvaluator) _catchPart.get(ctx);
        if (catchPart == null) {
            // With no catch part, the value D.e returns is thrown here, before the Uneatable check
            // in eval, and the finally still runs.
            throw D.e(e);
        }
        return catchPart.eval(ctx, e);
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("try{\r\n").append(_tryPart.directGetElement()).append("\r\n}");
        if (_catchPart.directGetElement() != null) {
            sb.append("catch{\r\n").append(_catchPart).append("\r\n}");
        }
        if (_finallyPart.directGetElement() != null) {
            sb.append("finally{\r\n").append(_finallyPart).append("\r\n}");
        }
        return sb.toString();
    }

    @Override
    public boolean attachBreakpoint(int line) {
        // The || short-circuits, so the line goes to the first part that accepts it and later
        // parts are not tried.
        return _tryPart.attachBreakpoint(line) ||
                _catchPart.attachBreakpoint(line) ||
                _finallyPart.attachBreakpoint(line);
    }

    @Override
    public void detachBreakpoint(int line) {
        // Detaching is sent to all three parts, since any of them may hold the breakpoint.
        _tryPart.detachBreakpoint(line);
        _catchPart.detachBreakpoint(line);
        _finallyPart.detachBreakpoint(line);
    }

    @Override
    public void collectBreakpoints(Set<Integer> breakpoints) {
        _tryPart.collectBreakpoints(breakpoints);
        _catchPart.collectBreakpoints(breakpoints);
        _finallyPart.collectBreakpoints(breakpoints);
    }

    @Override
    public int line() {
        return -1;
    }
}
