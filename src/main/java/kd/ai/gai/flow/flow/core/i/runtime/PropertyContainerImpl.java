/*
 * Keeps named values for its owner in two maps: an insertion-ordered one that saveProperties
 * copies into the owner's JSON and restoreProperties merges back, and a transient one, created on
 * first use, that is never written.
 */
package kd.ai.gai.flow.flow.core.i.runtime;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import kd.ai.gai.flow.flow.core.PropertyContainer;

/**
 * Properties saved with the JSON of their owner under the key "properties", and transient ones that
 * are never saved.
 */
public abstract class PropertyContainerImpl implements PropertyContainer {

    private static final String PROPERTIES = "properties";

    private Map<String, Object> properties = new LinkedHashMap<>();

    private transient Map<String, Object> transientProperties;

    @Override
    public void setTransientProperty(String name, Object value) {
        if (transientProperties == null) {
            transientProperties = new HashMap<>();
        }
        transientProperties.put(name, value);
    }

    @Override
    public Object getTransientProperty(String name) {
        // Null before any transient set, the same as for a missing name.
        return transientProperties == null ? null : transientProperties.get(name);
    }

    @Override
    public void setProperty(String key, Object value) {
        properties.put(key, value);
    }

    @Override
    public void clearProperty(String key) {
        properties.remove(key);
    }

    @Override
    public boolean hasProperty(String key) {
        // True also for a key mapped to null, where getProperty gives null just as for a missing
        // key.
        return properties.containsKey(key);
    }

    @Override
    public Object getProperty(String id) {
        return properties.get(id);
    }

    @Override
    public Map<String, ?> getProperties() {
        // The live map, not a copy, so changes made through it are what gets saved.
        return properties;
    }

    void saveProperties(HashMap<String, Object> json) {
        if (!properties.isEmpty()) {
            // Copied, so later changes leave this JSON alone; empty properties add no key at all.
            json.put(PROPERTIES, new LinkedHashMap<>(properties));
        }
    }

    @SuppressWarnings("unchecked")
    void restoreProperties(Map<String, Object> json) {
        Map<String, Object> map = (Map<String, Object>) json.get(PROPERTIES);
        if (map != null) {
            // Merges over current values and keeps any keys the JSON lacks.
            properties.putAll(map);
        }
    }
}
