package kd.ai.gai.flow.script.core;

import javax.script.ScriptException;

/**
 * An element that builds the evaluator of its own statement.
 */
public interface Constructor extends Identifier {

    Object analyze(Statement statement, Position pos) throws ScriptException;

    /**
     * Where the constructor stands in the statement it is given, and so where its operands are.
     */
    enum Position {
        /** First element of a statement, or a call: operand i is element i + 1. */
        HEADER,
        /** Prefix operator, statement [op, operand]. */
        PREFIX,
        /** Postfix operator, statement [operand, op]. */
        POSTFIX,
        /** Infix operator, statement [left, op, right]. */
        INFIX;

        public Object getOperand(Statement statement, int index) {
            if (this == POSTFIX || (this == INFIX && index == 0)) {
                return statement.get(index);
            }
            return statement.get(index + 1);
        }
    }
}
