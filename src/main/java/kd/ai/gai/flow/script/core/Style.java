package kd.ai.gai.flow.script.core;

/**
 * The lexical style of an engine: its terminator, its literals and the preprocessing of texts.
 */
public interface Style extends Feature {

    /**
     * The script name DEBUG.
     */
    Object DEBUG = new Object() {
        @Override
        public String toString() {
            return "DEBUG";
        }
    };

    String preprocess(String script);

    StatementEnd defaultTerminator();
}
