/*
 * Script engine configured by a style and features at construction, keeping named elements,
 * identifier builders and priority-ordered analyzers, and handing itself to ScriptParser for each
 * compile. Text is parsed into a Program which evaluates against a LifeScriptContext; eval with
 * Bindings builds one around them. A static millisecond clock, refreshed by a daemon timer,
 * supplies the time that contexts use for program timeouts, and a static map keeps one property
 * accessor per class for all engines. Engine-level put, bindings and context setters throw.
 */
package kd.ai.gai.flow.script;

import java.io.Reader;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import javax.script.Bindings;
import javax.script.Compilable;
import javax.script.ScriptContext;
import javax.script.ScriptEngine;
import javax.script.ScriptEngineFactory;
import javax.script.ScriptException;
import javax.script.SimpleBindings;

import kd.ai.gai.flow.data.ReadLockFreeMap;
import kd.ai.gai.flow.err.CommonError;
import kd.ai.gai.flow.except.IscBizException;
import kd.ai.gai.flow.misc.mem.ObjectSizeIgnored;
import kd.ai.gai.flow.script.core.Analyzer;
import kd.ai.gai.flow.script.core.Feature;
import kd.ai.gai.flow.script.core.Identifier;
import kd.ai.gai.flow.script.core.PropertyAccessor;
import kd.ai.gai.flow.script.core.StatementBuilder;
import kd.ai.gai.flow.script.core.StatementEnd;
import kd.ai.gai.flow.script.core.Style;
import kd.ai.gai.flow.script.core.ToolKit;
import kd.ai.gai.flow.script.parser.Program;
import kd.ai.gai.flow.script.parser.ScriptParser;

/**
 * 通用脚本引擎。
 * 
 * 
 */
public class LifeScriptEngine implements Compilable, ScriptEngine, ObjectSizeIgnored {

    private List<Analyzer> analyzers = new ArrayList<Analyzer>();
    private Map<Identifier, Object> builders = new HashMap<Identifier, Object>();
    private ScriptEngineFactory factory;
    private Style style;
    private Map<String, Object> elements = new HashMap<String, Object>();
    /**
     * Volatile so values written by the timer thread are seen by every thread reading getNow.
     */
    private static volatile long now;

    public LifeScriptEngine(ScriptEngineFactory factory, Style style, Feature... features) {
        this.factory = factory;
        this.style = style;
        // Style first, then features in the given order; a duplicate name registered through
        // register(String, Object) throws at the later one.
        style.apply(this);
        for (Feature f : features) {
            f.apply(this);
        }
    }

    @Override
    public Bindings createBindings() {
        return new SimpleBindings();
    }

    @Override
    public Object eval(String script, ScriptContext context)

            throws ScriptException {
        // Unlike compile(String), eval passes the text to the parser without style.preprocess.
        StringReader reader = newReader(script);
        return eval(reader, context);
    }

    private StringReader newReader(String script) {
        if (script == null) {
            // Null is read as an empty script.
            return new StringReader("");
        } else {
            return new StringReader(script);
        }
    }

    @Override
    public Object eval(Reader reader, ScriptContext context)

            throws ScriptException {
        return compile(reader).eval(context);
    }

    @Override
    public ScriptEngineFactory getFactory() {
        return factory;
    }

    @Override
    public Program compile(String script)

    {
        script = style.preprocess(script);
        StringReader reader = newReader(script);
        try {
            return compile(reader);
        } catch (ScriptException e) {
            // Grammar errors surface as SCRIPT_GRAMMAR_ERROR with the message and the preprocessed
            // script.
            throw CommonError.SCRIPT_GRAMMAR_ERROR.create(e, e.getMessage(), script);
        }
    }

    /**
     * 编译。 包含 Context 是针对动态参数情形。
     * 
     * @param script  脚本。
     * @param context 用以编译的上下文。
     * @return 程序。
     */
    public Program compile(String script, Map<String, Object> context) {
        return compile(script, null, context);
    }

    public Program compile(String script, String resId, Map<String, Object> context) {
        script = style.preprocess(script);
        final StringReader reader = newReader(script);
        try {
            return new ScriptParser(this, reader, resId, context).parse();
        } catch (ScriptException e) {
            throw CommonError.SCRIPT_GRAMMAR_ERROR.create(e, e.getMessage(), script);
        }

    }

    // region 各种注册

    public void register(ToolKit toolkit) {
        register(toolkit.name(), toolkit);
        toolkit.registerOtherElements(this);
    }

    /**
     * Keeps analyzers in ascending priority by insertion: the new one is placed after every
     * existing one with equal or lower priority, so ties keep registration order. Example:
     * priorities 1, 3, 5 plus a new 3 shift 5 right and give 1, 3, new 3, 5. An equal analyzer
     * already present returns false.
     */
    public boolean register(Analyzer analyzer) {
        if (analyzers.contains(analyzer)) {
            return false;
        }
        int i = analyzers.size();
        // A null slot at the end gives room to shift larger entries right.
        analyzers.add(null);
        for (; i > 0; i--) {
            Analyzer a = analyzers.get(i - 1);
            if (a.priority() <= analyzer.priority()) {
                break;
            }
            analyzers.set(i, a);
        }
        analyzers.set(i, analyzer);
        return true;
    }

    public void register(Identifier id) {
        register(id.name(), id);
    }

