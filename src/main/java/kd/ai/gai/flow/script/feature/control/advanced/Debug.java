/*
 * Defines the #debug keyword: name() reuses toString(), and build() passes the reader to a
 * DebugBuilder, which records the reader's current line.
 */
package kd.ai.gai.flow.script.feature.control.advanced;

import kd.ai.gai.flow.script.core.Identifier;
import kd.ai.gai.flow.script.parser.ScriptReader;

/**
 * #debug 语句
 */
public class Debug implements Identifier {

    @Override
    public String name() {
        return toString();
    }

    public Object build(ScriptReader reader) {
        return new DebugBuilder(reader);
    }

    @Override
    public String toString() {
        return "#debug";
    }
}
