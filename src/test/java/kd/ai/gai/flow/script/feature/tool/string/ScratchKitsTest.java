package kd.ai.gai.flow.script.feature.tool.string;

import java.util.HashMap;
import java.util.Map;

import org.junit.jupiter.api.Test;

import kd.ai.gai.flow.script.Script;

class ScratchKitsTest {

    @Test
    void scratch() throws Exception {
        String[] scripts = new String(java.nio.file.Files.readAllBytes(java.nio.file.Paths.get("/tmp/kits-scratch.txt")), "UTF-8").split("\n----\n");
        for (String s : scripts) {
            Map<String, Object> vars = new HashMap<>();
            try {
                Object r = Script.compile(s).eval(vars);
                System.out.println("OK  " + s.replace('\n', ' ') + "\n    => " + (r == null ? null : r.getClass().getSimpleName() + " " + (r instanceof Object[] ? java.util.Arrays.toString((Object[]) r) : r)));
            } catch (Throwable t) {
                System.out.println("ERR " + s.replace('\n', ' ') + "\n    => " + t);
            }
        }
    }
}
