/*
 * Compiles script text into Program objects through two shared engines and evaluates them against
 * a choice of variable sources. A static block builds both engines from one factory and registers
 * identifiers and named constants on them before any compile call can run, and the register
 * methods can add more later. The full engine backs compile, parseOnly and every registration
 * except registerSimpleEngine, while the simple engine backs compileSimpleScript and every
 * parseJson path. Each Script wraps one Program, and every eval overload ends in
 * eval(ScriptContext), which attaches breakpoints and then runs the Program.
 */
package kd.ai.gai.flow.script;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.sql.Types;
import java.util.Map;

import javax.script.ScriptContext;
import javax.script.ScriptException;

import kd.ai.gai.dataentity.resource.ResManager;
import kd.ai.gai.flow.dt.D;
import kd.ai.gai.flow.err.CommonError;
import kd.ai.gai.flow.misc.mem.DisableMemoryControl;
import kd.ai.gai.flow.misc.mem.EnableMemoryControl;
import kd.ai.gai.flow.misc.mem.ObjectSize;
import kd.ai.gai.flow.misc.mem.ObjectSizeIgnored;
import kd.ai.gai.flow.script.context.ArrayContext;
import kd.ai.gai.flow.script.context.Context;
import kd.ai.gai.flow.script.core.Identifier;
import kd.ai.gai.flow.script.core.Statement;
import kd.ai.gai.flow.script.core.Storer;
import kd.ai.gai.flow.script.parser.Program;

public class Script implements ObjectSizeIgnored {

    private Program p;

    /**
     * Shared by all Script instances and threads, so a registration made on either engine affects
     * every later compile on that engine.
     */
    private static final LifeScriptEngine engine;
    private static final LifeScriptEngine simpleEngine;

    static {
        LifeScriptEngineFactory fac = new LifeScriptEngineFactory();
        engine = fac.getScriptEngine();
        simpleEngine = fac.getSimpleScriptEngine();
        
        // The two classes are registered unless the system property ISC_DISABLE_AES_ECB_PKCS5
        // equals "true", ignoring case; any other value, or no value, keeps them.
        if (!"true".equalsIgnoreCase(System.getProperty("ISC_DISABLE_AES_ECB_PKCS5"))){
        	register(new kd.ai.gai.flow.script.misc.AES_ECB_PKCS5());
        	register(new kd.ai.gai.flow.script.misc.AES_ECB_PKCS5_Decrypt());
        }
        register(new kd.ai.gai.flow.script.misc.Base64Decode());
        register(new kd.ai.gai.flow.script.misc.Base64Encode());
        register(new kd.ai.gai.flow.script.misc.JwkToRSAPrivateKey());
        
        // Type names map to java.sql.Types codes so scripts can use them as constants; DATETIME is
        // an alias with the same code as TIMESTAMP.
        register("VARCHAR", Types.VARCHAR);
        register("VARBINARY", Types.VARBINARY);
        register("NVARCHAR", Types.NVARCHAR);
        register("CHAR", Types.CHAR);
        register("NCHAR", Types.NCHAR);
        register("DOUBLE", Types.DOUBLE);
        register("BINARY", Types.BINARY);
        register("BLOB", Types.BLOB);
        register("CLOB", Types.CLOB);
        register("NCLOB", Types.NCLOB);
        register("BIT", Types.BIT);
        register("BIGINT", Types.BIGINT);
        register("INTEGER", Types.INTEGER);
        register("DECIMAL", Types.DECIMAL);
        register("TIMESTAMP", Types.TIMESTAMP);
        register("DATETIME", Types.TIMESTAMP);
        
        register(new ObjectSize());
        register(new EnableMemoryControl());
        register(new DisableMemoryControl());
    }

    /**
     * Static and synchronized, so registrations from several threads run one at a time on the
     * class lock; this overload and the other register overloads reach only engine, never
     * simpleEngine.
     */
    public synchronized static void register(Identifier obj) {
        engine.register(obj);
    }
    
    public synchronized static void registerSimpleEngine(Identifier obj) {
        simpleEngine.register(obj);
    }

    public synchronized static void register(String name, Object obj) {
        engine.register(name, obj);
    }
    
    /**
     * The key is the simple name only, so classes with the same simple name in different packages
     * register under one name.
     */
    public synchronized static void register(Class<?> cls) {
        engine.register(cls.getSimpleName(), cls);
    }

    public static Script compile(String text) {
        return new Script(engine.compile(text));
    }
    
