/*
 * Builds LifeScript engines from a shared Style and a list of Features, each a callback that
 * registers keywords, analyzers, tool kits or functions into an engine. The full engine gets every
 * group, the simple one only the expressions. The remaining methods give the javax.script factory
 * description: one name and one version, no extensions or MIME types, and helpers that write
 * source text in the language's own syntax.
 */
package kd.ai.gai.flow.script;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import javax.script.ScriptEngine;
import javax.script.ScriptEngineFactory;

import kd.ai.gai.flow.script.analyzer.expr.ExpressionAnalyzer;
import kd.ai.gai.flow.script.core.Analyzer;
import kd.ai.gai.flow.script.core.Feature;
import kd.ai.gai.flow.script.core.Operator;
import kd.ai.gai.flow.script.core.StatementBuilder;
import kd.ai.gai.flow.script.core.StatementEnd;
import kd.ai.gai.flow.script.core.Style;
import kd.ai.gai.flow.script.feature.control.Keywords;
import kd.ai.gai.flow.script.feature.control.decision.If;
import kd.ai.gai.flow.script.feature.op.Operators;
import kd.ai.gai.flow.script.feature.tool.Print;
import kd.ai.gai.flow.script.feature.tool.Sleep;
import kd.ai.gai.flow.script.feature.tool.ToolKits;
import kd.ai.gai.flow.script.misc.HttpFunctions;
import kd.ai.gai.flow.script.parser.Null;
import kd.ai.gai.flow.script.statement.Arguments;
import kd.ai.gai.flow.script.statement.Block;
import kd.ai.gai.flow.script.util.DummyIdentifier;

/**
 * Makes the two engines of Script: the full engine and the simple one (expressions only, for JSON
 * and simple scripts).
 */
public class LifeScriptEngineFactory implements ScriptEngineFactory {

    /**
     * Serves as engine name, language name, the only entry of getNames and the value of three
     * parameter keys.
     */
    private static final String NAME = "LifeScript";
    private static final String VERSION = "1.0";

    /**
     * The literals and the terminators of both engines.
     */
    private static final Style STYLE = new DefaultStyle();

    /**
     * Operators, calls, members, lists and maps.
     */
    private static final Feature EXPRESSIONS = engine -> {
        engine.register(new ExpressionAnalyzer());
        engine.register(ExpressionAnalyzer.MEMBER);
        engine.register(ExpressionAnalyzer.COLON);
        // Adds the operators after the analyzers above have been registered.
        Operators.register(engine);
    };

    /**
     * if/else, print, println and Sleep.
     */
    private static final Feature BASICS = engine -> {
        engine.register(new If());
        engine.register(If.ELSE);
        engine.register(new Print(false));
        engine.register(new Print(true));
        engine.register(new Sleep());
    };

    /**
     * The full engine. Each group of the language is one Feature in this list, so a group is
     * added by one line here: a Feature (engine -> { engine.register(...); ... }) that registers
     * its keywords and analyzers (the control keywords), its tool kits (String, Data, Array) or
     * its functions (the script/misc functions, Http*).
     */
    @Override
    public LifeScriptEngine getScriptEngine() {
        // Each call builds a new engine; the factory holds none.
        return new LifeScriptEngine(this, STYLE,
                EXPRESSIONS,
                BASICS,
                new Keywords(),
                new ToolKits(),
                new HttpFunctions());
    }

    public LifeScriptEngine getSimpleScriptEngine() {
        // Without BASICS, Keywords, ToolKits and HttpFunctions, if, print, Sleep and the Http
        // functions are not registered in this engine.
        return new LifeScriptEngine(this, STYLE, EXPRESSIONS);
    }

    @Override
    public String getEngineName() {
        return NAME;
    }

    @Override
    public String getEngineVersion() {
        return VERSION;
    }

    @Override
    public List<String> getExtensions() {
        return Collections.emptyList();
    }

    @Override
    public List<String> getMimeTypes() {
        return Collections.emptyList();
    }

    @Override
    public List<String> getNames() {
        return Collections.singletonList(NAME);
    }

    @Override
    public String getLanguageName() {
        return NAME;
    }

    @Override
    public String getLanguageVersion() {
        return VERSION;
    }

    @Override
    public Object getParameter(String key) {
        // A switch on a null String throws NullPointerException; any other unknown key, THREADING
        // among them, gets null, which javax.script reads as an engine not meant for concurrent
        // use.
        switch (key) {
        case ScriptEngine.ENGINE:
        case ScriptEngine.NAME:
        case ScriptEngine.LANGUAGE:
            return NAME;
        case ScriptEngine.ENGINE_VERSION:
        case ScriptEngine.LANGUAGE_VERSION:
            return VERSION;
        default:
            return null;
        }
    }

    @Override
    public String getMethodCallSyntax(String obj, String m, String... args) {
        // For example, ("a", "f", "x", "y") gives "a.f(x, y)".
        return obj + "." + m + "(" + String.join(", ", args) + ")";
    }

    @Override
    public String getOutputStatement(String toDisplay) {
        // Backslashes are doubled before quotes are escaped, so the backslash added for a quote is
        // not doubled again: it's becomes println('it\'s').
        return "println('" + toDisplay.replace("\\", "\\\\").replace("'", "\\'") + "')";
    }

    @Override
    public String getProgram(String... statements) {
        // No terminator after the last statement: ("a=1", "b=2") gives "a=1;\nb=2".
        return String.join(";\n", Arrays.asList(statements));
    }

    /**
     * ';' ends a statement, ')' and ']' an Arguments, '}' a Block; the names null, true, false,
     * default and DEBUG, and the comma.
     */
    private static final class DefaultStyle implements Style {

        /**
         * The same instance is registered in apply and returned by defaultTerminator.
         */
        private final StatementEnd semicolon = new Terminator(";");

        @Override
        public void apply(LifeScriptEngine engine) {
            // One builder shared by ')' and ']', so both close into an Arguments.
            StatementBuilder arguments = (e, ctx, line, column, t, elements, isBlock) -> new Arguments(e, ctx, line,
                    column, t, elements, isBlock);
            // A statement ended by ';' is built by StatementBuilder.INVOCATION.
            engine.register(semicolon, StatementBuilder.INVOCATION);
            engine.register(new Terminator(")"), arguments);
            engine.register(new Terminator("]"), arguments);
            engine.register(new Terminator("}"),
                    (StatementBuilder) (e, ctx, line, column, t, elements, isBlock) -> new Block(e, ctx, line, column, t,
                            elements, isBlock));
            engine.register(Operator.COMMA);
            engine.register(Null.KEYWORD);
            // These names are bound to constant values rather than to analyzers.
            engine.register("true", Boolean.TRUE);
            engine.register("false", Boolean.FALSE);
            engine.register("default", Analyzer.DEFAULT);
            engine.register("DEBUG", Style.DEBUG);
        }

        @Override
        public String preprocess(String script) {
            // Scripts are used as written, with no rewriting.
            return script;
        }

        @Override
        public StatementEnd defaultTerminator() {
            return semicolon;
        }
    }

    /**
     * A closing token named by its text that also ends a statement.
     */
    private static final class Terminator extends DummyIdentifier implements StatementEnd {

        Terminator(String name) {
            super(name);
        }
    }
}
