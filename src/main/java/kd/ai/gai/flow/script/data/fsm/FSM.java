package kd.ai.gai.flow.script.data.fsm;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Finds every occurrence of several patterns in a text. Adding a pattern again replaces its
 * action.
 */
public class FSM {

    private final Map<String, Action> patterns = new HashMap<>();
    private final List<String> order = new ArrayList<>();

    public void add(String pattern) {
        add(pattern, null);
    }

    public void add(String pattern, Action a) {
        if (!patterns.containsKey(pattern)) {
            order.add(pattern);
        }
        patterns.put(pattern, a);
    }

    /**
     * Tries every pattern at each position of the input, so overlapping occurrences all count.
     * Gives the patterns found, in the order they start (ties in the order they were added),
     * and calls each one's action as it is found. An empty pattern matches nothing.
     */
    public Object exec(String input, Object param) {
        List<String> found = new ArrayList<>();
        for (int i = 0; i < input.length(); i++) {
            for (String p : order) {
                if (!p.isEmpty() && input.startsWith(p, i)) {
                    found.add(p);
                    Action a = patterns.get(p);
                    if (a != null) {
                        a.doAction(input, param, p);
                    }
                }
            }
        }
        return found;
    }
}
