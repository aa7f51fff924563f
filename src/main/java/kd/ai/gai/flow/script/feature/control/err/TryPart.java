/*
 * Holds the parsed try block until TryCatchFinallyAnalyzer calls analyze, which returns the
 * block's analyzed form.
 */
package kd.ai.gai.flow.script.feature.control.err;

import javax.script.ScriptException;

import kd.ai.gai.flow.script.statement.Block;

/**
 * 构造try元素的类。
 */
class TryPart {
    private Block body;

    TryPart(Block body) {
        this.body = body;
    }

    public Object analyze() throws ScriptException {
        return body.analyze();
    }
}
