/*
 * Checks the size estimates of ObjectSizeCalculator on several kinds of input: strings, hash maps,
 * linked maps and sets, plain objects, cycles, ObjectSizeIgnored instances, and a list whose class
 * is closed to reflection. It also checks that a graph deeper than MAX_LEVEL is refused with an
 * IscBizException. Most assertions subtract one estimate from another so that fixed overheads
 * cancel out.
 */
package kd.ai.gai.flow.misc.mem;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.TreeSet;

import org.junit.jupiter.api.Test;

import kd.ai.gai.flow.except.IscBizException;

class ObjectSizeCalculatorTest {

    /**
     * Node is a plain object with an int and two references; its size, header and padding
     * included, is asserted to be 24 bytes.
     */
    static class Node {
        int value;
        Node next;
        Object payload;
    }

    /**
     * Engine implements ObjectSizeIgnored, so its 1 MiB array adds nothing when an Engine is
     * reachable.
     */
    static class Engine implements ObjectSizeIgnored {
        byte[] big = new byte[1 << 20];
    }

    private static long sizeOf(Object o) {
        // A fresh calculator is made on every call, so objects already counted in one estimate are
        // not skipped in the next; each walk starts at depth 0.
        ObjectSizeCalculator calc = new ObjectSizeCalculator();
        calc.visit(o, 0);
        return calc.getSize();
    }

    @Test
    void estimatesMapsSetsStringsAndObjects() {
        // strings: two bytes a character, rounded to 8
        assertEquals(200, sizeOf("x".repeat(100)) - sizeOf(""));
        // The three characters of "abc" take 6 bytes, which round up to 8.
        assertEquals(8, sizeOf("abc") - sizeOf(""));

        // a map entry adds its entry cost plus its key; a shared value is counted once
        String v = "value";
        Map<String, String> one = new HashMap<>(Map.of("k1", v));
        Map<String, String> two = new HashMap<>(Map.of("k1", v, "k2", v));
        // The map with two entries adds the asserted entry cost plus the key "k2", but no second
        // copy of the shared value.
        assertEquals(12 * 2 + 4 * 3 + 4 + sizeOf("k2"), sizeOf(two) - sizeOf(one));
        Map<String, String> linked = new LinkedHashMap<>(two);
        // Once the gap between the empty maps is taken out, a linked map costs 8 bytes more per
        // entry, so 2 entries add 16.
        assertEquals(2 * 8, sizeOf(linked) - sizeOf(two) - (sizeOf(new LinkedHashMap<>()) - sizeOf(new HashMap<>())));

        assertEquals(sizeOf(new HashSet<>(Arrays.asList(1, 2))) - sizeOf(new HashSet<>(Arrays.asList(1))),
                12 * 2 + 4 * 3 + 4 + 16);
        assertTrue(sizeOf(new TreeSet<>(Arrays.asList("a", "b"))) > sizeOf(new TreeSet<>(Arrays.asList("a"))));

        // plain objects: header, fields, padding; a cycle is counted once; ignored objects not at all
        Node n = new Node();
        // Changing n so that it points to itself and holds an Engine leaves the size unchanged at
        // 24.
        assertEquals(24, sizeOf(n));
        n.next = n;
        n.payload = new Engine();
        assertEquals(24, sizeOf(n));
        // JDK collections closed to reflection are counted by their elements
        ArrayList<Object> list = new ArrayList<>(Arrays.asList("ab", "ab", new int[3]));
        // The string "ab" appears twice in the list but is counted once.
        assertEquals(sizeOf(new ArrayList<>()) + 16 + sizeOf("ab") + 32, sizeOf(list));
    }

    @Test
    void deepGraphsAreRefused() {
        Node head = new Node();
        // The chain is built 10 links deeper than MAX_LEVEL, so the walk passes the limit.
        for (int i = 0; i < ObjectSizeCalculator.MAX_LEVEL + 10; i++) {
            Node n = new Node();
            n.next = head;
            head = n;
        }
        Node deep = head;
        assertThrows(IscBizException.class, () -> sizeOf(deep));
    }
}
