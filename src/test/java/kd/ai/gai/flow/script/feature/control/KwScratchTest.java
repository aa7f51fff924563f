package kd.ai.gai.flow.script.feature.control;

import java.util.HashMap;
import java.util.Map;

import org.junit.jupiter.api.Test;

import kd.ai.gai.flow.script.Script;

public class KwScratchTest {

    static void run(String s) {
        Map<String, Object> m = new HashMap<>();
        try {
            Object r = Script.compile(s).eval(m);
            System.out.println("OK  " + s.replace('\n', ' ') + "  =>  " + r + "   vars=" + m);
        } catch (Throwable e) {
            System.out.println("ERR " + s.replace('\n', ' ') + "  =>  " + e);
            StackTraceElement[] st = e.getStackTrace();
            for (int i = 0; i < Math.min(4, st.length); i++) System.out.println("      at " + st[i]);
        }
    }

    @Test
    public void scratch() throws Exception {
        for (String s : new java.io.BufferedReader(new java.io.FileReader("/tmp/kw.txt")).lines().toArray(String[]::new)) {
            if (!s.isBlank()) run(s.replace("\\n", "\n"));
        }
    }
}