    public static Script compile(String text, Map<String, Object> context) {
        return new Script(engine.compile(text, context));
    }

    public static Script compile(String text, String resId, Map<String, Object> context) {
        return new Script(engine.compile(text, resId, context));
    }

    public static Script compileSimpleScript(String text) {
        return new Script(simpleEngine.compile(text));
    }

    public static Script compileSimpleScript(String text, Map<String, Object> ctx) {
        return new Script(simpleEngine.compile(text, ctx));
    }
    
    public static Script compileSimpleScript(Reader reader) throws ScriptException {
        return new Script(simpleEngine.compile(reader));
    }
    
    public static Script compile(Reader reader) throws ScriptException {
        return new Script(engine.compile(reader));
    }

    public static Script compile(Reader reader, Map<String, Object> context) throws ScriptException {
        return new Script(engine.compile(reader, context));
    }

    public static Object parseJson(Reader reader) {
        return simpleEngine.parseJson(reader);
    }
    
    public static Object parseOnly(Reader reader, Map<String, Object> ctx) throws ScriptException {
        return engine.parseOnly(reader, ctx);
    }

    /**
     * A missing file yields null instead of an error; a read failure is wrapped in
     * CommonError.INPUT_READER_FAILURE.
     */
    public static Object parseJson(File file) {
        if (!file.exists()) {
            return null;
        }
        try {
            return read(file);
        } catch (IOException e) {
            throw CommonError.INPUT_READER_FAILURE.wrap(e);
        }
    }

    /**
     * Reads the file as text through the Reader overload of parseJson and closes the reader in
     * finally, even when parsing throws.
     */
    private static Object read(File file) throws IOException {
        InputStreamReader fis = new InputStreamReader(new FileInputStream(file), D.UTF_8);
        try {
            return parseJson(fis);
        } finally {
            if (fis != null) {
                fis.close();
            }
        }
    }

    public static Object parseJson(String script) {
        try {
            return simpleEngine.parseJson(script);
        } catch (ScriptException e) {
            throw D.e(e);
        }
    }
    
    private Script(Program p) {
        this.p = p;
    }

    /**
     * Returns a Storer when the program's implementation is one, or is a Statement with exactly
     * one element, which is then cast to Storer; any other shape, such as a Statement of two
     * elements, throws UnsupportedOperationException whose message ends with the implementation's
     * text.
     */
    public Storer asSetter() {
        Object o = p.getImpl();
        if (o instanceof Statement) {
            Statement s = (Statement) o;
            if (s.length() == 1) {
                return (Storer) s.get(0);
            }
        } else if (o instanceof Storer) {
            return (Storer) o;
        }
        throw new UnsupportedOperationException(ResManager.loadKDString("脚本不能转换为Storer对象！", "Script_1", "isc-iscb-util")
                + "\r\n"
                + String.format(ResManager.loadKDString("脚本是：%s", "Script_2", "isc-iscb-util") , o));
    }

    /**
     * The timeout is stored on the Program this Script holds, so it applies to every later eval of
     * this Script.
     */
    public void setTimeout(int timeout) {
        p.setTimeout(timeout);
    }

    public Program getProgram() {
        return p;
    }

    /**
     * Each call gets a new binding from ScriptBinding.getBindings.
     */
    public Object eval() {
        return eval(ScriptBinding.getBindings());
    }

    public static ScriptContext getScriptContext(Context ctx) {
        return new LifeScriptContext(new ScriptBinding(ctx));
    }

    public Object eval(Context ctx) {
        ScriptBinding binding = new ScriptBinding(ctx);
        return eval(binding);
    }

    /**
     * The array is wrapped in an ArrayContext and evaluated through it.
     */
    public Object eval(Object[] params) {
        return eval(new ArrayContext(params));
    }

    public Object eval(Map<String, Object> params) {
        return eval(new LifeScriptContext(params));
    }

    public Object eval(ScriptBinding binding) {
        return eval(new LifeScriptContext(binding));
    }

    public Object evalJson() {
        return eval(new JsonScriptContext());
    }

    /**
     * Breakpoints from BreakpointManager.REF are attached to the Program on every call, right
     * before it runs against ctx.
     */
    public Object eval(ScriptContext ctx) {
        Program p = this.p;
        BreakpointManager.REF.get().attachBreakpoints(p);
        return p.eval(ctx);
    }

    @Override
    public String toString() {
        return p.toString();
    }
}
