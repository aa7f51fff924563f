/*
 * Singleton try keyword. Its statement builder wraps the block at element index 1 in a TryPart.
 * The statement is thus left with separate TryPart, CatchPart and FinallyPart elements, which
 * TryCatchFinallyAnalyzer joins into one evaluator. The class also implements Constructor, but its
 * analyze only throws, so the joining is done by that analyzer, not here.
 */
package kd.ai.gai.flow.script.feature.control.err;

import java.util.List;
import java.util.Map;

import javax.script.ScriptException;

import kd.ai.gai.dataentity.resource.ResManager;
import kd.ai.gai.flow.script.LifeScriptEngine;
import kd.ai.gai.flow.script.core.Constructor;
import kd.ai.gai.flow.script.core.LiteralBuilder;
import kd.ai.gai.flow.script.core.Statement;
import kd.ai.gai.flow.script.core.StatementBuilder;
import kd.ai.gai.flow.script.core.StatementEnd;
import kd.ai.gai.flow.script.core.StatementStart;
import kd.ai.gai.flow.script.core.StopAnalyzeElements;
import kd.ai.gai.flow.script.statement.Block;

/**
 * try-catch-finally语句。
 * 此语句主要由三部分组成：
 * try块、可选的catch块和finally块。
 * try块负责执行“正常逻辑”，catch块负责捕获异常，finally块负责执行一些“必须执行的代码”。
 * 其中finally块，无论有没有出错，都会执行。
 */
public class Try implements Constructor, StatementStart, StatementEnd, StopAnalyzeElements {
    /**
     * It is typed as Constructor, and the private constructor keeps it the only instance.
     */
    public static final Constructor KEYWORD = new Try();

    private Try() {
    }

    @Override
    public String toString() {
        return name();
    }

    @Override
    public String name() {
        return "try";
    }

    @Override
    public StatementBuilder getStatementBuilder() {
        return new StatementBuilder() {
            @Override
            public Object build(LifeScriptEngine engine, Map<String, Object> ctx, int line, int column, StatementEnd terminator, List<Object> elements, boolean isBlock) throws ScriptException {
                Block body = (Block) elements.get(1);
                return new TryPart(body);
            }
        };
    }

    @Override
    public LiteralBuilder getLiteralBuilder() {
        return null;
    }

    @Override
    public Object analyze(Statement s, Position pos) throws ScriptException {
        // Any call here throws UnsupportedOperationException with a localized message that
        // includes the statement, the position and the statement's line.
        String message = String.format(ResManager.loadKDString("此方法不应该被调用，请将脚本提交给集成云分析原因并获取处理办法。语句：%1$s；位置：%2$s；行号：%3$s", "Try_3", "isc-iscb-util"), s, pos, s.line());
        throw new UnsupportedOperationException(message);
    }
}
