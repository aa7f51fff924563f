package kd.ai.gai.flow.script.util;

import kd.ai.gai.flow.script.core.Operator;

/**
 * An operator that is a name with a priority and a type (see Operator).
 */
public class DummyOperator extends DummyIdentifier implements Operator {

    private final int priority;
    private final int type;

    public DummyOperator(String name, int priority, int type) {
        super(name);
        this.priority = priority;
        this.type = type;
    }

    @Override
    public int priority() {
        return priority;
    }

    @Override
    public int type() {
        return type;
    }
}
