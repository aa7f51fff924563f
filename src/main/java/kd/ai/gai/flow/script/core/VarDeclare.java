package kd.ai.gai.flow.script.core;

/**
 * Marks a keyword that declares a name.
 */
public interface VarDeclare {
}
