/*
 * Installs a recording DebugCoordinator and checks three things about script breakpoints. First, a
 * breakpoint that BreakpointManager attaches pauses each time its line runs. Second,
 * InlineScriptDebuggerAction attaches and detaches breakpoints on a program. Third, #debug
 * directives log messages or pause. The saved coordinator and an empty manager hook are restored
 * in finally, so they do not leak into other tests.
 */
package kd.ai.gai.flow.script;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

import org.junit.jupiter.api.Test;

import kd.ai.gai.flow.debugger.DebugCoordinator;
import kd.ai.gai.flow.debugger.DebuggableRuntime;
import kd.ai.gai.flow.debugger.InlineScriptDebuggerAction;
import kd.ai.gai.flow.script.parser.Program;

class BreakpointTest {

    @Test
    void breakpointsStopAtTheirLines() {
        DebugCoordinator original = DebugCoordinator.REF.get();
        List<String> stops = new ArrayList<String>();
        DebugCoordinator.REF.set(new DebugCoordinator() {
            @Override
            public boolean isLoggerEnabled() {
                return true;
            }

            @Override
            public boolean isDebuggerEnabled() {
                return true;
            }

            @Override
            public void info(DebuggableRuntime runtime, int line, Object message) {
                // A log entry is recorded as line:message, and a pause as the line, "x", the value
                // of x, and the set of breakpoints.
                stops.add(line + ":" + message);
            }

            @Override
            public void handleBreakpoint(DebuggableRuntime runtime, int line, Set<Integer> breakpoints) {
                stops.add(line + "x" + runtime.getContext().get("x") + breakpoints);
            }
        });
        try {
            // The script's lines are x = 0, the for header, x += i, the closing brace and x; the
            // loop runs with i at 1 and 2, so the result is 3.
            Script s = Script.compile("x = 0;\nfor (i : 1 .. 2) {\n  x += i;\n}\nx");
            Program p = s.getProgram();
            BreakpointManager.REF.set(rsrc -> rsrc.attachBreakpoint(3));
            assertEquals(3, s.eval(new HashMap<String, Object>()));
            assertEquals("[3x0[3], 3x1[3]]", stops.toString());
            assertFalse(p.attachBreakpoint(9));

            // the action takes the first three lines that hold a breakpoint
            BreakpointManager.REF.set(rsrc -> {
            });
            p.detachBreakpoint(3);
            InlineScriptDebuggerAction.onAttachBreakpoint(p);
            assertEquals("[1, 2, 3]", p.collectBreakpoints().toString());
            InlineScriptDebuggerAction.onDetachBreakpoint(p);
            assertTrue(p.collectBreakpoints().isEmpty());
            // #debug stops without an attached breakpoint, #debug #when only when its condition holds,
            // #debug expr logs
            stops.clear();
            Script.compile("x = 5;\n#debug 'x is ' + x;\n#debug #when x < 0;\n#debug").eval(new HashMap<String, Object>());
            assertEquals("[2:x is 5, 4x5[3, 4]]", stops.toString());
        } finally {
            DebugCoordinator.REF.set(original);
            BreakpointManager.REF.set(rsrc -> {
            });
        }
    }
}
