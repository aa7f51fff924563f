/*
 * Carries the parsed finally block until the analyzer calls analyze, which returns the block's
 * analyzed form.
 */
package kd.ai.gai.flow.script.feature.control.err;

import javax.script.ScriptException;

import kd.ai.gai.flow.script.statement.Block;

/**
 * 构造finally元素的类。
 */
class FinallyPart {
    private Block body;

    FinallyPart(Block body) {
        this.body = body;
    }

    public Object analyze() throws ScriptException {
        return body.analyze();
    }
}
