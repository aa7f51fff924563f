/*
 * Swaps the global ProfileLogger in ProfileLogger.REF for one that records the begin, step and end
 * messages as text, then runs a one-node flow whose script throws under the debug profile. The
 * logger is put back in a finally block so later tests see the original even if an assertion
 * fails.
 */
package kd.ai.gai.flow.flow.core.i.profile;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

import kd.ai.gai.flow.flow.core.Execution;
import kd.ai.gai.flow.flow.core.FC;
import kd.ai.gai.flow.flow.core.FlowBuilder;
import kd.ai.gai.flow.flow.core.FlowRuntime;
import kd.ai.gai.flow.flow.core.Profile;
import kd.ai.gai.flow.flow.core.ProfileLogger;
import kd.ai.gai.flow.flow.core.plugin.ext.ScriptApplication;

class PerformanceTest {

    @Test
    void debugProfileLogsEveryCommand() {
        List<String> log = new ArrayList<>();
        ProfileLogger original = ProfileLogger.REF.get();
        ProfileLogger.REF.set(new ProfileLogger() {
            public void logBegin(FlowRuntime runtime) {
                log.add("begin " + runtime.getId());
            }

            public void logExecute(Execution e, String message, boolean success) {
                // Strips a trailing timing such as ", 12us." so messages compare the same on every
                // run, and marks failed steps.
                log.add(message.replaceAll(", \\d+us\\.$", "") + (success ? "" : " failed"));
            }

            public void logEnd(FlowRuntime runtime, String output) {
                // Each run of digits becomes n, e.g. "total: 37 us." becomes "total: n us.".
                log.add(output.replaceAll("\\d+", "n"));
            }
        });
        try {
            FlowBuilder b = FC.getFactory().newInstance("pf", "profile");
            b.node("A", "a").biz(new ScriptApplication("throw 'no'"));
            FlowRuntime runtime = b.end().newInstance();
            runtime.setProfile(Profile.DEBUG);
            // The script's error surfaces as a RuntimeException from execute.
            assertThrows(RuntimeException.class, runtime::execute);
            assertTrue(log.get(0).startsWith("begin "));
            // only the step that pushed the error is logged as failed
            assertEquals(1, log.stream().filter(m -> m.endsWith(" failed")).count());
            assertTrue(log.stream().anyMatch(m -> m.endsWith("\tjs: {throw 'no'} failed")));
            // logEnd's output comes last.
            assertEquals("total: n us.", log.get(log.size() - 1));
        } finally {
            ProfileLogger.REF.set(original);
        }
    }
}
