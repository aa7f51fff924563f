/*
 * Runs the workflow demo classes and checks what they print to standard output and, in two tests,
 * what they report to a swapped-in ProfileLogger. Each test captures output through out(), which
 * redirects System.out for a single call. It then picks the wanted lines with lines() and compares
 * them in order. Tests that replace the shared ProfileLogger.REF put the previous logger back in a
 * finally block, so later tests see it unchanged.
 */
package kd.ai.gai.flow.test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.jupiter.api.Test;

import kd.ai.gai.flow.flow.core.Execution;
import kd.ai.gai.flow.flow.core.FlowRuntime;
import kd.ai.gai.flow.flow.core.ProfileLogger;
import kd.ai.gai.flow.test.parallel.AndSplitTest;
import kd.ai.gai.flow.test.parallel.AndSplitTest2;
import kd.ai.gai.flow.test.parallel.SubFlowTestAndParallelAndBlock;

/**
 * The workflow demos run as their main() does, checked against their comments.
 */
public class FlowDemosTest {

    /**
     * Works like Runnable but may throw checked exceptions, so demo methods that declare throws
     * can be passed as lambdas.
     */
    interface Demo {
        void run() throws Exception;
    }

    /**
     * If the demo throws, System.out is still restored in finally and the exception propagates, so
     * nothing is returned.
     */
    private static String out(Demo demo) throws Exception {
        PrintStream old = System.out;
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        // Autoflush is on so each println reaches the buffer at once; the text is decoded with the
        // same charset below.
        System.setOut(new PrintStream(buffer, true, "UTF-8"));
        try {
            demo.run();
        } finally {
            System.setOut(old);
        }
        return buffer.toString("UTF-8");
    }

    /**
     * The lines matching the regex, in order.
     */
    private static List<String> lines(String out, String regex) {
        List<String> list = new ArrayList<>();
        Matcher m = Pattern.compile(regex).matcher(out);
        while (m.find()) {
            // Only group 1 is kept, so every regex passed in needs a capturing group; without one,
            // group(1) throws IndexOutOfBoundsException at the first match.
            list.add(m.group(1));
        }
        return list;
    }

    @Test
    public void simpleFlow() throws Exception {
        // Records begin, every execute message and end, in the order the logger is called.
        List<String> logged = new ArrayList<>();
        ProfileLogger old = ProfileLogger.REF.get();
        ProfileLogger.REF.set(new ProfileLogger() {
            public void logBegin(FlowRuntime script) {
                logged.add("begin");
            }

            public void logExecute(Execution exe, String message, boolean success) {
                logged.add(message);
            }

            public void logEnd(FlowRuntime script, String output) {
                logged.add("end");
            }
        });
        String out;
        try {
            // the signal after fromJson is refused unless a waits at its callback
            out = out(() -> new SimpleFlowTest().test0());
        } finally {
            ProfileLogger.REF.set(old);
        }
        // Generated numbers are removed so the expected text is fixed: "a#3" becomes "a", and
        // "prior:42" becomes "prior:#".
        out = out.replaceAll("#\\d+", "").replaceAll("prior:\\d+", "prior:#");
        // The regex keeps each line from "<name> is <word>!" to its end, so the list shows the
        // state sequence of $, a and c, with prior and transition where given.
        assertEquals("[$ is begin! prior:null; trans:null, $ is ready!, $ is started!, "
                + "a is begin! prior:null; trans:null, a is ready!, a is started!, a is completed!, "
                + "c is begin! prior:#; trans:t2, c is ready!, c is started!, c is completed!, $ is completed!]",
                lines(out, "(\\S+ is \\w+!.*)").toString());
        assertTrue(out.contains("  a(A) [BIZ]:"), out);
        // (?s) lets .* cross line breaks, so this only checks that Pause appears somewhere before
        // TransferNext.
        assertTrue(out.matches("(?s).*7000000: Pause.*20000000: TransferNext.*"), out);
        // the restored runtime keeps the profile
        assertTrue(logged.contains("begin") && logged.get(logged.size() - 2).contains("End"), logged.toString());
    }

