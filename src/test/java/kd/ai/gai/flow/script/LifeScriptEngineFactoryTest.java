/*
 * Runs scripts through the JSR-223 engine that LifeScriptEngineFactory builds and through Script's
 * static helpers. It checks that evaluation reads and writes the variables it is given, whether
 * they come as Bindings, a plain Map, a MapContext, an Object[] of parameters, or a
 * ScriptContext's engine scope. It also checks that a compiled Program can be run many times.
 * Finally it checks how registrations work: the simple engine sees only what registerSimpleEngine
 * adds, the full engine sees what register adds, and a name can be registered only once.
 */
package kd.ai.gai.flow.script;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.Map;

import javax.script.Bindings;
import javax.script.ScriptContext;
import javax.script.ScriptEngine;
import javax.script.ScriptEngineFactory;
import javax.script.SimpleScriptContext;

import org.junit.jupiter.api.Test;

import kd.ai.gai.flow.script.context.MapContext;
import kd.ai.gai.flow.script.core.NativeFunction;
import kd.ai.gai.flow.script.parser.Program;

/**
 * Evaluating and compiling scripts, the simple engine and registrations.
 */
public class LifeScriptEngineFactoryTest {

    /**
     * The function multiplies its first argument by 3, so that argument must be an Integer.
     */
    static NativeFunction function(String name) {
        return new NativeFunction() {
            @Override
            public String name() {
                return name;
            }

            @Override
            public Object call(ScriptContext ctx, Object[] args) {
                return ((Integer) args[0]) * 3;
            }
        };
    }

    @Test
    public void evalAndCompile() throws Exception {
        ScriptEngineFactory factory = new LifeScriptEngineFactory();
        ScriptEngine engine = factory.getScriptEngine();
        assertEquals(3, engine.eval("1 + 2"));
        // The script reads and writes the bindings it is given.
        Bindings bindings = engine.createBindings();
        bindings.put("y", 4);
        // The assignment's value, 4 * 2, is the script's result and is also written into the
        // bindings as z.
        assertEquals(8, engine.eval("z = y * 2", bindings));
        assertEquals(8, bindings.get("z"));
        assertEquals(5, ((LifeScriptEngine) engine).compile("y + 1").eval(bindings));

        // Compiled once, evaluated many times.
        Program p = ((LifeScriptEngine) engine).compile("x * 2");
        for (int x = 1; x <= 3; x++) {
            Map<String, Object> vars = new HashMap<String, Object>();
            vars.put("x", x);
            assertEquals(x * 2, p.eval(new LifeScriptContext(vars)));
        }

        Script s = Script.compile("a = a + 1");
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("a", 1);
        // Running with a plain Map writes the new value of a back into that map.
        assertEquals(2, s.eval(map));
        assertEquals(2, map.get("a"));
        // A MapContext wraps the same map, so a goes from 2 to 3 there as well.
        assertEquals(3, s.eval(new MapContext(map)));
        assertEquals(3, map.get("a"));
        Object[] params = { 1, 2 };
        // The script "@" yields the parameters it was given.
        assertArrayEquals(params, (Object[]) Script.compile("@").eval(params));
        ScriptContext ctx = new SimpleScriptContext();
        ctx.setAttribute("a", 10, ScriptContext.ENGINE_SCOPE);
        // The script reads and writes the engine-scope attribute, so a goes from 10 to 11.
        assertEquals(11, s.eval(ctx));
        assertEquals(11, ctx.getAttribute("a"));
    }

    @Test
    public void simpleEngineAndRegistrations() {
        assertEquals(3, Script.compileSimpleScript("1 + 2").eval());
        // The simple engine has the expressions alone, and what registerSimpleEngine adds.
        assertThrows(RuntimeException.class, () -> Script.compileSimpleScript("println(1)").eval());
        Script.registerSimpleEngine(function("s1Simple"));
        assertEquals(6, Script.compileSimpleScript("s1Simple(2)").eval());
        // A function registered for the simple engine is not known to the full engine.
        assertThrows(RuntimeException.class, () -> Script.compile("s1Simple(2)").eval());

        Script.register(function("s1Triple"));
        Script.register("S1_ANSWER", 42);
        // A registered class can be named in a script by its simple name.
        Script.register(BigDecimal.class);
        assertEquals(45, Script.compile("s1Triple(1) + S1_ANSWER").eval());
        assertSame(BigDecimal.class, Script.compile("BigDecimal").eval());
        // A name is registered once.
        RuntimeException e = assertThrows(RuntimeException.class, () -> Script.register("S1_ANSWER", 43));
        assertTrue(e.getMessage().contains("S1_ANSWER is registered"));
    }
}
