/*
 * Lets the parser's caller decide which statement object a set of read elements becomes, together
 * with its position, terminator and block flag.
 */
package kd.ai.gai.flow.script.core;

import java.util.List;
import java.util.Map;

import javax.script.ScriptException;

import kd.ai.gai.flow.script.LifeScriptEngine;
import kd.ai.gai.flow.script.statement.Invocation;

/**
 * Turns the elements the parser read into a statement.
 */
public interface StatementBuilder {

    Object build(LifeScriptEngine engine, Map<String, Object> ctx, int line, int column, StatementEnd terminator,
            List<Object> elements, boolean isBlock) throws ScriptException;

    /**
     * Builds an Invocation from every parameter, passed in the same order.
     */
    StatementBuilder INVOCATION = (engine, ctx, line, column, terminator, elements, isBlock) -> new Invocation(
            engine, ctx, line, column, terminator, elements, isBlock);
}
