/*
 * Parses a synchronized statement into a SynchronizedEvaluator that carries the lock, a timeout
 * and an optional body, reusing For's helpers to shape the body and any following statement.
 */
package kd.ai.gai.flow.script.feature.control.advanced;

import javax.script.ScriptException;

import kd.ai.gai.flow.script.Util;
import kd.ai.gai.flow.script.core.Constructor;
import kd.ai.gai.flow.script.core.Evaluator;
import kd.ai.gai.flow.script.core.LiteralBuilder;
import kd.ai.gai.flow.script.core.NotExpression;
import kd.ai.gai.flow.script.core.Statement;
import kd.ai.gai.flow.script.core.StatementBuilder;
import kd.ai.gai.flow.script.core.StatementEnd;
import kd.ai.gai.flow.script.core.StatementStart;
import kd.ai.gai.flow.script.feature.control.loop.For;
import kd.ai.gai.flow.script.statement.Arguments;

public class Synchronized implements Constructor, StatementStart, StatementEnd, NotExpression {

    // 5s
    private static final int DEFAULT_TIME_OUT = 5000;

    @Override
    public String toString() {
        return "synchronized";
    }

    @Override
    public String name() {
        return toString();
    }

    @Override
    public StatementBuilder getStatementBuilder() {
        return null;
    }

    @Override
    public LiteralBuilder getLiteralBuilder() {
        return null;
    }

    @Override
    public Object analyze(Statement statement, Position pos) throws ScriptException {
        Object option = Util.getElement(statement, pos, 0);
        Object lock, timeout;
        // With an argument list, its elements 0 and 1 become the lock and the timeout; otherwise
        // the whole operand is the lock and the default timeout applies.
        if (option instanceof Arguments) {
            Arguments a = (Arguments) option;
            lock = a.get(0);
            timeout = a.get(1);
        } else {
            lock = option;
            // Default timeout of 5000, in milliseconds.
            timeout = DEFAULT_TIME_OUT;
        }
        Object next = null, body;
        // A statement of length 2 or less has no body, so body stays null and no next statement is
        // taken.
        if (statement.length() > 2) {
            // [1]: 一定是语句
            Object operand = pos.getOperand(statement, 1);
            body = For.createBody(statement, pos, operand);
            next = For.handleNextStatement(statement, pos, operand);
        } else {
            body = null;
        }
        Evaluator eva = new SynchronizedEvaluator(lock, timeout, body, statement.line());
        return For.handleReturns(statement, next, eva);
    }

    /**
     * Static and per-thread: each thread has its own value, which is null until set.
     */
    static final ThreadLocal<String> held_lock = new ThreadLocal<String>();
}
