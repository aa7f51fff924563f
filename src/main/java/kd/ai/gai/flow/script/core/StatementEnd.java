package kd.ai.gai.flow.script.core;

/**
 * A token that ends a statement, such as ';' or a keyword that starts the next one.
 */
public interface StatementEnd extends Identifier {
}
