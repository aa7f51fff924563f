/*
 * Serializable String comparator that orders strings with the collator returned by
 * Feature.COLLATOR.get() on each comparison, not by char values.
 */
package kd.ai.gai.flow.script.feature.tool.string;

import java.io.Serializable;
import java.util.Comparator;

import kd.ai.gai.flow.script.core.Feature;

public class StringComparator implements Comparator<String>, Serializable {

    private static final long serialVersionUID = 7700437689539480358L;

    @Override
    public int compare(String s1, String s2) {
        return Feature.COLLATOR.get().compare(s1, s2);
    }
    
}
