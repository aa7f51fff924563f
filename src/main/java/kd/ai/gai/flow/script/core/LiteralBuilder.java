package kd.ai.gai.flow.script.core;

/**
 * Builds a literal for a statement keyword; no keyword has one yet.
 */
public interface LiteralBuilder {
}
