package kd.ai.gai.flow.script.core;

import kd.ai.gai.flow.script.util.DummyOperator;

/**
 * An operator. type(): 1 prefix, 2 postfix, 4 infix (left and right operand). A higher priority
 * binds tighter.
 */
public interface Operator extends Identifier {

    int priority();

    int type();

    Operator COMMA = new DummyOperator(",", 0, 4);
}
