package kd.ai.gai.flow.script.core;

/**
 * A name that is declared, not looked up, such as the name of a function.
 */
public class QName implements Identifier {

    private final String name;

    public QName(String name) {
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
