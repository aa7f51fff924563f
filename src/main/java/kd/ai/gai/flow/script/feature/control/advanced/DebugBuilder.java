/*
 * Turns a parsed #debug statement into either a breakpoint raiser or a log evaluator, and tags
 * both with the source line captured when the builder was made.
 */
package kd.ai.gai.flow.script.feature.control.advanced;

import javax.script.ScriptException;

import kd.ai.gai.flow.script.Util;
import kd.ai.gai.flow.script.core.Constructor;
import kd.ai.gai.flow.script.core.NotExpression;
import kd.ai.gai.flow.script.core.Statement;
import kd.ai.gai.flow.script.core.StopAnalyzeElements;
import kd.ai.gai.flow.script.parser.ScriptReader;
import kd.ai.gai.flow.script.util.DummyIdentifier;

public class DebugBuilder implements Constructor, NotExpression, StopAnalyzeElements {

    /**
     * Marker after #debug that selects a conditional breakpoint. It is compared by identity in
     * analyze, so only this exact instance matches.
     */
    public static final DummyIdentifier WHEN = new DummyIdentifier("#when");

    /**
     * Line reported by the breakpoint or log entry, taken from the reader at construction time.
     */
    private int line;

    DebugBuilder(ScriptReader reader) {
        this.line = reader.getLine();
    }

    @Override
    public String name() {
        return "#debug";
    }

    @Override
    public String toString() {
        return name();
    }

    @Override
    public Object analyze(Statement statement, Position pos) throws ScriptException {
        // #debug 单独出现为断点; #debug #when 条件为条件断点; 其余为日志输出
        switch (statement.length()) {
            case 1:
                return new DebugRaiser(line, Boolean.TRUE);
            case 2:
                return new DebugLogEvaluator(Util.getTail(statement, pos, 0), line);
            default:
                // Example: '#debug #when x > 1' has length above 2 and operand 0 is WHEN, so the
                // tail after it becomes the condition. '#debug a b' does not start with WHEN, so
                // it falls through to logging.
                if (pos.getOperand(statement, 0) == WHEN) {
                    return new DebugRaiser(line, Util.getTail(statement, pos, 1));
                }
                return new DebugLogEvaluator(Util.getTail(statement, pos, 0), line);

        }
    }

}
