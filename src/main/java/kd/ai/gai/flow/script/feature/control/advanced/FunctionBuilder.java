/*
 * Builds a named or anonymous script function from a statement laid out as: function, optional
 * name, parameter list, body. It then links the function to any proxy registered for that name, so
 * earlier calls reach it.
 */
package kd.ai.gai.flow.script.feature.control.advanced;

import java.util.ArrayList;

import javax.script.ScriptException;

import kd.ai.gai.flow.script.core.Constructor;
import kd.ai.gai.flow.script.core.Identifier;
import kd.ai.gai.flow.script.core.LiteralBuilder;
import kd.ai.gai.flow.script.core.NativeFunction;
import kd.ai.gai.flow.script.core.NotExpression;
import kd.ai.gai.flow.script.core.Operator;
import kd.ai.gai.flow.script.core.QName;
import kd.ai.gai.flow.script.core.Statement;
import kd.ai.gai.flow.script.core.StatementBuilder;
import kd.ai.gai.flow.script.core.StatementEnd;
import kd.ai.gai.flow.script.core.StatementStart;
import kd.ai.gai.flow.script.core.StopAnalyzeElements;
import kd.ai.gai.flow.script.core.VarDeclare;
import kd.ai.gai.flow.script.statement.Arguments;

/**
 * 函数定义
 */
public final class FunctionBuilder implements Constructor, StatementStart, StatementEnd, NotExpression,
    StopAnalyzeElements, VarDeclare {

    @Override
    public String name() {
        return "function";
    }

    @Override
    public String toString() {
        return name();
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
        int len = statement.length();
        if (len < 3) {
            // At least the keyword, a parameter list and a body are needed.
            throw new ScriptException("Function definition is invalid!", null, statement.line(), statement.column());
        }
        int i = 1;
        String name = null;
        // The name arrives as a QName because FunctionProxy.preHandle swapped the identifier
        // during reading. For example, 'function f(a, b) {...}' has length 4 and ends with i = 4,
        // while 'function (a) {...}' has length 3 and a null name.
        if (statement.get(i) instanceof QName) {
            name = ((QName) statement.get(i++)).name();
        } // else 允许匿名函数
        String[] args = generateArgs(statement.get(i++));
        // The body statement is analyzed now, once, at definition time.
        Object body = ((Statement) statement.get(i++)).analyze();
        NativeFunction impl = new FunctionImpl(statement.getEngine(), name, args, body, statement.line());
        // 如果存在该变量的函数代理,则进行连接.此功能,实现了函数可以在声明之前调用
        FunctionProxy.postHandle(statement.getContext(), impl);
        if (i < len) { // 后面还有东西; 理论不可能存在
            throw new ScriptException("Function definition is incomplete!", null, statement.line(),
                statement.column());
        }
        return impl;
    }

    /**
     * Turns a parenthesized parameter list into names, skipping commas: [a, COMMA, b] gives {"a",
     * "b"}. Lamda uses it too. Any other kind of operand is rejected.
     */
    static String[] generateArgs(Object params) throws ScriptException {
        if (params instanceof Arguments) {
            Arguments arguments = (Arguments) params;
            ArrayList<String> args = new ArrayList<>(arguments.length());
            for (int i = 0; i < arguments.length(); i++) {
                Object arg = arguments.get(i);
                if (arg == Operator.COMMA) {
                    // 跳过
                } else {
                    // Each non-comma entry must be an Identifier; its name is kept in order.
                    args.add(((Identifier) arg).name());
                }
            }
            return args.toArray(new String[args.size()]);
        } else {
            throw new ScriptException(params + " is an invalid parameters declaration!");
        }
    }
}
