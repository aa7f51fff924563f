package kd.ai.gai.flow.script.core;

/**
 * A keyword that starts a statement. A non-null builder turns the statement's elements (the
 * keyword first) into one element of the enclosing statement; null means the default builder.
 */
public interface StatementStart {

    String name();

    StatementBuilder getStatementBuilder();

    LiteralBuilder getLiteralBuilder();
}
