/*
 * Tests the Data kit of the script language through compiled scripts. The kit covers builders for
 * sets, lists, pairs, tuples and structs, the <+ and +> operators on stacks, queues and heaps, the
 * callable tables routing, mapping and switch, the fsm matcher, bloom filters and deepClone.
 * choose_short_list is checked by its invariants, because it draws at random. ShortListSelector
 * weights are checked directly in Java, and the failure paths are tested last.
 */
package kd.ai.gai.flow.script.feature.tool.data;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

import kd.ai.gai.flow.script.Script;
import kd.ai.gai.flow.script.feature.tool.data.sls.Diff;
import kd.ai.gai.flow.script.feature.tool.data.sls.Element;
import kd.ai.gai.flow.script.feature.tool.data.sls.Feature;
import kd.ai.gai.flow.script.feature.tool.data.sls.ShortListSelector;

class DataToolKitTest {

    static Object run(String script) {
        return Script.compile(script).eval(new HashMap<String, Object>());
    }

    /** The builders, <+ and +>, the dispatch tables, bloom and deepClone. */
    @Test
    void dataKit() {
        // The duplicate 2 and the null are both dropped from the set.
        assertEquals(new HashSet<>(Arrays.asList(1, 2)), run("Data.set(1, 2, 2, null)"));
        assertEquals(Arrays.asList(1, null, 3), run("Data.asList([1, null, 3])"));
        assertEquals("1=2", run("Data.pair(1, 2)").toString());
        // The tuple names two fields, so a third argument is left out; a struct fills a missing
        // field with null.
        assertEquals("(a: 1, b: 2)", run("T = Data.tuple(a, b); T(1, 2, 3)").toString());
        assertEquals("(a: 1, b: null)", run("S = Data.struct(a, b); S(1)").toString());
        // The stack pops 3, then 2. The queue gives 1, then 2. The heap, holding 5, 1, 3 and 0,
        // yields 0, then 1.
        assertEquals(Arrays.asList(3, 2, 1, 2, 0, 1),
                run("s = Data.stack(1, 2); s <+ 3; s +> a; s +> b; q = Data.queue(1, 2); q <+ 3; q +> c; q +> d;"
                        + " h = Data.heap(5, 1, 3); h <+ 0; h +> e; h +> f; [a, b, c, d, e, f]"));
        assertEquals(Arrays.asList("one", "two", "many"),
                run("r = Data.routing {1: 'one', 2: 'two', default: 'many'}; [r(1), r(2), r(5)]"));
        assertEquals(Arrays.asList("A", "Z"), run("m = Data.mapping {a: 'A', b: 'B', default: 'Z'}; [m('a'), m('q')]"));
        // Called with no argument, the conditions read x from the script, where x is 3, giving
        // 'mid'. Called with a map, they read x from that map: 9 gives 'big' and 0 falls to the
        // default.
        assertEquals(Arrays.asList("mid", "big", "small"),
                run("s = Data.switch {x > 5: 'big', x > 1: 'mid', default: 'small'}; x = 3; [s(), s({x: 9}), s({x: 0})]"));
        // In 'xabab' the patterns match 'ab' at index 1, 'b' at 2, 'ab' at 3 and 'b' at 4, so a
        // 'b' inside an 'ab' is reported too.
        assertEquals(Arrays.asList("ab", "b", "ab", "b"), run("f = Data.fsm('ab', 'b'); f('xabab')"));

        // The number 1 is added, and contains("1") is still true for it.
        BloomBuilder.BloomFilter bloom = (BloomBuilder.BloomFilter) run("b = Data.bloom(100); b <+ 'a'; b <+ 1; b");
        assertTrue(bloom.contains("a") && bloom.contains("1"));
        assertFalse(bloom.contains("zz"));
        // Twelve distinct hashes set twelve bits for each of 'a' and 1.
        assertEquals(24, bloom.getBits().cardinality());

        // The clone equals the source, but its inner list is a different object.
        List<?> pair = (List<?>) run("a = {k: [1, {z: 2}]}; [a, Data.deepClone(a)]");
        assertEquals(pair.get(0), pair.get(1));
        assertNotSame(((Map<?, ?>) pair.get(0)).get("k"), ((Map<?, ?>) pair.get(1)).get("k"));
    }

