package kd.ai.gai.flow.misc;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.sql.Timestamp;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;

import org.junit.jupiter.api.Test;

class JsonTest {

    @Test
    void valuesToTextAndBack() {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("t", Timestamp.valueOf("2023-04-05 06:07:08"));
        m.put("l", Arrays.asList(1, 2.5, null));
        m.put("s", "引号\"");
        String text = Json.toString(m);
        assertEquals("{\"t\":\"2023-04-05 06:07:08\",\"l\":[1,2.5,null],\"s\":\"引号\\\"\"}", text);
        assertTrue(Json.toString(m, true).contains("\n"));
        Map<?, ?> back = (Map<?, ?>) Json.toObject(text);
        assertEquals(Arrays.asList(1, 2.5, null), back.get("l"));
        assertEquals("引号\"", back.get("s"));
        // a value Jackson cannot write still gives a message through Json2
        Object opaque = new Object() {
            @Override
            public String toString() {
                return "opaque";
            }
        };
        assertEquals("opaque", Json2.toString(opaque));
        assertEquals("[\"a\"]", Json2.toString(Arrays.asList("a")));
    }
}
