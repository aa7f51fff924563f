/*
 * Holds the error alias and the still unanalyzed block from parsing until analyze turns the block
 * into an analyzed body wrapped in a CatchEvaluator.
 */
package kd.ai.gai.flow.script.feature.control.err;

import javax.script.ScriptException;

import kd.ai.gai.flow.script.statement.Block;

/**
 * 构造catch元素的类。
 */
class CatchPart {
    private String errorAlias;
    private Block body;

    public CatchPart(String errorAlias, Block body) {
        this.errorAlias = errorAlias;
        this.body = body;
    }

    public CatchEvaluator analyze() throws ScriptException {
        Object body = this.body.analyze();
        return new CatchEvaluator(errorAlias, body);
    }
}
