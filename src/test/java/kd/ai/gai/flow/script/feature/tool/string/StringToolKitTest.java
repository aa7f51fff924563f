package kd.ai.gai.flow.script.feature.tool.string;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.HashMap;
import java.util.Map;

import org.junit.jupiter.api.Test;

import kd.ai.gai.flow.script.Script;

class StringToolKitTest {

    private static Object run(String script, Map<String, Object> vars) {
        return Script.compile(script).eval(vars);
    }

    @Test
    void kitAndMemberCalls() {
        Map<String, Object> vars = new HashMap<>();
        vars.put("s", "  hello world ");
        assertEquals("he", run("String.left(String.trim(s), 2)", vars).toString());
        assertEquals("he", run("s.trim().left(2)", vars).toString());
        assertEquals("  hello world", run("s.rtrim()", vars));
        assertEquals("12", run("String(12)", vars));
    }
}
