package kd.ai.gai.flow.script.core;

/**
 * Marks a keyword that analyzes the elements after it by itself.
 */
public interface StopAnalyzeElements {
}
