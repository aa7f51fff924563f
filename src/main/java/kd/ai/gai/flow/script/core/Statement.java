/*
 * A parsed statement: its elements, source position, engine, compile context and closing
 * terminator.
 */
package kd.ai.gai.flow.script.core;

import java.util.Map;

import javax.script.ScriptException;

import kd.ai.gai.flow.script.LifeScriptEngine;

/**
 * A parsed statement: an S-expression of elements, analyzed into an evaluator.
 */
public interface Statement {

    int line();

    int column();

    boolean isBlock();

    Object get(int i);

    int length();

    Identifier terminator();

    /**
     * ExpressionAnalyzer stores a marker here so a later analysis returns the statement as is.
     */
    void terminator(Identifier terminator);

    Statement reconstruct(Object[] analyzed);

    LifeScriptEngine getEngine();

    Map<String, Object> getContext();

    Object analyze() throws ScriptException;

    Object[] getElements();
}
