package kd.ai.gai.flow.script.core;

/**
 * Marks statement keywords.
 */
public interface NotExpression {
}