    /**
     * 注册元素。
     * 
     * 注意，若发现已注册，则中断运行。
     * 
     * @param name 名称。
     * @param value 值。
     */
    public void register(String name, Object value) {
        Object o = elements.get(name);
        // Any non-null existing entry throws; a name stored with null can be registered again.
        if (o != null) {
            throw new IscBizException(name + " is registered for " + o + ".");
        }
        elements.put(name, value);
    }

    /**
     * 替换元素。
     * 
     * @param id 标识符。
     */
    public void replace(Identifier id) {
        // Overwrites without the duplicate check; builders are left as they were.
        elements.put(id.name(), id);
    }

    public void register(Identifier id, Object builder) {
        // If the name is taken this throws before the builder is stored.
        register(id);
        builders.put(id, builder);
    }

    public Object getBuilder(Identifier id) {
        return builders.get(id);
    }

    public int getAnalyzerCount() {
        return analyzers.size();
    }

    public Analyzer getAnalyzer(int index) {
        return analyzers.get(index);
    }

    public Style getStyle() {
        return style;
    }

    public StatementEnd getStatementEnd() {
        return style.defaultTerminator();
    }

    public StatementBuilder getStatementBuilder() {
        // Builder registered for the style's default terminator; null if none, ClassCastException
        // if it is not a StatementBuilder.
        return (StatementBuilder) getBuilder(getStatementEnd());
    }

    // endregion

    /* region 变种 */

    @Override
    public Program compile(Reader reader)

            throws ScriptException {
        // A fresh empty compile context per call; ScriptException passes through unwrapped and no
        // preprocess runs.
        return compile(reader, new HashMap<String, Object>());
    }

    public Program compile(Reader reader, Map<String, Object> context)

            throws ScriptException {
        ScriptParser parser = new ScriptParser(this, reader, context);
        return parser.parse();
    }

    public Object parseJson(String json)

            throws ScriptException {
        StringReader reader = newReader(json);
        return parseJson(reader);
    }

    public Object parseJson(Reader reader) {
        ScriptParser parser = new ScriptParser(this, reader, new HashMap<String, Object>());
        try {
            // Grammar errors become SCRIPT_GRAMMAR_ERRORX, so callers of this overload need not
            // catch ScriptException.
            return parser.parseJson();
        } catch (ScriptException e) {
            throw CommonError.SCRIPT_GRAMMAR_ERRORX.wrap(e);
        }
    }

    /**
     * 解析，不进行编译和求值。
     * 
     * @param reader 脚本来源。
     * @param ctx 表达式上下文。
     * @return 适当的值。
     */
    public Object parseOnly(Reader reader, Map<String, Object> ctx) throws ScriptException {
        ScriptParser parser = new ScriptParser(this, reader, ctx);
        return parser.parseOnly();
    }

    /* endregion */

    /* region 拿这些当工具类 */

    @Override
    public Object eval(String script)
            throws ScriptException {
        return eval(newReader(script));
    }

    @Override
    public Object eval(Reader reader)

            throws ScriptException {
        // getContext builds a new empty context each call, so nothing carries over between these
        // evals.
        return eval(reader, getContext());
    }

    @Override
    public Object eval(String script, Bindings bindings)

            throws ScriptException {
        return eval(newReader(script), bindings);
    }

    @Override
    public Object eval(Reader reader, Bindings bindings)

            throws ScriptException {
        // The caller's Bindings become the context's map directly, so attribute writes land in
        // them.
        return eval(reader, new LifeScriptContext(bindings));
    }

    @Override
    public Object get(String key) {
        return elements.get(key);
    }

    @Override
    public void put(String name, Object value) {
        throw new UnsupportedOperationException();
    }

    @Override
    public void setBindings(Bindings bindings, int scope) {
        throw new UnsupportedOperationException();
    }

    @Override
    public void setContext(ScriptContext ctxt) {
        throw new UnsupportedOperationException();
    }

    @Override
    public Bindings getBindings(int scope) {
        throw new UnsupportedOperationException();
    }

    @Override
    public LifeScriptContext getContext() {
        return new LifeScriptContext();
    }

    /* endregion */

    // region 时间管理

    public static long getNow() {
        return now;
    }

    public static void setNow() {
        now = System.currentTimeMillis();
    }

    // The clock of the timeouts: set now, then every 10 ms by a daemon timer.
    static {
        // Set once eagerly so getNow is valid before the first tick.
        setNow();
        // A daemon thread, so it never keeps the JVM alive; created once per class load, it
        // refreshes now every 10 ms after a 10 ms delay, so readings lag real time by roughly that
        // much.
        new Timer("LifeScriptEngine.now", true).scheduleAtFixedRate(new TimerTask() {
            @Override
            public void run() {
                setNow();
            }
        }, 10, 10);
    }

    // endregion

    // region 对象特性管理

    public static void register(PropertyAccessor accessor) {
        // Static, so an accessor registered here applies to every engine; the key is the
        // accessor's target class.
        accessors.put(accessor.targetClass(), accessor);
    }

    public static PropertyAccessor getPropertyAccessor(Class<?> targetClass) {
        return accessors.get(targetClass);
    }

    private static final ReadLockFreeMap<Class<?>, PropertyAccessor> accessors = new ReadLockFreeMap<Class<?>, PropertyAccessor>();

    // endregion
}
