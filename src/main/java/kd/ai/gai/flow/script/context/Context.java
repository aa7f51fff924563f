package kd.ai.gai.flow.script.context;

/**
 * Named values a script reads and writes, supplied by the host.
 */
public interface Context {

    /**
     * Holds nothing and refuses every write.
     */
    Context EMPTY = new Context() {
        @Override
        public Object get(String property) {
            return null;
        }

        @Override
        public boolean set(String property, Object value) {
            return false;
        }

        @Override
        public boolean contains(String property) {
            return false;
        }
    };

    Object get(String property);

    /**
     * @return false when the context refuses the value.
     */
    boolean set(String property, Object value);

    boolean contains(String property);
}
