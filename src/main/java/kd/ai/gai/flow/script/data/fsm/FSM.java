package kd.ai.gai.flow.script.data.fsm;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Finds every occurrence of several patterns in a text. Adding a pattern again replaces its
 * action.
 */
public class FSM {

    /**
     * In the order the patterns were first added.
     */
    private final Map<String, Action> patterns = new LinkedHashMap<>();

    public void add(String pattern) {
        add(pattern, null);
    }

    public void add(String pattern, Action a) {
        patterns.put(pattern, a);
    }

    /**
     * Tries every pattern at each position of the input, so overlapping occurrences all count.
     * Gives the patterns found, in the order they start (ties in the order they were added),
     * and calls each one's action as it is found.
     */
    public Object exec(String input, Object param) {
        List<String> found = new ArrayList<>();
        for (int i = 0; i < input.length(); i++) {
            for (Map.Entry<String, Action> p : patterns.entrySet()) {
                if (input.startsWith(p.getKey(), i)) {
                    found.add(p.getKey());
                    if (p.getValue() != null) {
                        p.getValue().doAction(input, param, p.getKey());
                    }
                }
            }
        }
        return found;
    }
}
