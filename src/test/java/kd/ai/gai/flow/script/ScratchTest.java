package kd.ai.gai.flow.script;

import java.io.StringReader;
import java.util.HashMap;
import java.util.Map;

import org.junit.jupiter.api.Test;

import kd.ai.gai.flow.script.core.AbstractToolKit;
import kd.ai.gai.flow.script.core.NativeFunction;
import kd.ai.gai.flow.script.feature.control.advanced.*;
import kd.ai.gai.flow.script.feature.control.err.*;
import kd.ai.gai.flow.script.feature.control.loop.*;

public class ScratchTest {
    static class TextToolKit extends AbstractToolKit {
        TextToolKit() {
            register(new NativeFunction() {
                public String name() { return "twice"; }
                public Object call(javax.script.ScriptContext ctx, Object[] args) { return "" + args[0] + args[0]; }
            });
        }
        public boolean isFor(Object o) { return o instanceof String; }
    }
    static LifeScriptEngine en;
    static void t(String s, Map<String, Object> m) {
        try {
            Object v = en.compile(s).eval(new LifeScriptContext(m));
            System.out.println(s + "  =>  " + v + (v == null ? "" : " (" + v.getClass().getSimpleName() + ")") + "   " + m);
        } catch (Throwable e) {
            System.out.println(s + "  !!  " + e);
        }
    }
    @Test
    public void run() throws Exception {
        en = new LifeScriptEngineFactory().getScriptEngine();
        en.register(new TextToolKit());
        Map<String, Object> m = new HashMap<>();
        t("Text.twice('ab') + 'x'.twice()", m);
        t("f(3); function f(a) { return a * 2; }", m);
        t("g = function (a, b) { a + b }; g(1, 2)", m);
        t("h = (a, b) -> a * b; h(3, 4) + (x -> x + 1)(1)", m);
        t("eval('1 + ' + 2) + 1", m);
        t("try { throw 'boom'; } catch (e) { r = 'caught ' + e; } finally { fin = 1 } r", m);
        t("try { q = 1 } finally { fin2 = 2 }\n z = 5", m);
        t("if (1 > 2) { 'a' } else if (2 > 1) { 'b' } else { 'c' }", m);
        t("if (0) x = 1 else x = 2; x", m);
        t("1 .. 3", m);
        t("Text.nothing(1)", m);
        t("'abc'.nothing(1)", m);
        t("undefinedFn(1)", m);
        t("1 2", m);
        t("a = [1,2", m);
        t("'x\n", m);
        t("m = {a: {b: 3}}; m.a.b", m);
        t("(1 + 2) * 3", m);
        t("x = 2; x++ + ++x", m);
        t("for (i = 0; i < 3; i++) { s = s + i } s", m);
        t("for (k, v : {a: 1, b: 2}) { println(k + '=' + v) } t = 1", m);
        t("String.FormatJson([1, {a: 2}]) + 'abc'.sub(1)", m);
        t("on_changed (q) { println('changed') }", m);
        t("p = Data.tuple(a, b); p(1, 2).b", m); t("mp = Data.mapping {x: 1, default: 2}; mp('x') + mp('y')", m); t("Data.asList(1, 2)", m); t("{k, v: 1}", m);
        t("$$'x'", m);
        System.out.println(en.parseOnly(new StringReader("a + f(1, 2); {b: 1}"), new HashMap<>()));
        System.out.println(Script.compile("x.y.z").evalJson());
        System.out.println(Script.compile("{a: x.y, b: 1 + 1}").evalJson());
    }
}
