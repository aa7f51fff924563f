/*
 * Keeps a kit's elements by name and, on engine registration, adds the kit to one list shared
 * through the engine, which member calls search in order for a kit fit for the receiver.
 */
package kd.ai.gai.flow.script.core;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.ai.gai.flow.script.LifeScriptEngine;

/**
 * A tool kit named after its class: StringToolKit is "String".
 */
public abstract class AbstractToolKit implements ToolKit {

    /**
     * The engine element that lists the kits registered in it.
     */
    public static final String TOOLKITS = "#toolkits";

    private final Map<String, Object> elements = new HashMap<String, Object>();

    /**
     * A later element with the same name replaces the earlier one.
     */
    protected void register(Identifier element) {
        elements.put(element.name(), element);
    }

    @Override
    public String name() {
        String name = getClass().getSimpleName();
        // Seven is the suffix length: StringToolKit gives String.
        return name.endsWith("ToolKit") ? name.substring(0, name.length() - 7) : name;
    }

    @Override
    public Object get(String name) {
        return elements.get(name);
    }

    @SuppressWarnings("unchecked")
    @Override
    public void registerOtherElements(LifeScriptEngine engine) {
        List<ToolKit> kits = (List<ToolKit>) engine.get(TOOLKITS);
        // The first kit to register creates the list; later kits append, keeping registration
        // order.
        if (kits == null) {
            kits = new ArrayList<ToolKit>();
            engine.register(TOOLKITS, kits);
        }
        kits.add(this);
    }

    @Override
    public String toString() {
        return name();
    }
}
