/*
 * Singleton catch keyword that starts and ends a statement and has no literal form. When the
 * parser reaches it, its statement builder turns the parsed elements into a CatchPart.
 * TryCatchFinallyAnalyzer later finds that part next to a TryPart and analyzes it into a
 * CatchEvaluator.
 */
package kd.ai.gai.flow.script.feature.control.err;

import java.util.List;
import java.util.Map;

import javax.script.ScriptException;

import kd.ai.gai.flow.script.LifeScriptEngine;
import kd.ai.gai.flow.script.core.Identifier;
import kd.ai.gai.flow.script.core.LiteralBuilder;
import kd.ai.gai.flow.script.core.StatementBuilder;
import kd.ai.gai.flow.script.core.StatementEnd;
import kd.ai.gai.flow.script.core.StatementStart;
import kd.ai.gai.flow.script.statement.Arguments;
import kd.ai.gai.flow.script.statement.Block;

public class Catch implements StatementStart, StatementEnd {
    /**
     * The constructor is private, so this shared instance is the only one.
     */
    public static final Catch KEYWORD = new Catch();

    private Catch() {
    }

    @Override
    public String toString() {
        return name();
    }

    @Override
    public String name() {
        return "catch";
    }

    @Override
    public StatementBuilder getStatementBuilder() {
        return new StatementBuilder() {
            @Override
            public Object build(LifeScriptEngine engine, Map<String, Object> ctx, int line, int column, StatementEnd terminator, List<Object> elements, boolean isBlock) throws ScriptException {
                // Element 1 must be Arguments whose first entry is an Identifier giving the error
                // variable name, and element 2 must be the Block; any other shape fails these
                // casts with a ClassCastException.
                String alias = ((Identifier) ((Arguments) elements.get(1)).get(0)).name();
                Block body = (Block) elements.get(2);
                return new CatchPart(alias, body);
            }
        };
    }

    @Override
    public LiteralBuilder getLiteralBuilder() {
        return null;
    }
}