    /** choose_short_list draws at random; its result keeps the count, the candidates and the fixed ids. */
    @Test
    void chooseShortList() {
        // Each of the two features, sex and age, maps values to a ratio and a candidate list; 'a'
        // and 'd' appear under both features.
        String groups = "g = {sex: {m: {ratio: 0.5, candidates: ['a', 'b', 'c']}, f: {ratio: 0.5, candidates: ['d', 'e', 'f']}},"
                + " age: {young: {ratio: 0.3, candidates: ['a', 'd']}}};";
        for (int i = 0; i < 5; i++) {
            // The arguments are the groups, a count of 4, then 8, then the ids that must be kept.
            // The loop runs five times because each draw is random.
            List<?> ids = (List<?>) run(groups + "Data.choose_short_list(g, 4, 8, ['e'])");
            assertEquals(4, new HashSet<>(ids).size());
            assertTrue(Arrays.asList("a", "b", "c", "d", "e", "f").containsAll(ids) && ids.contains("e"));
        }
        // Even features and enough retries give a perfect split: two of each sex.
        List<?> ids = (List<?>) run("Data.choose_short_list({s: {m: {ratio: 0.5, candidates: ['a', 'b']},"
                + " f: {ratio: 0.5, candidates: ['c', 'd', 'e']}}}, 2, 200)");
        // Half of 2 picks is 1, so exactly one of 'a' and 'b' is chosen.
        assertEquals(1, ids.stream().filter(Arrays.asList("a", "b")::contains).count());
        // Asking for all three candidates returns them in their listed order.
        assertEquals(Arrays.asList("a", "b", "c"), run("Data.choose_short_list({s: {m: {ratio: 0.5, candidates: ['a', 'b', 'c']}}}, 3)"));
        // With debug on, taking every candidate needs no search and has no differences to show.
        assertEquals(Arrays.asList("a", "b"), run("Data.choose_short_list({s: {m: {ratio: 0.5, candidates: ['a', 'b']}}}, 2, [DEBUG])"));
        // A diff may be the kit's value as well as its name.
        assertEquals(Arrays.asList("a", "c"), run("Data.choose_short_list({s: {m: {ratio: 0.5, diff: Data.LACK, candidates: ['a']},"
                + " f: {ratio: 0.5, candidates: ['c', 'd']}}}, 2, 40, ['c'])"));
    }

    /** A feature held by few candidates weighs them up to its proportion; the lightest weighs 1. */
    @Test
    void weights() {
        // One of four elements holds f. For f to reach 0.5, the weight of 'a' must equal the other
        // three combined: 3 / (3 + 3) = 0.5.
        Feature f = new Feature("f", "g", 1, 0.5, Diff.DUAL);
        Element[] es = { new Element("a", f), new Element("b"), new Element("c"), new Element("d") };
        new ShortListSelector(f).prepare(es);
        assertEquals(3, es[0].getWeight(), 1e-9);
        assertEquals(1, es[3].getWeight(), 1e-9);
    }

    /** The error paths of the tables and containers, and fsm actions with their parameter. */
    @Test
    void failures() {
        // Routing and mapping with no default throw on an unknown key, mapping also throws on a
        // repeated key, a stack refuses null, and <+ on a plain number throws.
        assertThrows(RuntimeException.class, () -> run("r = Data.routing {1: 'one'}; r(2)"));
        assertThrows(RuntimeException.class, () -> run("m = Data.mapping {a: 'A'}; m('b')"));
        assertThrows(RuntimeException.class, () -> run("Data.mapping {a: 'A', a: 'B'}"));
        assertThrows(RuntimeException.class, () -> run("s = Data.stack(); s <+ null"));
        assertThrows(RuntimeException.class, () -> run("x = 1; x <+ 2"));
        // Popping an empty queue yields null instead of failing.
        assertEquals(Arrays.asList(null, 1), run("q = Data.queue(); q +> a; q <+ 1; q +> b; [a, b]"));
        // A switch with no true condition and no default returns null.
        assertEquals(null, run("s = Data.switch {x > 5: 'big'}; x = 1; s()"));
        // Each action gets the index, the extra argument 'p' and the matched text. 'xbab' matches
        // 'b' at 1, 'ab' at 2 and 'b' at 3, which gives the log.
        assertEquals("b:p;ab:p;b:p;", run("log = ''; a = (i, p, pt) -> (log = log + pt + ':' + p + ';');"
                + " f = Data.fsm({ab: a, b: a}); f('xbab', 'p'); log"));
    }
}