    @Test
    public void asyncBranchFailsThenResumes() throws Exception {
        List<String> failed = new ArrayList<>();
        List<FlowRuntime> ended = new ArrayList<>();
        ProfileLogger old = ProfileLogger.REF.get();
        ProfileLogger.REF.set(new ProfileLogger() {
            public void logBegin(FlowRuntime script) {
            }

            public void logExecute(Execution exe, String message, boolean success) {
                if (!success) {
                    failed.add(message);
                }
            }

            public void logEnd(FlowRuntime script, String output) {
                ended.add(script);
            }
        });
        try {
            // ++cc starts the unset cc at 0, so C fails once; resume() runs it again with cc = 1
            out(() -> new AsyncTest4().testBuilder());
        } finally {
            ProfileLogger.REF.set(old);
        }
        // The first failure must come from C's throw and the second from AsyncEnd.
        assertTrue(failed.get(0).contains("throw 'C-FAILED'") && failed.get(1).contains("AsyncEnd"), failed.toString());
        // The last runtime handed to logEnd is taken as the main flow after resume.
        FlowRuntime main = ended.get(ended.size() - 1);
        // List.of rejects null elements, so this also fails with NullPointerException if b, c or d
        // is unset.
        assertEquals("[Closed, 6, 7, 8]", List.of(main.getState(), main.get("b"), main.get("c"), main.get("d")).toString());
    }

    @Test
    public void scriptFlow() throws Exception {
        assertTrue(out(() -> new ScriptTest().test()).contains(">>>> output:[\"13.32\"]"));
    }

    @Test
    public void blockFlow() throws Exception {
        assertEquals("[A, B, B1, B2, B3, C]",
                lines(out(() -> new BlockFlowTest().test0()), "execute node: (\\w+)").toString());
    }

    @Test
    public void loopFlow() throws Exception {
        String block = ", B, B1, B2, B3, B4, B5";
        // The B block with its five inner nodes must run three times between A and C.
        assertEquals("[A" + block + block + block + ", C]",
                lines(out(() -> new LoopFlowTest().test0()), "execute node: (\\w+)").toString());
    }

    @Test
    public void andSplit() throws Exception {
        assertEquals("[B.v=0, C.v=1, B1.v=2, B2.v=3]",
                lines(out(() -> new AndSplitTest2().test0()), "i am (\\w+\\.v=\\d)").toString());
    }

    @Test
    public void choicesAndMerges() throws Exception {
        // (?m) makes ^ match at each line start, so only lines that begin with "i am" count.
        assertEquals("[A, B, C, D]", lines(out(() -> new MultiChoiceTest().test0()), "(?m)^i am (\\w)").toString());
        String out = out(() -> new AndSplitTest().test0());
        assertEquals("[B.v=0, D.v=1]", lines(out, "i am (\\w+\\.v=\\d)").toString());
        assertTrue(out.contains("--t2 ? FALSE--> c(C)"), out);
        // Matches lines that consist of exactly three digits.
        assertEquals("[333, 444, 555]",
                lines(out(() -> new ParallelFlowSimpleTest().test0()), "(?m)^(\\d{3})$").toString());
    }

    @Test
    public void asyncBranchesHandBackTheirOwnLists() throws Exception {
        // \r?$ with the lazy .*? leaves a trailing carriage return out of the match, so the lists
        // compare the same with Windows line endings.
        List<String> lists = lines(out(() -> new SubFlowTestAndParallelAndBlock().test0()), "(?m)^(list1?=.*?)\\r?$");
        // D, then the lists read after execute
        assertEquals("[list=[2, 4], list1=[6, 8], list=[2, 4], list1=[6, 8]]",
                lists.subList(lists.size() - 4, lists.size()).toString());
    }
}
