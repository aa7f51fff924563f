package kd.ai.gai.flow.script.context;

/**
 * Positional parameters, seen by the script as the array '@', as the arguments of a script
 * function are.
 */
public class ArrayContext implements Context {

    private final Object[] params;

    public ArrayContext(Object[] params) {
        this.params = params;
    }

    @Override
    public Object get(String property) {
        return contains(property) ? params : null;
    }

    @Override
    public boolean set(String property, Object value) {
        return false;
    }

    @Override
    public boolean contains(String property) {
        return "@".equals(property);
    }
}
