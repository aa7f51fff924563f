package kd.ai.gai.flow.script.util;

import kd.ai.gai.flow.script.core.Identifier;

/**
 * A name that stands for itself, used as a marker.
 */
public class DummyIdentifier implements Identifier {

    private final String name;

    public DummyIdentifier(String name) {
        this.name = name;
    }

    @Override
    public String name() {
        return name;
    }

    @Override
    public String toString() {
        return name;
    }
}
