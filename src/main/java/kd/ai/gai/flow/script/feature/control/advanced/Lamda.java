/*
 * Parses the '->' operator into an anonymous function: operand 0 gives the parameters and operand
 * 1 the body, both taken at analysis time.
 */
package kd.ai.gai.flow.script.feature.control.advanced;

import javax.script.ScriptException;

import kd.ai.gai.flow.script.core.Constructor;
import kd.ai.gai.flow.script.core.Identifier;
import kd.ai.gai.flow.script.core.Operator;
import kd.ai.gai.flow.script.core.Statement;

public class Lamda implements Constructor, Operator {

    @Override
    public String name() {
        return "->";
    }

    @Override
    public int priority() {
        return 16;
    }

    @Override
    public int type() {
        return 4;
    }

    @Override
    public Object analyze(Statement statement, Position pos) throws ScriptException {
        String[] params = getParameters(statement, pos);
        Object body = pos.getOperand(statement, 1);
        // The source line is kept for breakpoints on the lambda body.
        return new LamdaImpl(params, body, statement.line());
    }

    private String[] getParameters(Statement statement, Position pos) throws ScriptException {
        // For example, 'x -> x + 1' yields {"x"}, while '(a, b) -> a + b' goes through
        // FunctionBuilder.generateArgs and yields {"a", "b"}.
        Object args = pos.getOperand(statement, 0);
        if (args instanceof Identifier) {
            // 单个参数可省略括号
            return new String[] {((Identifier) args).name()};
        }
        return FunctionBuilder.generateArgs(args);
    }

}
