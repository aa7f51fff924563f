package kd.ai.gai.flow.script.core;

/**
 * An operator. type(): 1 prefix, 2 postfix, 4 infix (left and right operand). A higher priority
 * binds tighter.
 */
public interface Operator extends Identifier {

    int priority();

    int type();

    Operator COMMA = new Operator() {
        @Override
        public String name() {
            return ",";
        }

        @Override
        public int priority() {
            return 0;
        }

        @Override
        public int type() {
            return 4;
        }

        @Override
        public String toString() {
            return ",";
        }
    };
}
