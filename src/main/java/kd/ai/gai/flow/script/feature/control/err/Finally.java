/*
 * Singleton finally keyword that starts and ends a statement and has no literal form. Its
 * statement builder wraps the parsed block in a FinallyPart. TryCatchFinallyAnalyzer later finds
 * that part after a try or catch and analyzes it.
 */
package kd.ai.gai.flow.script.feature.control.err;

import java.util.List;
import java.util.Map;

import javax.script.ScriptException;

import kd.ai.gai.flow.script.LifeScriptEngine;
import kd.ai.gai.flow.script.core.LiteralBuilder;
import kd.ai.gai.flow.script.core.StatementBuilder;
import kd.ai.gai.flow.script.core.StatementEnd;
import kd.ai.gai.flow.script.core.StatementStart;
import kd.ai.gai.flow.script.statement.Block;

public class Finally implements StatementStart, StatementEnd {
    public static final Finally KEYWORD = new Finally();

    private Finally() {
    }

    @Override
    public String toString() {
        return name();
    }

    @Override
    public String name() {
        return "finally";
    }

    @Override
    public StatementBuilder getStatementBuilder() {
        return new StatementBuilder() {
            @Override
            public Object build(LifeScriptEngine engine, Map<String, Object> ctx, int line, int column, StatementEnd terminator, List<Object> elements, boolean isBlock) throws ScriptException {
                // Only element 1 is read, and it must be a Block or the cast throws.
                return new FinallyPart((Block) elements.get(1));
            }
        };
    }

    @Override
    public LiteralBuilder getLiteralBuilder() {
        return null;
    }
}
