package kd.ai.gai.flow.script.core;

import kd.ai.gai.flow.script.util.DummyIdentifier;

/**
 * A name that is declared, not looked up, such as the name of a function.
 */
public class QName extends DummyIdentifier {

    public QName(String name) {
        super(name);
    }
}
